/*
 * Serves contact queries from a static list that lasts across tests.
 */
package com.priralio.smarttag.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts, which are the host's and can't be had here. It answers the
 * queries that the contact share makes (the picked contact, its phone numbers and e-mails) from the
 * contacts that a run adds. Register it for ContactsContract.AUTHORITY.
 */
public class ContactsStub extends ContentProvider {

    /** Each contact as {name, phone, e-mail}; its id is its position plus one. */
    private static final List<String[]> CONTACTS = new ArrayList<String[]>();

    /** Adds a contact (phone or e-mail may be null) and returns its URI, as the contact picker does. */
    public static Uri add(String name, String phone, String email) {
        CONTACTS.add(new String[] {name, phone, email});
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(CONTACTS.size()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selectionArgs and sortOrder are ignored and these fixed columns are always
        // returned, unlike the platform provider, which honours the projection.
        if (uri.getPathSegments().get(0).equals("contacts")) {
            int id = Integer.parseInt(uri.getLastPathSegment());
            String[] contact = CONTACTS.get(id - 1);
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(new Object[] {id, contact[0], contact[1] == null ? "0" : "1"});
            return cursor;
        }
        // data/phones or data/emails, selected by "contact_id = <id>"
        int id = Integer.parseInt(selection.substring(selection.indexOf('=') + 1).trim());
        String value = CONTACTS.get(id - 1)[uri.getLastPathSegment().equals("phones") ? 1 : 2];
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1});
        if (value != null) {
            cursor.addRow(new Object[] {id, value});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the platform contacts provider reports MIME types for
        // contact and data URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
