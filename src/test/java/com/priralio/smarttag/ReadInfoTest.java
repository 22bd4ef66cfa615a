/*
 * Drives tag reads from start to finish. A tag intent goes through the main screen, which must
 * start SmartTagReadInfoActivity, and that screen is then built from the started intent so that
 * its list rows and save button can be checked. Saving a vCard starts a contacts insert, while
 * saving an etc tag writes through SmartTagDAO, refuses duplicates and may ask about the default
 * tag. URI tags start a view intent, and unreadable tags show toasts. State that later steps read,
 * such as the DAO contents and the queue of started activities, is shared across the steps of a
 * test.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priralio.smarttag.stubs.WritableTag;
import com.priralio.smarttag.ui.SmartTagMainActivity;
import com.priralio.smarttag.ui.SmartTagReadInfoActivity;
import com.priralio.smarttag.ui.core.NfcCommon;
import com.priralio.smarttag.ui.database.SmartTagDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** vCard, etc and URI tags read through the main screen and the read-info screen. */
@RunWith(RobolectricTestRunner.class)
public class ReadInfoTest {

    /**
     * The same card text as in the parser test; the rows expected below map each of its properties
     * onto a screen label.
     */
    static final String MY_CARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Kim\r\n"
            + "TEL;TYPE=CELL,VOICE:01012345678\r\nEMAIL;TYPE=WORK,INTERNET:kim@example.com\r\n"
            + "ADR;TYPE=HOME:Seoul 1\r\nORG:Acme\r\nURL:http://example.com\r\nEND:VCARD\r\n";

    /**
     * Runs before every test, so each test begins from a reset state with NFC on and consent given
     * before any tag is read.
     */
    @Before
    public void setUp() {
        Tags.reset();
        StartTest.nfc(true);
        Tags.consent();
    }

