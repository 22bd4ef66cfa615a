/*
 * Builds the tag intents that the NFC tests feed to the app and clears the app's static state
 * between tests. intent and serviceTag shape an NDEF_DISCOVERED intent; read passes it through
 * MimeTypeActivity and sets up the main screen that activity starts; await pumps the main looper
 * while a background request runs. reset must run before each test touches the app, since
 * Robolectric keeps static fields from one test to the next.
 */
package com.priralio.smarttag;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.priralio.smarttag.ui.MimeTypeActivity;
import com.priralio.smarttag.ui.SmartTagMainActivity;
import com.priralio.smarttag.ui.database.SmartTagDAO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Tag intents as a phone delivers them, and the main screen that reads them. */
final class Tags {

    /**
     * Every mock tag carries this id, so tests can match it wherever the app uses the tag's id.
     */
    static final byte[] CHIP_ID = {0x04, 0x12, 0x34, 0x56};

    /**
     * The message travels as a one-element array in EXTRA_NDEF_MESSAGES, beside a mock Tag
     * offering only NDEF with empty extras.
     */
    static Intent intent(String type, NdefMessage message) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.setType(type);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        intent.putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(CHIP_ID, new int[] {TagTechnology.NDEF},
                new Bundle[] {new Bundle()}, 0L));
        return intent;
    }

    static Intent serviceTag(String code) {
        // The record's MIME type matches the intent type, and the code is carried as its UTF-8
        // bytes.
        return intent("application/x-ocode-lgu", new NdefMessage(NdefRecord.createMime("application/x-ocode-lgu",
                code.getBytes(StandardCharsets.UTF_8))));
    }

    static void consent() {
        // Writes consent straight to the database, skipping the consent dialog.
        SmartTagDAO.getInstance(RuntimeEnvironment.getApplication()).insertUserInfoAgree();
    }

    /** Hands the tag intent to MimeTypeActivity, as the manifest routes it, and starts the main screen it opens. */
    static ActivityController<SmartTagMainActivity> read(Intent tag) {
        MimeTypeActivity mime = Robolectric.buildActivity(MimeTypeActivity.class, tag).setup().get();
        Intent toMain = shadowOf(mime).getNextStartedActivity();
        // The controller is returned already set up, so a test can pause, resume or destroy the
        // main screen later.
        return Robolectric.buildActivity(SmartTagMainActivity.class, toMain).setup();
    }

    /** Runs the main looper until the condition holds, while the request thread talks to the server. */
    static void await(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time; each pass runs whatever the request thread has
        // posted to the main looper, then sleeps 20 ms to give that thread time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Drops what the app's singletons kept from an earlier test's application: Robolectric keeps
     * static fields between tests, while a phone starts each run of the app with them empty.
     */
    static void reset() {
        // Each pair names a class and one of its static fields; a wrong name fails the test with
        // an AssertionError rather than being skipped.
        String[][] fields = {
            {"com.priralio.smarttag.util.NetworkStater", "instance"},
            {"com.priralio.smarttag.control.DeviceControllClass", "instance"},
            {"com.priralio.smarttag.control.SaveVCardFormat", "instance"},
            {"com.priralio.smarttag.model.NFCMessageWorker", "instance"},
            {"com.priralio.smarttag.util.Utility", "mToast"},
        };
        try {
            for (String[] field : fields) {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                // The null target is accepted because the fields are static.
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Robolectric's player plays a data source only once it is told the media's length.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    private Tags() {
    }
}
