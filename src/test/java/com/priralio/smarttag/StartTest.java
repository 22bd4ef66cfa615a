/*
 * Checks the start-up path: the intro screen, the NFC-off wireless dialog, and first-run consent
 * followed by user details, ending with a second start that goes straight to the main screen.
 * Results of screens started for a result are passed back by hand with answer, which takes the
 * request intent recorded on the caller and the result the answering activity set. nfc is shared
 * with the other tests, which call it in their setup. The answering screens are built on their own
 * rather than from the recorded intent, so only their result links them to the caller.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.priralio.smarttag.ui.SmartTagIntroActivity;
import com.priralio.smarttag.ui.SmartTagMainActivity;
import com.priralio.smarttag.ui.SmartTagUserInfoActivity;
import com.priralio.smarttag.ui.SmartTagUserInfoAgreeDialogActivity;
import com.priralio.smarttag.ui.WirelessDialogActivity;
import com.priralio.smarttag.ui.database.SmartTagDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static void nfc(boolean enabled) {
        // Hardware and the NFC system feature are declared before the adapter is fetched, so that
        // getDefaultAdapter yields an adapter whose shadow can be switched on or off.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(enabled);
    }

    /** Sends what the activity started for a result back to it, as the returning screen would. */
    static void answer(Activity caller, Intent request, Activity answering) {
        // Delivers the code and data the answering activity passed to setResult into the caller's
        // onActivityResult for that request intent.
        shadowOf(caller).receiveResult(request, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    @Test
    public void nfcOnShowsTheLogoThenOpensTheMainScreen() {
        nfc(true);
        SmartTagIntroActivity intro = Robolectric.setupActivity(SmartTagIntroActivity.class);
        ImageView logo = intro.findViewById(R.id.temploadingImageView);
        // The logo is drawn from the loading_01 drawable, and nothing has been started yet.
        assertEquals(R.drawable.loading_01, shadowOf(logo.getBackground()).getCreatedFromResId());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Advancing the main looper's clock by one second runs the delayed step, which starts the
        // main screen and finishes the intro.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SmartTagMainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void nfcOffOpensTheWirelessDialog() {
        nfc(false);
        ActivityController<SmartTagIntroActivity> controller =
                Robolectric.buildActivity(SmartTagIntroActivity.class).setup();
        SmartTagIntroActivity intro = controller.get();
        // With NFC off, the intro starts the wireless dialog for a result instead of the main
        // screen.
        Intent dialogIntent = shadowOf(intro).peekNextStartedActivityForResult().intent;
        assertEquals(WirelessDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());

        WirelessDialogActivity settings = Robolectric.setupActivity(WirelessDialogActivity.class);
        // The settings button opens the system NFC settings and closes the dialog.
        settings.findViewById(R.id.wirelessSetting).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(settings.isFinishing());

        WirelessDialogActivity close = Robolectric.setupActivity(WirelessDialogActivity.class);
        close.findViewById(R.id.closeApp).performClick();
        // The intro is paused and resumed around the result, as when a started screen returns, and
        // the close-app result finishes it.
        controller.pause();
        answer(intro, dialogIntent, close);
        controller.resume();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void firstRunAsksConsentThenUserInfoAndSecondStartGoesStraightToMain() {
        nfc(true);
        SmartTagMainActivity main = Robolectric.setupActivity(SmartTagMainActivity.class);
        // No consent is stored in this test, so the main screen starts the consent dialog.
        Intent agreeIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartTagUserInfoAgreeDialogActivity.class.getName(), agreeIntent.getComponent().getClassName());

        SmartTagUserInfoAgreeDialogActivity agree = Robolectric.setupActivity(SmartTagUserInfoAgreeDialogActivity.class);
        Button confirm = agree.findViewById(R.id.userInfoAgreeConfirmButton);
        CheckBox all = agree.findViewById(R.id.allagreeCheckBox);
        // Confirm stays disabled until all three boxes are checked; two of three is not enough.
        assertFalse(confirm.isEnabled());
        agree.findViewById(R.id.serviceAgreeCheckbox).performClick();
        agree.findViewById(R.id.userInfoAgreeCheckbox).performClick();
        assertFalse(confirm.isEnabled());
        agree.findViewById(R.id.locationInfoAgreeCheckbox).performClick();
        assertTrue(confirm.isEnabled());
        // Checking all three also checks the all box; unchecking it clears the others, and
        // checking it again sets them all.
        assertTrue(all.isChecked());
        all.performClick();
        assertFalse(confirm.isEnabled());
        assertFalse(((CheckBox) agree.findViewById(R.id.serviceAgreeCheckbox)).isChecked());
        all.performClick();
        assertTrue(((CheckBox) agree.findViewById(R.id.locationInfoAgreeCheckbox)).isChecked());

        agree.findViewById(R.id.locationInfoShowButton).performClick();
        // The location terms button opens a dialog whose WebView loads the terms from the app's
        // assets.
        WebView terms = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yakWebView);
        assertEquals("file:///android_asset/smarttag_location.html", shadowOf(terms).getLastLoadedUrl());

        // Confirming stores consent before any result reaches the main screen, which then starts
        // the user-details screen.
        confirm.performClick();
        assertTrue(SmartTagDAO.getInstance(main).userInfoAgreeCheck());
        answer(main, agreeIntent, agree);
        Intent userInfoIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartTagUserInfoActivity.class.getName(), userInfoIntent.getComponent().getClassName());

        SmartTagUserInfoActivity userInfo = Robolectric.buildActivity(SmartTagUserInfoActivity.class, userInfoIntent)
                .setup().get();
        DatePicker picker = userInfo.findViewById(R.id.yyyymmddDatePicker);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((RadioButton) userInfo.findViewById(R.id.female)).setChecked(true);
        // A birthday of tomorrow is rejected with the birthday_error toast and the screen stays
        // open.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        userInfo.findViewById(R.id.userInfoConfirmButton).performClick();
        assertEquals(userInfo.getString(R.string.birthday_error), ShadowToast.getTextOfLatestToast());
        assertFalse(userInfo.isFinishing());

        // Calendar months count from zero, so MARCH is 2, yet it is stored as 03, giving 19900305
        // together with F for the female button.
        picker.updateDate(1990, Calendar.MARCH, 5);
        userInfo.findViewById(R.id.userInfoConfirmButton).performClick();
        assertTrue(userInfo.isFinishing());
        assertEquals("F", SmartTagDAO.getInstance(userInfo).getGender());
        assertEquals("19900305", SmartTagDAO.getInstance(userInfo).getYYYYMMDD());

        SmartTagMainActivity again = Robolectric.setupActivity(SmartTagMainActivity.class);
        // With consent and details stored, a second start opens no other screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void cancellingConsentClosesTheApp() {
        // NFC is not set up here; the consent dialog still opens, and cancelling it finishes the
        // main screen without storing consent.
        SmartTagMainActivity main = Robolectric.setupActivity(SmartTagMainActivity.class);
        Intent agreeIntent = shadowOf(main).getNextStartedActivity();
        SmartTagUserInfoAgreeDialogActivity agree = Robolectric.setupActivity(SmartTagUserInfoAgreeDialogActivity.class);
        agree.findViewById(R.id.userInfoAgreeCancelButton).performClick();
        answer(main, agreeIntent, agree);
        assertTrue(main.isFinishing());
        assertFalse(SmartTagDAO.getInstance(main).userInfoAgreeCheck());
    }
}
