/*
 * Stores one response record as a string-keyed map of string values, and reads a missing key back
 * as an empty string rather than null. Parsers fill an entry through setValue, and callers read it
 * back with getValue or as formatted dates through TimeUtility. One entry can also be merged into
 * another, either wholesale or one key at a time.
 */
package com.priralio.smarttag.model.entry;

import android.text.format.Time;
import android.util.Log;

import com.priralio.smarttag.util.TimeUtility;

import java.util.HashMap;

public class EntryBase {

	private static final String TAG = EntryBase.class.getSimpleName();

	public static final String FIELD_HEAD_ID = "id";
	public static final String FIELD_HEAD_CODE = "code";
	public static final String FIELD_HEAD_MSG = "msg";
	public static final String FIELD_HEAD_EXPIREURL = "expire_url";
	public static final String FIELD_HEAD_P_VERSTION = "p_version";
	public static final String FIELD_HEAD_APP_VERSION = "app_version";
	public static final String FIELD_HEAD_RESPONSE = "response";
	public static final String FIELD_HEAD_PROTOCOL = "protocol";
	public static final String FIELD_HEAD_RESULT = "result";
	
	private static final String[] EMPTY_ARRAY = new String[] {};

	private HashMap<String, String> fields = new HashMap<String, String>();

	/**
	 * Never returns null: an absent key, a key stored with a null value, or a null map each give
	 * "".
	 */
	public String getValue(String key) {
		String result = null;

		if (fields == null) {
			Log.e(TAG, "fields is null, class : " + getClass().toString()
					+ ", key : " + key);
			result = "";
		} else {
			result = fields.get(key);
			if (result == null) {
				result = "";
			}
		}
		return result;
	}

	protected void removeKey(String key) {
		if (fields == null) {
			Log.e(TAG, "fields is null, class : " + getClass().toString()
					+ ", key : " + key);
		} else {
			fields.remove(key);
		}
	}

	/**
	 * Logs every key and value at info level before storing them. A repeated key replaces its
	 * earlier value.
	 */
	public void setValue(String key, String value) {
		if (fields == null) {
			Log.e(TAG, "fields is null, class : " + getClass().toString()
					+ ", key : " + key);
		} else {
			Log.i(TAG, key + " : " + value);
			fields.put(key, value);
		}
	}

	/**
	 * Passing the zero-length array makes toArray allocate a new String[] sized to the key set.
	 * Order follows HashMap iteration, not insertion.
	 */
	public String[] getKeys() {
		return fields.keySet().toArray(EMPTY_ARRAY);
	}

	/**
	 * Overwrites any key this entry already shares with the source and leaves its other keys as
	 * they are.
	 */
	protected void copyAllFieldsFrom(EntryBase entry) {
		String[] keys = entry.getKeys();
		for (String key : keys) {
			String value = entry.getValue(key);
			setValue(key, value);
		}
	}

	/**
	 * Copies only when this entry's value is empty and the source's value is not. A null source
	 * leaves this entry unchanged.
	 */
	public void copyFieldIfNullFrom(EntryBase Entry, String key) {
		String value = getValue(key);
		if (value == null || value.equals("")) {
			if (Entry != null) {
				value = Entry.getValue(key);
				if (value != null && !value.equals("")) {
					setValue(key, value);
				}
			}
		}
	}

	/**
	 * An empty field gives "". If TimeUtility.parse returns null, the raw stored string is
	 * returned unformatted. getDateYmdHms below follows the same steps.
	 */
	public String getDateYmd(String fieldName) {
		String result = getValue(fieldName);
		if (result == null || result.equals("")) {
			result = "";
		}
		else {
			Time time = TimeUtility.parse(result);
			if (time != null) {
				result = TimeUtility.getYmd(time);
			}
		}
		return result;
	}

	public String getDateYmdHms(String fieldName) {
		String result = getValue(fieldName);
		if (result == null || result.equals("")) {
			result = "";
		}
		else {
			Time time = TimeUtility.parse(result);
			if (time != null) {
				result = TimeUtility.getYmdHms(time);
			}
		}
		return result;
	}
}
