/*
 * Turns parallel lists of vCard property names and values into an ACTION_INSERT contacts intent,
 * which opens the contacts editor for the user to confirm. FN, TEL, ADR, EMAIL and ORG fill the
 * matching single Insert extras, and URL entries become website data rows. Names must match
 * exactly, and any other names are ignored.
 */
package com.priralio.smarttag.control;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class SaveVCardFormat {
	/**
	 * Shared instance. getInstance replaces its context on every call, so the intent starts from
	 * the latest caller.
	 */
	private static SaveVCardFormat instance = null;

	private Context context;

	public static SaveVCardFormat getInstance(Context context) {
		if (instance == null) {
			instance = new SaveVCardFormat(context);
		}
		instance.context = context;
		return instance;
	}

	public SaveVCardFormat(Context context) {
		this.context = context;
	}

	/**
	 * Names and values are paired by index, so the value list must be at least as long as the name
	 * list. For a repeated single field such as TEL, the last value wins because putString
	 * overwrites it.
	 */
	public void insertVCardInfo(ArrayList<String> vCardNameInfo, ArrayList<String> vCardValueInfo) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		Bundle bundle = new Bundle();
		ArrayList<ContentValues> data = new ArrayList<ContentValues>();

		for (int i = 0; i < vCardNameInfo.size(); i++) {
			if (vCardNameInfo.get(i).equals("FN")) {
				bundle.putString(ContactsContract.Intents.Insert.NAME, vCardValueInfo.get(i));
			} else if (vCardNameInfo.get(i).equals("TEL")) {
				bundle.putString(ContactsContract.Intents.Insert.PHONE, vCardValueInfo.get(i));
			} else if (vCardNameInfo.get(i).equals("ADR")) {
				bundle.putString(ContactsContract.Intents.Insert.POSTAL, vCardValueInfo.get(i));
			} else if (vCardNameInfo.get(i).equals("EMAIL")) {
				bundle.putString(ContactsContract.Intents.Insert.EMAIL, vCardValueInfo.get(i));
			} else if (vCardNameInfo.get(i).equals("ORG")) {
				bundle.putString(ContactsContract.Intents.Insert.COMPANY, vCardValueInfo.get(i));
			}else if (vCardNameInfo.get(i).equals("URL")) {
				// Website has no Insert extra, so each URL goes into the DATA list as its own
				// ContentValues row, and several URLs are all kept.
				ContentValues row = new ContentValues();
				row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				row.put(ContactsContract.CommonDataKinds.Website.URL, vCardValueInfo.get(i));
				data.add(row);
			}
		}

		intent.putExtras(bundle);
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
		context.startActivity(intent);
	}

}
