/*
 * Robolectric tests for the make-tag menu, the my-card screen and contact sharing. NfcAdapter is
 * shadowed by BeamNfcAdapter, so the message or callback a screen offers for pushing can be read
 * back. Cards are stored directly through dao or typed into the screen with type, and offered
 * messages are parsed by NfcMessageTest.parse into [names, values] pairs. The helpers dao, type
 * and className are shared with EtcTagTest. share returns a contact to the menu as the contact
 * picker would, with ContactsStub serving as the contacts provider.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.smarttag.stubs.BeamNfcAdapter;
import com.priralio.smarttag.stubs.ContactsStub;
import com.priralio.smarttag.stubs.WritableTag;
import com.priralio.smarttag.ui.SmartTagEtcListActivity;
import com.priralio.smarttag.ui.SmartTagMainActivity;
import com.priralio.smarttag.ui.SmartTagMakeMyCardTagActivity;
import com.priralio.smarttag.ui.SmartTagReadInfoActivity;
import com.priralio.smarttag.ui.SmartTagShareContactsActivity;
import com.priralio.smarttag.ui.database.SmartTagDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The make-tag menu, the my-card screen and contact sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeamNfcAdapter.class)
public class MakeTagTest {

    @Before
    public void setUp() {
        Tags.reset();
        StartTest.nfc(true);
        Tags.consent();
    }

    /**
     * The DAO for the Robolectric application, used to seed rows and to check what the screens
     * saved.
     */
    static SmartTagDAO dao() {
        return SmartTagDAO.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A my-card map with a blank address and homepage; menuShowsAndOffersTheDefaultTag expects
     * those blank fields to be left out of the offered vCard.
     */
    static HashMap<String, String> card(String name, String tel) {
        HashMap<String, String> card = new HashMap<>();
        card.put("name", name);
        card.put("tel", tel);
        card.put("email", "kim@example.com");
        card.put("address", "");
        card.put("company", "Acme");
        card.put("homepage", "");
        return card;
    }

    /** Stores an etc tag holding only a title as the default tag. */
    static void etcDefault(String title) {
        HashMap<String, String> etc = new HashMap<>();
        etc.put("title", title);
        // The first argument is "1", as for all etc tags here, and the second is "1" for the
        // default; with no URL or memo, the offered message holds only a TITLE record.
        dao().realInsertTagInfo("1", "1", null, etc);
    }

    static NdefMessage offered() {
        return shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).getNdefPushMessage();
    }

    static List<List<String>> vCard(NdefMessage message) {
        // true selects vCard parsing, and false selects the etc tag rules.
        return NfcMessageTest.parse(message, true);
    }

    /**
     * setText fires the field's text watchers, which is what updates the buttons, the bubble and
     * the byte count in these tests.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void menuOpensMyCardTheEtcListAndTheContactPicker() {
        // A main screen started with an empty intent, that is, without a tag.
        SmartTagMainActivity main = Tags.read(new Intent()).get();
        main.findViewById(R.id.includeTitleTabView).findViewById(R.id.makeTagLayout).performClick();
        Intent menuIntent = ServiceTagTest.nextStarted();
        assertEquals(SmartTagShareContactsActivity.class.getName(), className(menuIntent));

        SmartTagShareContactsActivity menu = Robolectric.buildActivity(SmartTagShareContactsActivity.class, menuIntent)
                .setup().get();
        // With no default stored, the first ribbon and the version notice are hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.riddon1).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.versionNotiTextView).getVisibility());
        menu.findViewById(R.id.makeMyCardLayout).performClick();
        assertEquals(SmartTagMakeMyCardTagActivity.class.getName(), className(ServiceTagTest.nextStarted()));
        menu.findViewById(R.id.makeEtcTagLayout).performClick();
        assertEquals(SmartTagEtcListActivity.class.getName(), className(ServiceTagTest.nextStarted()));
        // The share button starts the contact picker for contacts.
        menu.findViewById(R.id.sharedVCardLayout).performClick();
        Intent pick = ServiceTagTest.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());
    }

    @Test
    public void menuShowsAndOffersTheDefaultTag() {
        // The first argument "0" stores a my card, and the second "1" makes it the default.
        dao().realInsertTagInfo("0", "1", null, card("Kim", "01012345678"));
        SmartTagShareContactsActivity menu = Robolectric.setupActivity(SmartTagShareContactsActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.riddon1).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.riddon2).getVisibility());
        // The offered vCard repeats the name in N and FN and leaves out the blank address and
        // homepage.
        assertEquals(List.of(List.of("N", "FN", "TEL", "EMAIL", "ORG"),
                List.of("Kim", "Kim", "01012345678", "kim@example.com", "Acme")), vCard(offered()));

        // Making an etc tag the default instead switches the ribbons and the offered message.
        dao().deleteDefaultTag();
        etcDefault("Cafe");
        menu = Robolectric.setupActivity(SmartTagShareContactsActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.riddon1).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.riddon2).getVisibility());
        assertEquals(List.of(List.of("TITLE"), List.of("Cafe")), NfcMessageTest.parse(offered(), false));
    }

    @Test
    public void myCardIsTypedSavedShownAgainAndUpdated() {
        SmartTagMakeMyCardTagActivity myCard = Robolectric.setupActivity(SmartTagMakeMyCardTagActivity.class);
        View save = myCard.findViewById(R.id.saveTagButton);
        View write = myCard.findViewById(R.id.writeTagButton);
        TextView bytes = myCard.findViewById(R.id.myCardByteShowTextView);
        // Save needs both a name and a phone number; a name alone keeps it disabled and the hint
        // bubble shown.
        assertFalse(save.isEnabled());
        type(myCard, R.id.nameInputEditText, "Kim");
        assertFalse(save.isEnabled());
        assertEquals(View.VISIBLE, myCard.findViewById(R.id.bubbleText).getVisibility());
        type(myCard, R.id.telInputEditText, "01012345678");
        assertTrue(save.isEnabled());
        assertTrue(write.isEnabled());
        assertEquals(View.GONE, myCard.findViewById(R.id.bubbleText).getVisibility());
        // Reads the number in front of "byte" so the next step can check that it grows by one when
        // one ASCII letter is added to the name.
        int before = Integer.parseInt(bytes.getText().toString().replace("byte", ""));
        type(myCard, R.id.nameInputEditText, "Kimm");
        assertEquals((before + 1) + "byte", bytes.getText().toString());

        save.performClick();
        assertTrue(myCard.isFinishing());
        HashMap<String, String> saved = dao().getMyCardInfo().get(0);
        assertEquals("Kimm", saved.get("name"));
        // With no other default stored, the card is saved with taginfo "1" even though the ribbon
        // was never touched.
        assertEquals("1", saved.get("taginfo"));

        SmartTagMakeMyCardTagActivity again = Robolectric.setupActivity(SmartTagMakeMyCardTagActivity.class);
        assertEquals("01012345678", ((EditText) again.findViewById(R.id.telInputEditText)).getText().toString());
        type(again, R.id.telInputEditText, "0109999");
        again.findViewById(R.id.saveTagButton).performClick();
        // Saving the reopened card updates its single row instead of adding another.
        assertEquals(1, dao().getMyCardInfo().size());
        assertEquals("0109999", dao().getMyCardInfo().get(0).get("tel"));
    }

    @Test
    public void savingACardBesideAnotherDefaultAsks() {
        etcDefault("Cafe");
        SmartTagMakeMyCardTagActivity myCard = Robolectric.setupActivity(SmartTagMakeMyCardTagActivity.class);
        ImageView ribbon = myCard.findViewById(R.id.makeMyCardDefaultTag);
        // With an etc tag already the default, the ribbon starts with the disabled drawable, and a
        // click swaps in the selector drawable.
        assertEquals(R.drawable.ribbon_bt_disabled, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
        ribbon.performClick();
        assertEquals(R.drawable.ribbon_bt_selector, shadowOf(ribbon.getDrawable()).getCreatedFromResId());
        type(myCard, R.id.nameInputEditText, "Kim");
        type(myCard, R.id.telInputEditText, "010");
        myCard.findViewById(R.id.saveTagButton).performClick();
        // Accepting the dialog makes the card the default, so index 1 of the default tag info
        // reads "0", the value cards are stored under in these tests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0", dao().getDefaultTagInfo().get(1));
        assertTrue(myCard.isFinishing());
    }

    @Test
    public void cardSavedWithTheRibbonOffLeavesTheDefaultAsItIs() {
        etcDefault("Cafe");
        SmartTagMakeMyCardTagActivity myCard = Robolectric.setupActivity(SmartTagMakeMyCardTagActivity.class);
        type(myCard, R.id.nameInputEditText, "Kim");
        type(myCard, R.id.telInputEditText, "010");
        myCard.findViewById(R.id.saveTagButton).performClick();
        // With the ribbon left off there is no dialog: the card is saved with taginfo "0", and the
        // etc default stays.
        assertEquals("0", dao().getMyCardInfo().get(0).get("taginfo"));
        assertEquals("1", dao().getDefaultTagInfo().get(1));
    }

    @Test
    public void writingTheCardToATagReadsBackThroughTheMainScreen() {
        dao().realInsertTagInfo("0", "0", null, card("Kim", "01012345678"));
        ActivityController<SmartTagMakeMyCardTagActivity> controller =
                Robolectric.buildActivity(SmartTagMakeMyCardTagActivity.class).setup();
        // A stored card fills the fields, so save and write are enabled at once.
        assertTrue(controller.get().findViewById(R.id.saveTagButton).isEnabled());
        assertTrue(controller.get().findViewById(R.id.writeTagButton).isEnabled());
        controller.get().findViewById(R.id.writeTagButton).performClick();
        WritableTag tag = new WritableTag(Tags.CHIP_ID, false);
        Intent touched = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag());
        // The TAG_DISCOVERED intent reaches the waiting write through newIntent; on success a
        // toast shows and the screen closes.
        controller.newIntent(touched);
        assertEquals(controller.get().getString(R.string.tag_write_success), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());

        Tags.read(Tags.intent("text/x-vcard", tag.getMessage()));
        SmartTagReadInfoActivity info = Robolectric.buildActivity(SmartTagReadInfoActivity.class,
                ServiceTagTest.nextStarted()).setup().get();
        // The name appears twice, first under Other and then under Name, in the same order as the
        // N and FN lines of the written vCard.
        assertEquals(List.of("Other=Kim", "Name=Kim", "Phone=01012345678", "E-mail=kim@example.com",
                "Company=Acme"), ReadInfoTest.rows(info));
    }

    @Test
    public void writeFailsOnAnUnwritableTagAndIsCancelledWithoutATag() {
        dao().realInsertTagInfo("0", "0", null, card("Kim", "01012345678"));
        ActivityController<SmartTagMakeMyCardTagActivity> controller =
                Robolectric.buildActivity(SmartTagMakeMyCardTagActivity.class).setup();
        controller.get().findViewById(R.id.writeTagButton).performClick();
        // A service tag intent in place of a writable tag makes the write fail with a toast.
        controller.newIntent(Tags.serviceTag("x"));
        assertEquals(controller.get().getString(R.string.tag_write_fail), ShadowToast.getTextOfLatestToast());

        SmartTagMakeMyCardTagActivity waiting = Robolectric.setupActivity(SmartTagMakeMyCardTagActivity.class);
        waiting.findViewById(R.id.writeTagButton).performClick();
        // If no tag arrives within 10 seconds of looper time, the write is cancelled.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(waiting.getString(R.string.tag_write_cancel), ShadowToast.getTextOfLatestToast());
    }

    static SmartTagShareContactsActivity share(android.net.Uri contact) {
        // Registers ContactsStub under the contacts authority so that the screen's contact query
        // reads from the stub.
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        ActivityController<SmartTagShareContactsActivity> controller =
                Robolectric.buildActivity(SmartTagShareContactsActivity.class).setup();
        SmartTagShareContactsActivity menu = controller.get();
        menu.findViewById(R.id.sharedVCardLayout).performClick();
        Intent pick = ServiceTagTest.nextStarted();
        // Pausing before the result and resuming after it follows the lifecycle of returning from
        // the picker, with the chosen contact's URI as the result data.
        controller.pause();
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        controller.resume();
        return menu;
    }

    @Test
    public void pickedContactIsOfferedAsAVCard() {
        share(ContactsStub.add("Lee", "0105555", "lee@example.com"));
        NfcAdapter.CreateNdefMessageCallback callback =
                shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).getNdefPushMessageCallback();
        assertNotNull(callback);
        // Only a name, a phone and an e-mail are present, so the vCard has N, FN, TEL and EMAIL.
        assertEquals(List.of(List.of("N", "FN", "TEL", "EMAIL"), List.of("Lee", "Lee", "0105555", "lee@example.com")),
                vCard(callback.createNdefMessage(null)));
    }

    @Test
    public void contactWithoutPhoneOrEmailIsNotShared() {
        SmartTagShareContactsActivity menu = share(ContactsStub.add("Park", null, null));
        // A contact with neither a phone nor an e-mail is refused with the no-sharing toast.
        assertEquals(menu.getString(R.string.no_sharing), ShadowToast.getTextOfLatestToast());
    }
}
