/*
 * Wraps NFC access for an activity in two roles chosen by the constructor. One instance registers
 * and unregisters foreground dispatch. Another holds a scanned tag together with the text found on
 * it. A static method writes an NDEF message to the tag carried by an intent. The dispatch methods
 * use the adapter, pending intent and filters that only the context constructor sets, and they
 * cast that context to Activity. Under Android's rules, enableForegroundDispatch is called while
 * the activity is in the foreground, and disableForegroundDispatch is called before it pauses.
 */
package com.priralio.smarttag.ui.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import java.io.IOException;

/* 
 * 태그 다루기
 */
public class NfcTag {
    private String discovered;
    private boolean isValid = false;
    private Tag tag;
    private IntentFilter[] mIntentFiltersArray = null;
    private String[][] mTechListArray = null;
    private NfcAdapter mAdapter = null;
    private PendingIntent mPendingIntent = null;
    private Context mContext = null;

    public NfcTag(Context context, IntentFilter pIntentFilter, String[][] pTechListArray) {
        mContext = context;
        mAdapter = NfcAdapter.getDefaultAdapter(mContext);
        // Relaunches the context's own class with SINGLE_TOP and CLEAR_TOP, so a scan is delivered
        // to the running instance instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, mContext.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
        // The single filter is wrapped in the array the adapter expects; the tech list is passed
        // through as given.
        mIntentFiltersArray = new IntentFilter[] {
            pIntentFilter
        };
        mTechListArray = pTechListArray;
    }

    /**
     * constructor
     * 
     * @param pmessage message
     * @param ptag Tag
     */
    public NfcTag(String pmessage, Tag ptag) {
        isValid = true;
        discovered = pmessage;
        tag = ptag;

        // A null tag makes the holder invalid, while its message is still kept.
        if( tag==null ) {
            isValid = false;
        }
    }

    public void enableForegroundDispatch() {
        mAdapter.enableForegroundDispatch((Activity) mContext, mPendingIntent, mIntentFiltersArray, mTechListArray);
    }

    public void disableForegroundDispatch() {
        mAdapter.disableForegroundDispatch((Activity) mContext);
    }

    /**
     * get Tag valid status
     * 
     * @return boolean, true=valid, false=invalid
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * get text
     * 
     * @return string
     */
    public String getDiscovered() {
        // Callers get an empty string rather than null.
        return discovered == null ? "" : discovered;
    }

    public Tag getTag() {
        return tag;
    }

    /**
     * return tag ID
     * 
     * @return byte[]
     */
    public byte[] getTagId() {
        // Empty arrays replace null when no tag is held.
        return tag == null ? new byte[] {} : tag.getId();
    }

    /**
     * return tag technology list
     * 
     * @return String[]
     */
    public String[] getTagTechList() {
        return tag == null ? new String[] {} : tag.getTechList();
    }

    /**
     * NFC Tag에 데이터를 쓴다.
     * 
     * @param intent
     * @param mMessage
     */
    public static boolean writeToNfcTag(Intent intent, NdefMessage mMessage) {
        Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Ndef is tried first; when the tag offers no Ndef, NdefFormatable is used and mode is
        // set, so format writes the message while formatting the tag.
        TagTechnology ndef = Ndef.get(tag);
        boolean mode = false;
        if (ndef == null) {
            mode = true;
            ndef = NdefFormatable.get(tag);
        }

        try {
            if (mode) {
                ndef.connect();
                ((android.nfc.tech.NdefFormatable) ndef).format(mMessage);
            }
            else {
                ndef.connect();
                ((Ndef) ndef).writeNdefMessage(mMessage);
            }
            return true;
        }
        catch (IOException e)
        {
            Log.e("", "ERROR : NfcTag::writeToNfcTag() IOException::" + e.getMessage());
            return false;
        }
        catch (FormatException e)
        {
            Log.e("", "ERROR : NfcTag::writeToNfcTag() FormatException::" + e.getMessage());
            return false;
        }
        catch (Exception e) {
            // If neither technology is offered, ndef is null and connect throws, so the method
            // still ends here and returns false.
            e.printStackTrace();
            Log.e("", "ERROR : NfcTag::writeToNfcTag() " + e.getMessage());
            return false;
        }
        finally {
            // Closed however the write ended, so a failed write does not keep the tag connected.
            try {
                if (ndef != null) ndef.close();
            } catch (IOException e) {
                Log.e("", "ERROR : NfcTag::writeToNfcTag() close IOException::" + e.getMessage());
            }
        }
    }
}
