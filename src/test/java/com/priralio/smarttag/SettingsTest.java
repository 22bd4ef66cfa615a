/*
 * Drives the settings screen, the data-deletion flow and the roaming prompt under Robolectric,
 * each test starting with NFC on and consent already stored. Screens are reached either directly
 * with setupActivity or through Tags.read, which runs a tag intent through MimeTypeActivity into
 * the main screen. Dialogs are answered through EtcTagTest.answer with a DialogInterface button
 * constant, and started intents are taken from ServiceTagTest.nextStarted, so assertions follow
 * the order in which the app starts screens. Alarm choices and the database persist between
 * screens in one test, which the tests rely on by opening a second screen to read the stored state
 * back.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.priralio.smarttag.ui.SmartTagMainActivity;
import com.priralio.smarttag.ui.SmartTagServiceInfoActivity;
import com.priralio.smarttag.ui.SmartTagSettingActivity;
import com.priralio.smarttag.ui.SmartTagUserInfoAgreeDialogActivity;
import com.priralio.smarttag.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The settings screen, deleting the user's data, and the roaming question. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs first so that singletons holding an earlier test's application are cleared before
        // NFC and consent are set up against this test's application.
        Tags.reset();
        // NFC is switched on, and consent is stored on the next line, so that the main screen
        // starts no consent dialog (see StartTest) and the tests reach the screens they check.
        StartTest.nfc(true);
        Tags.consent();
    }

    /**
     * Returns one of the View visibility constants; an id missing from the layout makes
     * findViewById return null and this throws.
     */
    static int visibility(SmartTagSettingActivity settings, int id) {
        return settings.findViewById(id).getVisibility();
    }

    @Test
    public void alarmSwitchesKeepTheirStateAndAllOffSilencesTagReads() {
        SmartTagSettingActivity settings = Robolectric.setupActivity(SmartTagSettingActivity.class);
        // On a fresh install allSwitchOff is the visible view of the pair and allSwitchOn is
        // hidden.
        assertEquals(View.VISIBLE, visibility(settings, R.id.allSwitchOff));
        assertEquals(View.GONE, visibility(settings, R.id.allSwitchOn));
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.settingVersionName)).getText().toString());

        settings.findViewById(R.id.allBtnTurnOff).performClick();
        // Turning everything off also stores the sound and vibration settings as off.
        assertEquals(Utility.ALL_ALARM_OFF, Utility.getAllAlarm());
        assertEquals(Utility.SOUND_ALARM_OFF, Utility.getSoundAlarm());
        assertEquals(Utility.VIB_ALARM_OFF, Utility.getVibAlarm());
        // With all alarms off, tapping sound-on changes the shown switch but leaves the stored
        // sound setting off.
        settings.findViewById(R.id.soundBtnTurnOn).performClick();
        assertEquals(Utility.SOUND_ALARM_OFF, Utility.getSoundAlarm());
        assertEquals(View.VISIBLE, visibility(settings, R.id.soundSwitchOn));

        // A second screen reads the stored choices back, so the pair now shows allSwitchOn and
        // vibration shows its on view.
        SmartTagSettingActivity again = Robolectric.setupActivity(SmartTagSettingActivity.class);
        assertEquals(View.VISIBLE, visibility(again, R.id.allSwitchOn));
        assertEquals(View.VISIBLE, visibility(again, R.id.vibSwitchOn));

        List<Object> played = new ArrayList<>();
        // Replaces the provider that Tags.reset installed with one that also records every data
        // source; an empty list afterwards means no media was set to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // A URI tag read through the main screen with all alarms off must neither play a sound nor
        // start the vibrator.
        Tags.read(Tags.intent("text/plain", new NdefMessage(NdefRecord.createUri("http://example.com"))));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(played.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void serviceInfoOpensItsScreen() {
        SmartTagSettingActivity settings = Robolectric.setupActivity(SmartTagSettingActivity.class);
        settings.findViewById(R.id.serviceInfoButton).performClick();
        // The button starts the info screen, which is then built from that same intent so that it
        // sees what the app passed.
        Intent intent = ServiceTagTest.nextStarted();
        assertEquals(SmartTagServiceInfoActivity.class.getName(), intent.getComponent().getClassName());
        SmartTagServiceInfoActivity info = Robolectric.buildActivity(SmartTagServiceInfoActivity.class, intent).setup().get();
        View page = info.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view on the page must show service_info_message4.
        page.findViewsWithText(found, info.getString(R.string.service_info_message4), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void deletingMyInfoCallsEmptiesTheDatabaseAndClosesTheScreens() {
        // One stored entry and an open main screen let the test see deletion empty the list and
        // close the main screen too.
        EtcTagTest.store("Cafe", "0");
        SmartTagMainActivity main = Tags.read(new Intent()).get();
        SmartTagSettingActivity settings = Robolectric.setupActivity(SmartTagSettingActivity.class);
        settings.findViewById(R.id.deleteMyInfoButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.delete_myinfo_message), shadowOf(ask).getMessage());
        // Declining leaves consent in the database and the settings screen open.
        EtcTagTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MakeTagTest.dao().userInfoAgreeCheck());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.deleteMyInfoButton).performClick();
        // Accepting starts a call to a fixed number, clears consent and the entry list, and
        // finishes both the settings and main screens.
        EtcTagTest.answer(DialogInterface.BUTTON_POSITIVE);
        Intent call = ServiceTagTest.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:07000000000", call.getDataString());
        assertFalse(MakeTagTest.dao().userInfoAgreeCheck());
        assertTrue(MakeTagTest.dao().getEtcListInfo().isEmpty());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());

        // With consent gone, a new main screen asks for it again.
        Robolectric.setupActivity(SmartTagMainActivity.class);
        assertEquals(SmartTagUserInfoAgreeDialogActivity.class.getName(),
                ServiceTagTest.nextStarted().getComponent().getClassName());
    }

    @Test
    public void roamingOnAMobileConnectionAsksAndNoClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network plus a roaming flag on the telephony shadow is the condition
        // that makes the main screen ask about roaming.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setIsNetworkRoaming(true);

        SmartTagMainActivity kept = Tags.read(new Intent()).get();
        assertEquals(kept.getString(R.string.roaming_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The positive answer keeps the app running.
        EtcTagTest.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(kept.isFinishing());

        // Each read builds a new main screen, which asks again; the negative answer finishes it.
        SmartTagMainActivity closed = Tags.read(new Intent()).get();
        EtcTagTest.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(closed.isFinishing());
    }
}
