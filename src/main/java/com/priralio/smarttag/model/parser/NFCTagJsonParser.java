/*
 * Reads a UTF-8 JSON response from the stream and turns it into header entries plus an ordered
 * list of content items. parsingJsonData does all the work once the constructor has stored the
 * stream: it fills headerInfo and, for tag replies, contentEntry, and it returns false on any
 * exception. The shape of the "nfc" object is chosen by counting its keys, and the same check is
 * then applied to the nested protocol object. Content items go into three buckets, which are
 * joined so that type 41 items come first, split type 46 device items next, and everything else
 * last.
 */
package com.priralio.smarttag.model.parser;

import android.util.Log;

import com.priralio.smarttag.model.entry.EntryBase;
import com.priralio.smarttag.model.entry.NFCMessageEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NFCTagJsonParser {

	private final String TAG = NFCTagJsonParser.class.getSimpleName();

	private InputStream stream;
	private JSONObject jObject;
	/**
	 * Each successful parse of a known shape appends one header entry. The list is never cleared,
	 * so repeated calls accumulate entries.
	 */
	public ArrayList<NFCMessageEntry> headerInfo = new ArrayList<NFCMessageEntry>();
	/**
	 * Stays null until a reply with a tag block is parsed. It is then replaced by a fresh list on
	 * each such parse.
	 */
	public ArrayList<HashMap<String, String>> contentEntry;
	private NFCMessageEntry headerEntry;
	/**
	 * Holds type 41 items here and split type 46 items in tempDeviceEntry below. Both buckets are
	 * cleared at the start of each content pass and merged into the front of contentEntry at the
	 * end.
	 */
	private ArrayList<HashMap<String, String>> tempEntry = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> tempDeviceEntry = new ArrayList<HashMap<String, String>>();

	public NFCTagJsonParser(InputStream stream) {
		this.stream = stream;
	}

	/**
	 * Returns true even when the key counts match no branch, for example an "nfc" object with two
	 * keys. In that case nothing is added to headerInfo.
	 */
	public boolean parsingJsonData() {

		// From here on, any failure is caught below and the method returns false. That includes a
		// null string from the stream reader and a missing key passed to getString or
		// getJSONObject.
		String jsonString = convertStreamToString(stream);

		try {
			jObject = new JSONObject(jsonString);
			JSONObject nfcOBj = jObject.getJSONObject("nfc");
			// The number of keys decides the reply shape. One key means an error reply holding
			// only "response". Three keys mean p_version, app_version and "response" with a
			// protocol block.
			int tempJsonSize = nfcOBj.length();
			Log.v(TAG, "JSON size : " + tempJsonSize);
			JSONObject okResponseObject;
			JSONObject okProtocolObject;
			JSONObject errorResponse;
			JSONObject errorResultObject;
			JSONObject resultObject;

			// The error shape reads code, msg and expire_url from nfc.response.result and stores
			// them as the only header entry.
			if (tempJsonSize == 1) {
				headerEntry = new NFCMessageEntry();
				errorResponse = nfcOBj.getJSONObject("response");
				errorResultObject = errorResponse.getJSONObject("result");

				headerEntry.setValue(EntryBase.FIELD_HEAD_CODE,
						errorResultObject.getString(EntryBase.FIELD_HEAD_CODE));
				headerEntry.setValue(EntryBase.FIELD_HEAD_MSG,
						errorResultObject.getString(EntryBase.FIELD_HEAD_MSG));
				headerEntry.setValue(EntryBase.FIELD_HEAD_EXPIREURL,
						errorResultObject.getString(EntryBase.FIELD_HEAD_EXPIREURL));
				headerInfo.add(headerEntry);

				Log.v(TAG, "JSON Error " + EntryBase.FIELD_HEAD_CODE + " : "
						+ errorResultObject.getString(EntryBase.FIELD_HEAD_CODE));
				Log.v(TAG, "JSON Error " + EntryBase.FIELD_HEAD_MSG + " : "
						+ errorResultObject.getString(EntryBase.FIELD_HEAD_MSG));
				Log.v(TAG, "JSON Error " + EntryBase.FIELD_HEAD_EXPIREURL
						+ " : " + errorResultObject.getString(EntryBase.FIELD_HEAD_EXPIREURL));

			} else if (tempJsonSize == 3) {

				headerEntry = new NFCMessageEntry();
				// Header Information
				// p_version, app_version, expire_url, msg, code
				Log.v(TAG, "JSON OK " + EntryBase.FIELD_HEAD_P_VERSTION
						+ " : " + nfcOBj.getString(EntryBase.FIELD_HEAD_P_VERSTION));
				Log.v(TAG,
						"JSON OK " + EntryBase.FIELD_HEAD_APP_VERSION + " : "
								+ nfcOBj.getString(EntryBase.FIELD_HEAD_APP_VERSION));
				headerEntry.setValue(EntryBase.FIELD_HEAD_P_VERSTION,
						nfcOBj.getString(EntryBase.FIELD_HEAD_P_VERSTION));
				headerEntry.setValue(EntryBase.FIELD_HEAD_APP_VERSION,
						nfcOBj.getString(EntryBase.FIELD_HEAD_APP_VERSION));

				// The versions are stored on the header first. The protocol block inside
				// "response" then decides which of the two success layouts follows.
				okResponseObject = nfcOBj.getJSONObject(EntryBase.FIELD_HEAD_RESPONSE);
				okProtocolObject = okResponseObject.getJSONObject(EntryBase.FIELD_HEAD_PROTOCOL);
				// Two protocol keys mean id plus result, so only header fields are read. Three
				// keys mean id, result and a tag object carrying content.
				int size = okProtocolObject.length();
				Log.v(TAG, "JSON OK okProtocolObject Size : " + size);
				if (size == 2) {
					// id : UPR->2
					// code msg expire_url
					resultObject = okProtocolObject.getJSONObject(EntryBase.FIELD_HEAD_RESULT);
					headerEntry.setValue(EntryBase.FIELD_HEAD_CODE,
							resultObject.getString(EntryBase.FIELD_HEAD_CODE));
					headerEntry.setValue(EntryBase.FIELD_HEAD_MSG,
							resultObject.getString(EntryBase.FIELD_HEAD_MSG));
					headerEntry.setValue(EntryBase.FIELD_HEAD_EXPIREURL,
							resultObject.getString(EntryBase.FIELD_HEAD_EXPIREURL));

					Log.v(TAG, "JSON OK UPR " + EntryBase.FIELD_HEAD_ID + " : "
							+ okProtocolObject.getString(EntryBase.FIELD_HEAD_ID));
					Log.v(TAG, "JSON OK UPR " + EntryBase.FIELD_HEAD_CODE
							+ " : "
							+ resultObject.getString(EntryBase.FIELD_HEAD_CODE));
					Log.v(TAG, "JSON OK UPR " + EntryBase.FIELD_HEAD_MSG + " : "
							+ resultObject.getString(EntryBase.FIELD_HEAD_MSG));
					Log.v(TAG, "JSON OK UPR " + EntryBase.FIELD_HEAD_EXPIREURL
							+ " : "
							+ resultObject.getString(EntryBase.FIELD_HEAD_EXPIREURL));

					headerInfo.add(headerEntry);

				} else if (size == 3) {
					// id : TDD->3
					// code msg expire_url
					resultObject = okProtocolObject.getJSONObject(EntryBase.FIELD_HEAD_RESULT);
					JSONObject tagObect = okProtocolObject
							.getJSONObject(NFCMessageEntry.FIELD_TAG);

					headerEntry.setValue(EntryBase.FIELD_HEAD_CODE,
							resultObject.getString(EntryBase.FIELD_HEAD_CODE));
					headerEntry.setValue(EntryBase.FIELD_HEAD_MSG,
							resultObject.getString(EntryBase.FIELD_HEAD_MSG));
					headerEntry.setValue(EntryBase.FIELD_HEAD_EXPIREURL,
							resultObject.getString(EntryBase.FIELD_HEAD_EXPIREURL));

					Log.v(TAG, "JSON OK TDD " + EntryBase.FIELD_HEAD_ID + " : "
							+ okProtocolObject.getString(EntryBase.FIELD_HEAD_ID));
					Log.v(TAG, "JSON OK TDD " + EntryBase.FIELD_HEAD_CODE
							+ " : "
							+ resultObject.getString(EntryBase.FIELD_HEAD_CODE));
					Log.v(TAG, "JSON OK TDD " + EntryBase.FIELD_HEAD_MSG + " : "
							+ resultObject.getString(EntryBase.FIELD_HEAD_MSG));
					Log.v(TAG, "JSON OK TDD " + EntryBase.FIELD_HEAD_EXPIREURL
							+ " : "
							+ resultObject.getString(EntryBase.FIELD_HEAD_EXPIREURL));
					Log.v(TAG, "JSON OK TDD chip_uid : "
							+ tagObect.getString("chip_uid"));

					// The "content" array inside the tag object holds the items that are split
					// into the type 41, type 46 and other buckets.
					JSONArray contentArray = tagObect.getJSONArray(NFCMessageEntry.FIELD_CONTENT);
					tempEntry.clear();
					contentEntry = new ArrayList<HashMap<String, String>>();
					tempDeviceEntry.clear();
					for (int i = 0; i < contentArray.length(); i++) {
						HashMap<String, String> contenctBody = new HashMap<String, String>();
						JSONObject temp = contentArray.getJSONObject(i);
						// An item with two keys is read as type and body only. Any other item must
						// have type, app_dn_url, app_package_name and body, and a missing one
						// throws, which fails the whole parse.
						if (temp.length() == 2) {
							// Type and Body

							contenctBody.put(NFCMessageEntry.FIELD_TYPE,
									contentArray.getJSONObject(i).getString(
											NFCMessageEntry.FIELD_TYPE));
							contenctBody.put(NFCMessageEntry.FIELD_BODY,
									contentArray.getJSONObject(i).getString(
											NFCMessageEntry.FIELD_BODY));

							Log.v("", "JSON Content "
									+ NFCMessageEntry.FIELD_TYPE
									+ " : "
									+ contentArray.getJSONObject(i).getString(
											NFCMessageEntry.FIELD_TYPE));
							Log.v("", "JSON Content "
									+ NFCMessageEntry.FIELD_BODY
									+ " : "
									+ contentArray.getJSONObject(i).getString(
											NFCMessageEntry.FIELD_BODY));

						} else {
							// Type AppDnUrl AppPackageName body
							contenctBody.put(NFCMessageEntry.FIELD_TYPE,
									contentArray.getJSONObject(i).getString(NFCMessageEntry.FIELD_TYPE));
							contenctBody.put(NFCMessageEntry.FIELD_APP_DN_URL, contentArray.getJSONObject(i).getString(NFCMessageEntry.FIELD_APP_DN_URL));
							contenctBody.put(NFCMessageEntry.FIELD_APP_PACKAGE_NAME, contentArray.getJSONObject(i).getString(NFCMessageEntry.FIELD_APP_PACKAGE_NAME));
							contenctBody.put(NFCMessageEntry.FIELD_BODY, contentArray.getJSONObject(i).getString(NFCMessageEntry.FIELD_BODY));

							Log.v("", "JSON Content "
									+ NFCMessageEntry.FIELD_TYPE
									+ " : "
									+ contentArray.getJSONObject(i).getString(
											NFCMessageEntry.FIELD_TYPE));
							Log.v("", "JSON Content "
									+ NFCMessageEntry.FIELD_APP_DN_URL
									+ " : "
									+ contentArray.getJSONObject(i).getString(
											NFCMessageEntry.FIELD_APP_DN_URL));
							Log.v("",
									"JSON Content "
											+ NFCMessageEntry.FIELD_APP_PACKAGE_NAME
											+ " : "
											+ contentArray
													.getJSONObject(i)
													.getString(
															NFCMessageEntry.FIELD_APP_PACKAGE_NAME));
							Log.v("", "JSON Content "
									+ NFCMessageEntry.FIELD_BODY
									+ " : "
									+ contentArray.getJSONObject(i).getString(
											NFCMessageEntry.FIELD_BODY));

						}

						// Type, 41, append contents[] first
						if (contentArray.getJSONObject(i)
								.getString(NFCMessageEntry.FIELD_TYPE)
								.equals("41")) {
							// The whole item map goes into the bucket that is later placed at the
							// very front of contentEntry.
							tempEntry.add(contenctBody);
						}
						// Type, 46, Device List
						else if (contentArray.getJSONObject(i)
								.getString(NFCMessageEntry.FIELD_TYPE)
								.equals("46")
								&& contentArray.getJSONObject(i)
										.getString(NFCMessageEntry.FIELD_BODY)
										.contains(":")) {

							// One item is expanded into several entries of type 46, and the
							// combined item itself is not kept. For example, the body "tv : light"
							// becomes two items with bodies "tv" and "light". A type 46 body with
							// no colon skips this branch and is stored like any other item.
							String[] actionList = contentArray
									.getJSONObject(i)
									.getString(NFCMessageEntry.FIELD_BODY)
									.split(":");

							Log.v("", "46 :: length : " + actionList.length);
							for (int j = 0; j < actionList.length; j++) {
								HashMap<String, String> tempBody = new HashMap<String, String>();
								Log.v("",
										"46 :: contain \":\""
												+ actionList[j].trim());
								tempBody.put(NFCMessageEntry.FIELD_TYPE, "46");
								tempBody.put(NFCMessageEntry.FIELD_BODY,
										actionList[j].trim());
								Log.v("", "JSON Content "
										+ NFCMessageEntry.FIELD_TYPE
										+ " : "
										+ "46"
										);
								Log.v("", "JSON Content "
										+ NFCMessageEntry.FIELD_BODY
										+ " : "
										+ actionList[j].trim()
										);
								
								tempDeviceEntry.add(tempBody);
							}
						}
						// else append contents[] last
						else {
							// Items that are neither type 41 nor splittable type 46 keep their
							// array order at the back of the list.
							contentEntry.add(contenctBody);
						}
					}

					// Device entries go before the rest, type 41 entries before everything
					if(tempDeviceEntry != null && tempDeviceEntry.size() > 0)
						contentEntry.addAll(0, tempDeviceEntry);

					// Device items are inserted at index 0 first, then type 41 items are inserted
					// at index 0 in front of them. For example, content [A(type 10), B(41), C(46,
					// "x:y")] ends as [B, x, y, A].
					if(tempEntry !=null && tempEntry.size() > 0)
						contentEntry.addAll(0, tempEntry);

					headerEntry.setValue(EntryBase.FIELD_HEAD_CODE,
							resultObject.getString(EntryBase.FIELD_HEAD_CODE));
					headerEntry.setValue(EntryBase.FIELD_HEAD_MSG,
							resultObject.getString(EntryBase.FIELD_HEAD_MSG));
					headerEntry.setValue(EntryBase.FIELD_HEAD_EXPIREURL, resultObject.getString(EntryBase.FIELD_HEAD_EXPIREURL));
					// The header is added only after all content has been read. If a content item
					// throws, headerInfo gets no entry for this reply, but contentEntry keeps the
					// items added before the failure.
					headerInfo.add(headerEntry);
				}
			}

			return true;

		} catch (Exception e) {

			Log.v("", "JSON EXCEPTIOIN : " + e);
			return false;
		}
	}

	/**
	 * Decodes the stream as UTF-8 in chunks of 1024 chars until read returns -1. It returns null
	 * for a null stream, or when decoding setup or reading fails after the stack trace is printed.
	 */
	public String convertStreamToString(InputStream is) {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				return writer.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
