/*
 * Helpers for the tag screens: one describes the technologies of a tag intent, the other builds
 * the MIME record of a my card, which NFCTagParsor.parsingVCardInfo reads back.
 */
package com.priralio.smarttag.ui.core;

import android.content.Intent;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * NFC helpers shared by the screens that read and write tags.
 */
public class NfcCommon {

	public static final String MIME_VCARD = "text/x-vcard";

	/**
	 * The technologies of the intent's tag, e.g. "NDEF:NDEFFORMATABLE"; null when the intent holds
	 * no tag.
	 */
	public static String checkTagType(Intent intent) {
		Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			return null;
		}
		StringBuilder tagType = new StringBuilder();
		for (String tech : tag.getTechList()) {
			if (tagType.length() > 0) {
				tagType.append(':');
			}
			// Keeps the text after the last dot, so a class name such as android.nfc.tech.Ndef
			// becomes NDEF; the names are joined by ':' in tech list order.
			tagType.append(tech.substring(tech.lastIndexOf('.') + 1).toUpperCase(Locale.US));
		}
		return tagType.toString();
	}

	/**
	 * The text/x-vcard record of a my card. The vCard text is UTF-8, or UTF-16 with its byte order
	 * mark.
	 */
	public static NdefRecord makeMyCardTextRecord(String vCard, Locale locale, boolean encodeInUtf8) {
		// Java's UTF-16 encoder writes a big-endian byte order mark first, which is the leading
		// 0xFE that the vCard parser checks for.
		Charset charset = Charset.forName(encodeInUtf8 ? "UTF-8" : "UTF-16");
		return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, MIME_VCARD.getBytes(Charset.forName("US-ASCII")),
				new byte[0], vCard.getBytes(charset));
	}
}
