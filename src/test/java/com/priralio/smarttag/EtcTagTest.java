/*
 * Robolectric tests that drive the etc tag screens through clicks and typed text, then check the
 * stored rows, toasts, dialogs and started intents. Tags are either stored directly with store or
 * typed into a new make screen with newTag. rows reads what a list shows, with a star for the
 * default tag, and answer clicks the latest dialog. Started intents are taken from
 * ServiceTagTest.nextStarted and replayed into new activities, so each screen is built in the
 * order a user would reach it. The database is reached through MakeTagTest.dao.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priralio.smarttag.stubs.WritableTag;
import com.priralio.smarttag.ui.SmartTagEtcDeleteListActivity;
import com.priralio.smarttag.ui.SmartTagEtcListActivity;
import com.priralio.smarttag.ui.SmartTagMakeEtcTagActivity;
import com.priralio.smarttag.ui.SmartTagReadInfoActivity;
import com.priralio.smarttag.ui.checkableview.EtcListCheckableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The etc tag list, the etc tag screen and the delete list. */
@RunWith(RobolectricTestRunner.class)
public class EtcTagTest {

    /**
     * Runs before every test and makes the same three fixture calls as MakeTagTest, so both
     * classes start from the same state.
     */
    @Before
    public void setUp() {
        Tags.reset();
        StartTest.nfc(true);
        Tags.consent();
    }

    /**
     * The first argument is "1", as for every etc tag in these tests, while my cards use "0". A
     * defaultTag of "1" marks the default, which rows shows as a star. The URL is built from the
     * title, and the edit test expects it back.
     */
    static void store(String title, String defaultTag) {
        HashMap<String, String> tag = new HashMap<>();
        tag.put("title", title);
        tag.put("url", "http://example.com/" + title);
        tag.put("memo", "");
        MakeTagTest.dao().realInsertTagInfo("1", defaultTag, null, tag);
    }

    static SmartTagMakeEtcTagActivity newTag(String title, String url, String memo) {
        // Each call makes a fresh screen; the caller then clicks save or write.
        SmartTagMakeEtcTagActivity make = Robolectric.setupActivity(SmartTagMakeEtcTagActivity.class);
        MakeTagTest.type(make, R.id.titleInputEditText, title);
        MakeTagTest.type(make, R.id.urlInputEditText, url);
        MakeTagTest.type(make, R.id.memoInputEditText, memo);
        return make;
    }

    static void delete(Activity activity) {
        // Fakes an options item with id 1 whose title is the delete button string; the tests below
        // use it on both the list and the edit screen.
        activity.onOptionsItemSelected(new RoboMenuItem(1).setTitle(activity.getString(R.string.deletebutton)));
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the database and toasts are
        // settled before the next assert.
        ShadowLooper.idleMainLooper();
    }

