/*
 * Shadows NfcAdapter, storing each foreground push offer as the shadow's push message.
 */
package com.priralio.smarttag.stubs;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The phone's Beam, for tests: the platform's enableForegroundNdefPush does nothing on SDK 35, so
 * this records the offered message where ShadowNfcAdapter keeps setNdefPushMessage's.
 */
@Implements(NfcAdapter.class)
public class BeamNfcAdapter extends ShadowNfcAdapter {

    @Implementation
    protected void enableForegroundNdefPush(Activity activity, NdefMessage message) {
        setNdefPushMessage(message, activity);
    }
}
