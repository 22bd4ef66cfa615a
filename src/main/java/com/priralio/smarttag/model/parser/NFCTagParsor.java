/*
 * Turns the NDEF messages carried by a tag intent into app data: the first record's type, a full
 * URI, vCard property lines, the title, URL and memo of an etc tag, or a JSON request for the tag
 * server. One shared instance holds the application context and two parallel lists of names and
 * values. Each list-producing parse first replaces both lists with new ones, fills them from the
 * records and hands them to the listener as one [names, values] pair. Only the first NDEF message
 * of the intent is read. Record types are compared through mimeTypeOf, which reduces well-known
 * text and URI records to "T" and "U".
 */
package com.priralio.smarttag.model.parser;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.core.NfcCommon;
import com.priralio.smarttag.ui.listener.IVCardParingListener;
import com.priralio.smarttag.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the NDEF messages of a tag intent: service tags, vCard tags, etc tags and URI tags.
 */
public class NFCTagParsor {

	/**
	 * The NFC Forum URI record prefixes. The index is the identifier code of the record.
	 */
	public static final String[] URI_PREFIXES = new String[] {
		"", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
		"ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://", "nfs://",
		"ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:", "pop:", "sip:",
		"sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://", "tcpobex://", "irdaobex://",
		"file://", "urn:epc:id:", "urn:epc:tag:", "urn:epc:pat:", "urn:epc:raw:", "urn:epc:",
		"urn:nfc:"
	};

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static NFCTagParsor instance = null;

	private Context mContext;

	/**
	 * Parallel lists: the name at index i belongs to the value at index i.
	 */
	private ArrayList<String> nameList;
	private ArrayList<String> valueList;

	public static NFCTagParsor getInstance(Context context) {
		if (instance == null) {
			instance = new NFCTagParsor();
		}
		// Rebinds the context on every call, always to the application context, so the shared
		// instance never keeps an Activity that was passed in.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	private NFCTagParsor() {
		defalutValue();
	}

	/**
	 * Clears what the last parse left.
	 */
	public void defalutValue() {
		// Makes new lists instead of clearing the old ones, so a pair already handed to a listener
		// by response is not emptied by the next parse.
		nameList = new ArrayList<String>();
		valueList = new ArrayList<String>();
	}

