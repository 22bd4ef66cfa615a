/*
 * Answers INfcTag calls through a dynamic proxy and keeps the written message in memory, so a
 * later ndefRead returns it.
 */
package com.priralio.smarttag.stubs;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for an NFC tag held to the phone, a device that can't be had here. Its Tag answers the
 * tag service calls that Ndef and NdefFormatable make on a phone, and it keeps the message written
 * to it so that a run can read it back. A blank tag offers only NdefFormatable until it is
 * formatted.
 */
public class WritableTag implements InvocationHandler {

    private static final int SUCCESS = 0;

    private final byte[] id;
    private boolean ndef;
    private NdefMessage message;

    public WritableTag(byte[] id, boolean formatted) {
        this.id = id;
        this.ndef = formatted;
    }

    /** The Tag of this tag, as a phone puts it in a tag intent's EXTRA_TAG. */
    public Tag tag() {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, this);
        Bundle extras = new Bundle();
        if (ndef) {
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 4096);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        }
        int technology = ndef ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE;
        Tag tag = new Tag(id, new int[] {technology}, new Bundle[] {extras}, 1, 0L, service);
        // Robolectric's connect() only flags the technology object as connected and never reaches
        // the tag, so the tag is handed over connected to its technology, as connect() leaves it.
        tag.setConnectedTechnology(technology);
        return tag;
    }

    /** What was last written to the tag, or null. */
    public NdefMessage getMessage() {
        return message;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "connect":
            case "reconnect":
            case "setTimeout":
                return SUCCESS;
            case "isTagUpToDate":
            case "isPresent":
            case "ndefIsWritable":
                // Always reports the tag as present and writable, whereas a real tag can leave the
                // field or be read-only.
                return true;
            case "isNdef":
                return ndef;
            case "formatNdef":
                ndef = true;
                return SUCCESS;
            case "ndefWrite":
                message = (NdefMessage) args[1];
                return SUCCESS;
            case "ndefRead":
                return message;
            case "resetTimeouts":
                return null;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "WritableTag";
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