    /**
     * Pops the next started activity and fails unless it is the read-info screen. The intent
     * returned is the one that screen is built from, so the screen sees exactly what the main
     * screen forwarded.
     */
    static Intent readToInfoScreen(Intent tag) {
        Tags.read(tag);
        Intent started = ServiceTagTest.nextStarted();
        assertEquals(SmartTagReadInfoActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Renders each adapter row with no view to reuse and joins its title text and value text as
     * "title=value", so a single list comparison checks both the labels and their order.
     */
    static List<String> rows(SmartTagReadInfoActivity info) {
        ListView list = info.findViewById(R.id.readInfoListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.readInfoTitleTextView)).getText() + "="
                    + ((TextView) row.findViewById(R.id.readInfoValueTextView)).getText());
        }
        return rows;
    }

    /**
     * Builds a fresh read-info screen for the same Cafe tag on every call, which is how the
     * save-twice case produces a duplicate.
     */
    static SmartTagReadInfoActivity etcInfoScreen() {
        Intent tag = Tags.intent("text/plain", NfcMessageTest.etcTag("Cafe", "http://www.example.com/menu", "Open 9 to 6"));
        return Robolectric.buildActivity(SmartTagReadInfoActivity.class, readToInfoScreen(tag)).setup().get();
    }

    /**
     * Counts saved etc tags through the DAO, so the assertions see what was stored rather than
     * what a screen shows.
     */
    static int etcTagCount() {
        return SmartTagDAO.getInstance(RuntimeEnvironment.getApplication()).getEtcListInfo().size();
    }

    @Test
    public void vCardTagListsItsFieldsAndSaveOpensTheContactInsert() {
        Intent tag = Tags.intent("text/x-vcard",
                new NdefMessage(NfcCommon.makeMyCardTextRecord(MY_CARD, Locale.KOREA, true)));
        SmartTagReadInfoActivity info = Robolectric.buildActivity(SmartTagReadInfoActivity.class, readToInfoScreen(tag))
                .setup().get();
        // Labels replace the vCard keys: FN becomes Name, TEL becomes Phone, ADR becomes Address,
        // ORG becomes Company and URL becomes Web site.
        assertEquals(List.of("Name=Kim", "Phone=01012345678", "E-mail=kim@example.com", "Address=Seoul 1",
                "Company=Acme", "Web site=http://example.com"), rows(info));

        // The save button starts a contacts insert instead of writing to the DAO, and the screen
        // finishes afterwards.
        info.findViewById(R.id.readInfoSaveButton).performClick();
        Intent insert = ServiceTagTest.nextStarted();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("Kim", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("01012345678", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("kim@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Seoul 1", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        assertEquals("Acme", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // The web site is not a direct Insert extra; it travels as the first ContentValues entry
        // in the DATA list, under Website.URL.
        ArrayList<ContentValues> data = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals("http://example.com", data.get(0).getAsString(ContactsContract.CommonDataKinds.Website.URL));
        assertTrue(info.isFinishing());

        // A second screen built directly from the tag intent, rather than from the main screen's
        // forward, still renders and finishes when its close button is pressed.
        SmartTagReadInfoActivity again = Robolectric.buildActivity(SmartTagReadInfoActivity.class, tag).setup().get();
        again.findViewById(R.id.readInfoCloseButton).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void etcTagIsListedAndSavedOnce() {
        SmartTagReadInfoActivity info = etcInfoScreen();
        assertEquals(List.of("Title=Cafe", "Web site=http://www.example.com/menu", "Memo=Open 9 to 6"), rows(info));
        info.findViewById(R.id.readInfoSaveButton).performClick();
        assertTrue(info.isFinishing());
        // The first saved row holds the lower-case keys title, url and memo with the values from
        // the tag.
        HashMap<String, String> saved = SmartTagDAO.getInstance(info).getEtcListInfo().get(0);
        assertEquals("Cafe", saved.get("title"));
        assertEquals("http://www.example.com/menu", saved.get("url"));
        assertEquals("Open 9 to 6", saved.get("memo"));

        // Saving the same title, url and memo again shows the overlap toast, leaves the screen
        // open and keeps the count at 1.
        SmartTagReadInfoActivity again = etcInfoScreen();
        again.findViewById(R.id.readInfoSaveButton).performClick();
        assertEquals(again.getString(R.string.overlap_saved_tag_message), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, etcTagCount());

        // A tag saved from the make-tag screen with title Park and empty url and memo also counts,
        // which brings the total to 2.
        EtcTagTest.newTag("Park", "", "").findViewById(R.id.saveTagButton).performClick();
        assertEquals(2, etcTagCount());
        // Of these three reads, the first Home tag is new, its twin is refused as a duplicate, and
        // Park with no url or memo is also refused against the stored Park. The count therefore
        // ends at 3 and the last toast is the overlap message.
        for (NdefMessage tag : List.of(NfcMessageTest.etcTag("Home", null, "Ring twice"),
                NfcMessageTest.etcTag("Home", null, "Ring twice"), NfcMessageTest.etcTag("Park", null, null))) {
            Robolectric.buildActivity(SmartTagReadInfoActivity.class, readToInfoScreen(Tags.intent("text/plain", tag)))
                    .setup().get().findViewById(R.id.readInfoSaveButton).performClick();
            // Runs the main looper after each save so that work posted by the save finishes before
            // the next tag is read.
            ShadowLooper.idleMainLooper();
        }
        assertEquals(again.getString(R.string.overlap_saved_tag_message), ShadowToast.getTextOfLatestToast());
        assertEquals(3, etcTagCount());
    }

    @Test
    public void savingBesideADefaultTagAsksWhetherItBecomesTheDefault() {
        // Starts with a default etc tag titled Home in place, so saving the Cafe tag raises the
        // default-tag question instead of saving silently.
        MakeTagTest.etcDefault("Home");

        SmartTagReadInfoActivity info = etcInfoScreen();
        info.findViewById(R.id.readInfoSaveButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.setting_default_tag_message), shadowOf(dialog).getMessage());
        // The negative answer leaves Home as the default detail for key "1".
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Home", SmartTagDAO.getInstance(info).getDefaultTagDetailInfo("1").get("title"));

        HashMap<String, String> menu = new HashMap<>();
        menu.put("title", "Menu");
        // Inserts Menu through the DAO, giving SmartTagReadInfoActivity as the caller name.
        SmartTagDAO.getInstance(info).insertTagInfo("1", menu, "SmartTagReadInfoActivity");
        // The positive button of the latest dialog makes Menu the default for key "1".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Menu", SmartTagDAO.getInstance(info).getDefaultTagDetailInfo("1").get("title"));
        assertEquals(3, etcTagCount());
    }

    @Test
    public void uriTagOpensItsFullAddress() {
        // The main screen is created once with an empty intent, and each URI tag then arrives
        // through newIntent with its data set.
        ActivityController<SmartTagMainActivity> main = Tags.read(new Intent());
        for (String uri : new String[] {"https://www.example.com/x", "tel:0101234"}) {
            // Both an https address and a tel: address must start ACTION_VIEW on exactly the URI
            // that was given, with no rewriting.
            main.newIntent(Tags.intent(null, new NdefMessage(NdefRecord.createUri(uri))).setData(Uri.parse(uri)));
            Intent view = ServiceTagTest.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(uri, view.getDataString());
        }
    }

    @Test
    public void unreadableTagsShowTheirMessages() {
        // A MIME type the app does not handle ends in the nonexcute toast rather than in any
        // started screen.
        Tags.read(Tags.intent("image/png", new NdefMessage(NdefRecord.createMime("image/png", new byte[] {1}))));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nonexcute_tag_message),
                ShadowToast.getTextOfLatestToast());

        // Resets state so the second case reads into a new main screen.
        Tags.reset();
        ActivityController<SmartTagMainActivity> main = Tags.read(new Intent());
        // A tech-discovered intent that carries only a tag object and no NDEF message produces the
        // format toast.
        main.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, new WritableTag(Tags.CHIP_ID, false).tag()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tag_format_message),
                ShadowToast.getTextOfLatestToast());
    }
}
