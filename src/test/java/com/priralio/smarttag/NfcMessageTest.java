/*
 * Checks NFCTagParsor against NDEF messages built in memory. Each message is placed in an
 * NDEF-discovered intent, classified with mimeTypeChecking, and then parsed through either the
 * vCard callback or the etc callback. The callback output is gathered into two parallel lists:
 * field keys first, values second. The etc messages come from Utility.setNfcWriteItems and the
 * vCard record from NfcCommon.makeMyCardTextRecord, so a message made by the write helpers must
 * read back with the same fields.
 */
package com.priralio.smarttag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import org.robolectric.RuntimeEnvironment;

import com.priralio.smarttag.model.parser.NFCTagParsor;
import com.priralio.smarttag.ui.core.NfcCommon;
import com.priralio.smarttag.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NfcMessageTest {

    /**
     * Puts the message as the only entry of EXTRA_NDEF_MESSAGES on an ACTION_NDEF_DISCOVERED
     * intent, which is the form the parser reads messages from.
     */
    static Intent tagIntent(NdefMessage message) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        return intent;
    }

    /**
     * The result list is returned straight after the parser call, so the assertions depend on the
     * callback having already run. An empty list means nothing was delivered before return.
     */
    static List<List<String>> parse(NdefMessage message, boolean vCard) {
        List<List<String>> result = new ArrayList<>();
        NFCTagParsor parsor = NFCTagParsor.getInstance(RuntimeEnvironment.getApplication());
        if (vCard) {
            parsor.parsingVCardInfo(tagIntent(message), data -> result.addAll(data));
        } else {
            parsor.parsingNdefMessageEtcTagInfo(tagIntent(message), data -> result.addAll(data));
        }
        return result;
    }

    /**
     * A null field gets its *Inputbl flag set to false, and the second test shows that such a
     * field drops both its key and its value from the parsed lists.
     */
    static NdefMessage etcTag(String title, String url, String memo) {
        HashMap<String, String> values = new HashMap<>();
        values.put("title", title);
        values.put("url", url);
        values.put("memo", memo);
        HashMap<String, Boolean> flags = new HashMap<>();
        flags.put("titleInputbl", title != null);
        flags.put("urlInputbl", url != null);
        flags.put("memoInputbl", memo != null);
        return Utility.setNfcWriteItems(values, flags);
    }

    @Test
    public void etcTagComesBackWithItsFields() {
        NdefMessage message = etcTag("Cafe", "http://www.example.com/menu", "Open 9 to 6");
        // The etc message is classed as "T", which is what routes it to
        // parsingNdefMessageEtcTagInfo rather than the vCard parser.
        assertEquals("T", NFCTagParsor.getInstance(RuntimeEnvironment.getApplication())
                .mimeTypeChecking(tagIntent(message)));
        // Keys come back upper-cased in the order title, url, memo, and each value sits at the
        // same index as its key.
        assertEquals(Arrays.asList(Arrays.asList("TITLE", "URL", "MEMO"),
                Arrays.asList("Cafe", "http://www.example.com/menu", "Open 9 to 6")), parse(message, false));
    }

    @Test
    public void missingRecordsAreMissingFromTheLists() {
        // A missing field is absent from the lists, not present as an empty entry, so both lists
        // shrink together and stay aligned; a tel: value is passed through unchanged as the URL.
        assertEquals(Arrays.asList(Arrays.asList("URL", "MEMO"), Arrays.asList("tel:0101234", "note")),
                parse(etcTag(null, "tel:0101234", "note"), false));
        assertEquals(Arrays.asList(Arrays.asList("TITLE", "MEMO"), Arrays.asList("Home", "note")),
                parse(etcTag("Home", null, "note"), false));
    }

    @Test
    public void myCardComesBackOnTheVCardPath() {
        // A vCard 2.1 text with CRLF line ends whose property names carry parameters such as
        // CHARSET, ENCODING and TYPE.
        String vCard = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Kim\r\n"
                + "TEL;TYPE=CELL,VOICE:01012345678\r\nEMAIL;TYPE=WORK,INTERNET:kim@example.com\r\n"
                + "ADR;TYPE=HOME:Seoul 1\r\nORG:Acme\r\nURL:http://example.com\r\nEND:VCARD\r\n";
        NdefMessage message = new NdefMessage(NfcCommon.makeMyCardTextRecord(vCard, Locale.KOREA, true));
        assertEquals("text/x-vcard", NFCTagParsor.getInstance(RuntimeEnvironment.getApplication())
                .mimeTypeChecking(tagIntent(message)));
        // Parameters are stripped from each property name, and BEGIN, VERSION and END are not
        // listed, so six fields remain in the order they appear in the card.
        assertEquals(Arrays.asList(Arrays.asList("FN", "TEL", "EMAIL", "ADR", "ORG", "URL"),
                Arrays.asList("Kim", "01012345678", "kim@example.com", "Seoul 1", "Acme", "http://example.com")),
                parse(message, true));
    }

    @Test
    public void uriRecordExpandsItsPrefixAndNoMessageGivesNoType() {
        // The payload's leading byte is an NDEF URI prefix code, so the parsed address is longer
        // than the stored text.
        NdefMessage message = new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI,
                new byte[0], new byte[] {0x02, 'a', '.', 'k', 'r'}));
        NFCTagParsor parsor = NFCTagParsor.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("U", parsor.mimeTypeChecking(tagIntent(message)));
        // The prefix byte has to be expanded before the stored "a.kr" is appended, which gives the
        // full https address expected here.
        assertEquals("https://www.a.kr", parsor.parsingNDEFMessageUrl(tagIntent(message)));
        // An intent carrying no NDEF messages yields null rather than a type.
        assertNull(parsor.mimeTypeChecking(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)));
    }
}