    /** The list rows as "title" or "title*" for the default tag. */
    static String rows(Activity list, int listId) {
        ListView view = list.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // The two lists use different ids for the title and the mark, so listId picks which
            // ids to read.
            String title = ((TextView) row.findViewById(listId == R.id.etcInfoListView
                    ? R.id.etcListTextView : R.id.etcDeleteListTextView)).getText().toString();
            View mark = row.findViewById(listId == R.id.etcInfoListView ? R.id.etcListDefault : R.id.etcDeleteListDefault);
            // Each row adds "title* " or "title "; e.g. Cafe, a default Home and Shop give "Cafe
            // Home* Shop ", and the final trim removes the last space.
            rows.append(title).append(mark.getVisibility() == View.VISIBLE ? "* " : " ");
        }
        return rows.toString().trim();
    }

    @Test
    public void emptyListSaysSoAndAnAddedTagIsListed() {
        SmartTagEtcListActivity list = Robolectric.setupActivity(SmartTagEtcListActivity.class);
        // With no stored tags, the empty message shows and the list is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.nonResultTextView).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.etcInfoListView).getVisibility());
        list.findViewById(R.id.etcListAddButton).performClick();
        assertEquals(SmartTagMakeEtcTagActivity.class.getName(),
                ServiceTagTest.nextStarted().getComponent().getClassName());

        SmartTagMakeEtcTagActivity make = Robolectric.setupActivity(SmartTagMakeEtcTagActivity.class);
        // With no title, save stays disabled and the hint bubble shows.
        assertFalse(make.findViewById(R.id.saveTagButton).isEnabled());
        assertEquals(View.VISIBLE, make.findViewById(R.id.etcBubbleText).getVisibility());
        MakeTagTest.type(make, R.id.titleInputEditText, "Cafe");
        assertTrue(make.findViewById(R.id.writeTagButton).isEnabled());
        assertEquals(View.GONE, make.findViewById(R.id.etcBubbleText).getVisibility());
        // A blank title counts as empty, so save is disabled again and the bubble returns.
        MakeTagTest.type(make, R.id.titleInputEditText, " ");
        assertFalse(make.findViewById(R.id.saveTagButton).isEnabled());
        assertEquals(View.VISIBLE, make.findViewById(R.id.etcBubbleText).getVisibility());
        MakeTagTest.type(make, R.id.titleInputEditText, "Cafe");
        MakeTagTest.type(make, R.id.urlInputEditText, "http://example.com/menu");
        MakeTagTest.type(make, R.id.memoInputEditText, "Open 9 to 6");
        // The byte count is the sum of the typed characters: 4 for the title, 23 for the URL (16
        // plus the 7 of its scheme) and 11 for the memo, so the label reads "38byte".
        assertEquals("Cafeexample.com/menuOpen 9 to 6".length() + "http://".length() + "byte",
                ((TextView) make.findViewById(R.id.etcTagByteShowTextView)).getText().toString());
        make.findViewById(R.id.saveTagButton).performClick();
        // Saving closes the make screen.
        assertTrue(make.isFinishing());

        list = Robolectric.setupActivity(SmartTagEtcListActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.nonResultTextView).getVisibility());
        assertEquals("Cafe", rows(list, R.id.etcInfoListView));
        // The URL is stored in full, scheme included.
        assertEquals("http://example.com/menu", MakeTagTest.dao().getEtcListInfo().get(0).get("url"));

        SmartTagMakeEtcTagActivity same = newTag("Cafe", "http://example.com/menu", "Open 9 to 6");
        same.findViewById(R.id.saveTagButton).performClick();
        // Saving a tag equal to a stored one shows the overlap toast and adds no row.
        assertEquals(same.getString(R.string.overlap_saved_tag_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MakeTagTest.dao().getEtcListInfo().size());
    }

    @Test
    public void defaultRibbonIsStoredAndAnotherDefaultAsksFirst() {
        SmartTagMakeEtcTagActivity first = newTag("Cafe", "", "");
        // Turns the default ribbon on; since no default is stored yet, this first save needs no
        // dialog.
        first.findViewById(R.id.makeEtcDefalutTag).performClick();
        first.findViewById(R.id.saveTagButton).performClick();
        assertEquals("Cafe*", rows(Robolectric.setupActivity(SmartTagEtcListActivity.class), R.id.etcInfoListView));

        SmartTagMakeEtcTagActivity kept = newTag("Home", "", "");
        kept.findViewById(R.id.makeEtcDefalutTag).performClick();
        kept.findViewById(R.id.saveTagButton).performClick();
        // Declining the dialog still saves the tag, but not as the default; the earlier default
        // keeps its star.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Cafe* Home", rows(Robolectric.setupActivity(SmartTagEtcListActivity.class), R.id.etcInfoListView));

        SmartTagMakeEtcTagActivity taken = newTag("Shop", "", "");
        taken.findViewById(R.id.makeEtcDefalutTag).performClick();
        taken.findViewById(R.id.saveTagButton).performClick();
        // Accepting moves the star to the new tag; rows keep the order in which they were saved.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cafe Home Shop*", rows(Robolectric.setupActivity(SmartTagEtcListActivity.class), R.id.etcInfoListView));
    }

    @Test
    public void rowOpensTheTagToEditAndItsDeleteOptionDeletesIt() {
        store("Cafe", "0");
        SmartTagEtcListActivity list = Robolectric.setupActivity(SmartTagEtcListActivity.class);
        ListView view = list.findViewById(R.id.etcInfoListView);
        // Clicking a row starts the edit screen; its intent is replayed so the screen opens on
        // that tag.
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        Intent editIntent = ServiceTagTest.nextStarted();
        SmartTagMakeEtcTagActivity edit = Robolectric.buildActivity(SmartTagMakeEtcTagActivity.class, editIntent).setup().get();
        assertEquals("Cafe", ((EditText) edit.findViewById(R.id.titleInputEditText)).getText().toString());
        assertEquals("http://example.com/Cafe", ((EditText) edit.findViewById(R.id.urlInputEditText)).getText().toString());
        MakeTagTest.type(edit, R.id.titleInputEditText, "Coffee");
        edit.findViewById(R.id.saveTagButton).performClick();
        // Saving the edited title updates the same row instead of adding one.
        assertEquals(1, MakeTagTest.dao().getEtcListInfo().size());
        assertEquals("Coffee", MakeTagTest.dao().getEtcListInfo().get(0).get("title"));

        list = Robolectric.setupActivity(SmartTagEtcListActivity.class);
        view = list.findViewById(R.id.etcInfoListView);
        view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
        edit = Robolectric.buildActivity(SmartTagMakeEtcTagActivity.class, ServiceTagTest.nextStarted()).setup().get();
        // The delete option asks before deleting; accepting removes the tag and shows the delete
        // toast.
        delete(edit);
        assertEquals(edit.getString(R.string.etc_tag_select_delete),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.etc_tag_delete_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(MakeTagTest.dao().getEtcListInfo().isEmpty());
    }

    @Test
    public void writingTheTagReadsBackThroughTheMainScreen() {
        ActivityController<SmartTagMakeEtcTagActivity> controller = Robolectric.buildActivity(SmartTagMakeEtcTagActivity.class).setup();
        MakeTagTest.type(controller.get(), R.id.titleInputEditText, "Cafe");
        MakeTagTest.type(controller.get(), R.id.urlInputEditText, "http://example.com/menu");
        MakeTagTest.type(controller.get(), R.id.memoInputEditText, "Open 9 to 6");
        // The write button waits for a tag; delivering an NDEF_DISCOVERED intent with the stub tag
        // to the same activity through newIntent performs the write.
        controller.get().findViewById(R.id.writeTagButton).performClick();
        WritableTag tag = new WritableTag(Tags.CHIP_ID, true);
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        assertEquals(controller.get().getString(R.string.tag_write_success), ShadowToast.getTextOfLatestToast());

        // The written message is read back as a text/plain tag through the main screen, which
        // starts the info screen showing the three fields.
        Tags.read(Tags.intent("text/plain", tag.getMessage()));
        SmartTagReadInfoActivity info = Robolectric.buildActivity(SmartTagReadInfoActivity.class,
                ServiceTagTest.nextStarted()).setup().get();
        assertEquals(List.of("Title=Cafe", "Web site=http://example.com/menu", "Memo=Open 9 to 6"), ReadInfoTest.rows(info));

        // An https URL that carries another http URL in its query checks that both the written URI
        // and the saved URL come back unchanged.
        String secureUrl = "https://example.com/?next=http://a.kr";
        ActivityController<SmartTagMakeEtcTagActivity> secure = Robolectric.buildActivity(SmartTagMakeEtcTagActivity.class).setup();
        MakeTagTest.type(secure.get(), R.id.titleInputEditText, "Shop");
        MakeTagTest.type(secure.get(), R.id.urlInputEditText, secureUrl);
        secure.get().findViewById(R.id.writeTagButton).performClick();
        WritableTag secureTag = new WritableTag(Tags.CHIP_ID, true);
        secure.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, secureTag.tag()));
        // Parsed with the etc tag rules into a [names, values] pair; with no memo, only TITLE and
        // URL appear.
        assertEquals(List.of(List.of("TITLE", "URL"), List.of("Shop", secureUrl)), NfcMessageTest.parse(secureTag.getMessage(), false));
        newTag("Shop", secureUrl, "").findViewById(R.id.saveTagButton).performClick();
        assertEquals(secureUrl, MakeTagTest.dao().getEtcListInfo().get(0).get("url"));

        SmartTagMakeEtcTagActivity waiting = newTag("Cafe", "", "");
        waiting.findViewById(R.id.writeTagButton).performClick();
        // If no tag arrives within 10 seconds of main looper time, the write is cancelled with a
        // toast.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(waiting.getString(R.string.tag_write_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteListDeletesOnlyTheCheckedTags() {
        store("Cafe", "0");
        store("Home", "1");
        store("Shop", "0");
        SmartTagEtcListActivity list = Robolectric.setupActivity(SmartTagEtcListActivity.class);
        // The delete option on the list opens the delete list screen.
        delete(list);
        assertEquals(SmartTagEtcDeleteListActivity.class.getName(), ServiceTagTest.nextStarted().getComponent().getClassName());

        SmartTagEtcDeleteListActivity deleting = Robolectric.setupActivity(SmartTagEtcDeleteListActivity.class);
        ListView view = deleting.findViewById(R.id.etcInfoDeleteListView);
        View deleteButton = deleting.findViewById(R.id.etcListDeleteButton);
        assertEquals("Cafe Home* Shop", rows(deleting, R.id.etcInfoDeleteListView));
        // Nothing is checked yet, so the delete button is disabled.
        assertFalse(deleteButton.isEnabled());
        // The select-all box checks all three rows and enables delete; clicking it again clears
        // them and disables delete.
        deleting.findViewById(R.id.etclistDeleteAllClickCheckbox).performClick();
        assertTrue(deleteButton.isEnabled());
        assertEquals(3, view.getCheckedItemCount());
        deleting.findViewById(R.id.etclistDeleteAllClickCheckbox).performClick();
        assertFalse(deleteButton.isEnabled());

        // Checks the first and last rows by item clicks, which the list's choice mode passes on to
        // each EtcListCheckableView.
        for (int position : new int[] {0, 2}) {
            EtcListCheckableView row = (EtcListCheckableView) view.getAdapter().getView(position, null, view);
            view.performItemClick(row, position, 0);
        }
        assertTrue(deleteButton.isEnabled());
        deleteButton.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, only the unchecked default tag remains, still starred, both in the
        // list and in the database.
        assertEquals("Home*", rows(deleting, R.id.etcInfoDeleteListView));
        assertEquals(1, MakeTagTest.dao().getEtcListInfo().size());
        assertEquals("Home", MakeTagTest.dao().getEtcListInfo().get(0).get("title"));
    }
}