	/**
	 * Returns null both when the intent has no message and when the first message has no records,
	 * so callers test a single value.
	 */
	private NdefRecord[] getRecords(Intent intent) {
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages == null || messages.length == 0) {
			return null;
		}
		NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
		return records.length == 0 ? null : records;
	}

	/**
	 * The MIME type of the first record, "T" for a text record, "U" for a URI record; null when the
	 * intent holds no NDEF message.
	 */
	public String mimeTypeChecking(Intent intent) {
		NdefRecord[] records = getRecords(intent);
		if (records == null) {
			return null;
		}
		return mimeTypeOf(records[0]);
	}

	private static String readUri(NdefRecord record) {
		byte[] payload = record.getPayload();
		int prefix = payload[0] & 0xff;
		String uri = new String(payload, 1, payload.length - 1, UTF8);
		return (prefix < URI_PREFIXES.length ? URI_PREFIXES[prefix] : "") + uri;
	}

	private static String readText(NdefRecord record) {
		byte[] payload = record.getPayload();
		// In the status byte, bit 7 picks UTF-16 over UTF-8 and the low six bits give the language
		// code length; e.g. status 0x02 followed by "en" puts the text at offset 3 and runs it to
		// the end.
		int languageLength = payload[0] & 0x3f;
		Charset charset = Charset.forName((payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16");
		return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
	}

	/**
	 * The full URI of the first record, its prefix code expanded.
	 */
	public String parsingNDEFMessageUrl(Intent intent) {
		// Reads only the first record and treats it as a URI record, so its type should be the "U"
		// that mimeTypeChecking reports.
		return readUri(getRecords(intent)[0]);
	}

	/**
	 * Hands the lines of the vCard record to the listener as [property names, values].
	 */
	public void parsingVCardInfo(Intent intent, IVCardParingListener listener) {
		// Resets the lists so that names from a previous tag never appear in this result.
		defalutValue();
		for (NdefRecord record : getRecords(intent)) {
			if (!mimeTypeOf(record).equalsIgnoreCase(NfcCommon.MIME_VCARD)) {
				continue;
			}
			byte[] payload = record.getPayload();
			// A leading 0xFE or 0xFF byte is taken as a UTF-16 byte order mark, which is how the
			// UTF-16 form of makeMyCardTextRecord begins; the UTF-16 decoder then reads the mark
			// to pick the byte order.
			boolean utf16 = payload.length > 1 && ((payload[0] & 0xff) == 0xfe || (payload[0] & 0xff) == 0xff);
			String vCard = new String(payload, Charset.forName(utf16 ? "UTF-16" : "UTF-8"));
			for (String line : vCard.split("\r?\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				// The property name is the text before the first colon, with any ;parameters
				// dropped, upper-cased; e.g. "tel;TYPE=CELL:010" gives TEL and 010, and a value
				// with further colons keeps them.
				String name = line.substring(0, colon).split(";")[0].trim().toUpperCase();
				if (name.equals("BEGIN") || name.equals("END") || name.equals("VERSION")) {
					continue;
				}
				nameList.add(name);
				valueList.add(line.substring(colon + 1).trim());
			}
			// Stops after the first vCard record, so any further vCard records on the tag are
			// ignored.
			break;
		}
		// The listener is called even when no vCard record was found, and then gets two empty
		// lists.
		response(listener);
	}

	/**
	 * Hands an etc tag (title text, URL, memo text, each optional, in that order) to the listener
	 * as TITLE, URL and MEMO with their values.
	 */
	public void parsingNdefMessageEtcTagInfo(Intent intent, IVCardParingListener listener) {
		defalutValue();
		NdefRecord[] records = getRecords(intent);
		for (int i = 0; i < records.length; i++) {
			String type = mimeTypeOf(records[i]);
			if (type.equals("T")) {
				// Position decides the label: a text record in first place is the title and any
				// later text record is a memo. E.g. records [T, U, T] give TITLE, URL, MEMO, and
				// [U, T] gives URL, MEMO. Records of other types are skipped.
				nameList.add(i == 0 ? "TITLE" : "MEMO");
				valueList.add(readText(records[i]));
			} else if (type.equals("U")) {
				nameList.add("URL");
				valueList.add(readUri(records[i]));
			}
		}
		response(listener);
	}

	private String mimeTypeOf(NdefRecord record) {
		if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN) {
			if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
				return "T";
			} else if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
				return "U";
			}
		}
		// Other TNFs and other well-known types fall through to their raw type bytes; e.g. a MIME
		// record yields "text/x-vcard".
		return new String(record.getType(), UTF8);
	}

	private void response(IVCardParingListener listener) {
		ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		data.add(nameList);
		data.add(valueList);
		listener.responseVCardParingData(data);
	}

	/**
	 * The JSON request for the tag server, made from the request_tdd_header template with the tag's
	 * record payload and id and the phone's facts.
	 */
	public String parsingNDEFMessageTagInfo(Intent intent) {
		try {
			// The resource template must contain nfc.request.protocol objects; if a key is
			// missing, a JSONException is raised and the method returns null.
			JSONObject request = new JSONObject(mContext.getString(R.string.request_tdd_header));
			JSONObject nfc = request.getJSONObject("nfc");
			nfc.put("app_version", Utility.getVersionName());
			JSONObject protocol = nfc.getJSONObject("request").getJSONObject("protocol");

			JSONObject tag = new JSONObject();
			Tag nfcTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// A missing Tag extra gives an empty chip_uid instead of a failure.
			tag.put("chip_uid", nfcTag == null ? "" : toHex(nfcTag.getId()));
			// The whole payload of the first record, decoded as UTF-8, is sent as the tag code.
			tag.put("code", new String(getRecords(intent)[0].getPayload(), UTF8));
			protocol.put("tag", tag);

			JSONObject phone = new JSONObject();
			phone.put("operator", Utility.operatorChecked());
			phone.put("os_version", Utility.getOSVersion());
			phone.put("model", Utility.getModelName());
			phone.put("time", Utility.getTime());
			protocol.put("phone", phone);
			return request.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// %02X on a Byte prints its unsigned value; e.g. the id {0x04, 0xA1} becomes "04A1".
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
