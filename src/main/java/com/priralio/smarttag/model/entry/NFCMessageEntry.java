/*
 * Field-name keys for NFC tag responses. The parser also uses these keys, alongside the header
 * keys inherited from EntryBase, in the plain maps that hold content items.
 */
package com.priralio.smarttag.model.entry;

public class NFCMessageEntry extends EntryBase {

	public static final String FIELD_TAG = "tag";
	public static final String FIELD_CHIP_ID = "chip_id";
	public static final String FIELD_CONTENT = "content";

	public static final String FIELD_TYPE = "type";

	public static final String FIELD_APP_DN_URL = "app_dn_url";
	public static final String FIELD_APP_PACKAGE_NAME = "app_package_name";
	public static final String FIELD_BODY = "body";

}
