/*
 * Holds one lookup table between the name strings a parser meets and small integer ids that code
 * can switch on. Each name has a String constant and a matching int constant, and the elements
 * array lists the String constants so that every name's array position equals its id. Ids run 0 to
 * 86 with no gaps, so the array has 87 entries. Lookup from id to name is a direct index; lookup
 * from name to id means scanning the array for an equal string and using the index found. Nothing
 * here holds mutable state beyond the array itself.
 */
package com.priralio.smarttag.model.parser.tags;

/**
 * Only static constants are declared, so callers read them through the class name and never need
 * an instance.
 */
public class XmlTags {
	/**
	 * The name strings are grouped by blank lines, and each group lines up with a run of
	 * consecutive ids further down. Keep a new name's group position in step with its id so the
	 * two halves stay easy to compare.
	 */
	public static final String FIELD_NAME_HEAD = "head";
	public static final String FIELD_NAME_REASONCODE = "reasoncode";
	public static final String FIELD_NAME_REASONMSG = "reasonmsg";
	public static final String FIELD_NAME_ROWCOUNT = "rowcount";
	public static final String FIELD_NAME_FROMINDEX = "fromindex";
	public static final String FIELD_NAME_ROWSPERPAGE = "rowsperpage";
	public static final String FIELD_NAME_HASNEXT = "hasnext";
	
	/**
	 * All 87 name strings are distinct, including near pairs such as item and itemapp, so a scan
	 * of elements for one name stops at a single index.
	 */
	public static final String FIELD_NAME_ITEMAPP = "itemapp";
	public static final String FIELD_NAME_ITEM = "item";
	public static final String FIELD_NAME_MEDIAID = "mediaid";
	public static final String FIELD_NAME_MEDIA_NAME = "media_name";
	public static final String FIELD_NAME_LOGO_IMAGE = "logo_image";
	public static final String FIELD_NAME_CONTENTCODE = "contentcode";
	public static final String FIELD_NAME_CONTENTID = "contentid";
	public static final String FIELD_NAME_CALL_PROGRAM_TYPE= "call_program_type";
	public static final String FIELD_NAME_DISPLAY_TYPE= "display_type";
	public static final String FIELD_NAME_SMALL_MEDIA_LOGO = "small_media_logo";
	public static final String FIELD_NAME_THUMBNAIL = "thumbnail";
	public static final String FIELD_NAME_TITLE= "title";
	public static final String FIELD_NAME_SUBMENU= "submenu";
	public static final String FIELD_NAME_SUBMENU_NAME= "submenu_name";
	public static final String FIELD_NAME_EXSUBMENU_NAME= "exsubmenu_name";
	
	/**
	 * Group of names whose ids are 22 to 29; contents here and content further down are separate
	 * entries with different ids.
	 */
	public static final String FIELD_NAME_AIRDATE= "airdate";
	public static final String FIELD_NAME_PLAYTIME= "playtime";
	public static final String FIELD_NAME_PROGRAM= "program";
	public static final String FIELD_NAME_NUM= "num";
	public static final String FIELD_NAME_CONTENTS= "contents";
	public static final String FIELD_NAME_SINGER= "singer";
	public static final String FIELD_NAME_SCORE= "score";
	public static final String FIELD_NAME_LINK= "link";
	
	/**
	 * Names in this group take ids 30 to 37, with description at 36, while description1 and
	 * description2 are separate names at 42 and 48.
	 */
	public static final String FIELD_NAME_REG_DATE= "reg_date";
	public static final String FIELD_NAME_SUBSCRIBE= "subscribe";
	public static final String FIELD_NAME_RSSAPP= "rssapp";
	public static final String FIELD_NAME_RSSLIST= "rsslist";
	public static final String FIELD_NAME_RSSID= "rssid";
	public static final String FIELD_NAME_RSSTITLE= "rsstitle";
	public static final String FIELD_NAME_DESCRIPTION= "description";
	public static final String FIELD_NAME_RSSLINK= "rsslink";
	
	/**
	 * Ids 38 to 46 belong to this group; the constant CATEGORY_ID holds the value categoryid with
	 * no underscore, so match on the value, not the constant's spelling.
	 */
	public static final String FIELD_NAME_MEDIA= "media";
	public static final String FIELD_NAME_MEDIAAPP= "mediaapp";
	public static final String FIELD_NAME_MEDIAINFO= "mediainfo";
	public static final String FIELD_NAME_RECOM_YN= "recom_yn";
	public static final String FIELD_NAME_DESCRIPTION1= "description1";
	public static final String FIELD_NAME_CATEGORYAPP= "categoryapp";
	public static final String FIELD_NAME_CATEGORYINFO = "categoryinfo";
	public static final String FIELD_NAME_CATEGORY_NAME= "category_name";
	public static final String FIELD_NAME_CATEGORY_ID= "categoryid";
	
	/**
	 * Names in this group take ids 47 to 55; the three desc_image names differ only by their final
	 * digit and get the consecutive ids 49, 50 and 51.
	 */
	public static final String FIELD_NAME_MEDIADETAIL= "mediadetail";
	public static final String FIELD_NAME_DESCRIPTION2= "description2";
	public static final String FIELD_NAME_DESC_IMAGE1= "desc_image1";
	public static final String FIELD_NAME_DESC_IMAGE2= "desc_image2";
	public static final String FIELD_NAME_DESC_IMAGE3= "desc_image3";
	public static final String FIELD_NAME_BOOKMARK= "bookmark";
	public static final String FIELD_NAME_MENUAPP= "menuapp";
	public static final String FIELD_NAME_MENU= "menu";
	public static final String FIELD_NAME_ORDER_BY= "order_by";
	
	/**
	 * Names in this group take ids 56 to 65.
	 */
	public static final String FIELD_NAME_ISSUELIST= "issuelist";
	public static final String FIELD_NAME_ISSUEAPP= "issueapp";
	public static final String FIELD_NAME_ISSUEINFO= "issueinfo";
	public static final String FIELD_NAME_ISSUEKEY_WORD= "issuekey_word";
	public static final String FIELD_NAME_UPDATE_DATE= "update_date";
	public static final String FIELD_NAME_SEARCHLIST= "searchlist";
	public static final String FIELD_NAME_SUBTAB= "subtab";
	public static final String FIELD_NAME_SEARCH_LOGO_IMAGE= "search_logo_image";
	public static final String FIELD_NAME_SEARCHURL= "searchurl";
	public static final String FIELD_NAME_SEARCHYN= "searchyn";
	
	/**
	 * Names in this group take ids 66 to 69, followed by the final group, which runs from 70 to
	 * 86.
	 */
	public static final String FIELD_NAME_SUBTABAPP= "subtabapp";
	public static final String FIELD_NAME_SUBTABINFO= "subtabinfo";
	public static final String FIELD_NAME_SUBTAB_NAME= "subtab_name";
	public static final String FIELD_NAME_INSERTBOOKMARK= "insertbookmark";
	
	public static final String FIELD_NAME_BOOKMARKLIST = "bookmarklist";
	public static final String FIELD_NAME_EVENTLIST = "eventlist";
	public static final String FIELD_NAME_EVENTINFO = "eventinfo";
	public static final String FIELD_NAME_SEQ = "seq";
	public static final String FIELD_NAME_SUBJECT = "subject";
	public static final String FIELD_NAME_CONTENT = "content";
	public static final String FIELD_NAME_CONTENT_FLAG = "content_flag";
	public static final String FIELD_NAME_IMAGE_LINK = "image_link";
	public static final String FIELD_NAME_WIDGET = "widget";
	public static final String FIELD_NAME_IMAGE = "image";
	public static final String FIELD_NAME_URL = "url";
	public static final String FIELD_NAME_AUTHOR = "author";
	public static final String FIELD_NAME_AP_PACKAGE = "ap_package";
	public static final String FIELD_NAME_PID = "pid";
	/**
	 * pubDate is the only value here with an upper-case letter, so any case-sensitive comparison
	 * against incoming names has to use exactly this spelling.
	 */
	public static final String FIELD_NAME_PUBDATE = "pubDate";
	public static final String FIELD_NAME_TOTALCOUNT = "totalcount";
	public static final String FIELD_NAME_INFO_PROVIDER = "info_provider";

	/**
	 * Ids start at 0 and rise by one per name, which is what lets them double as indexes into
	 * elements. A new name must take the next free id, 87, and go at the end of the array;
	 * inserting it elsewhere shifts every later index and breaks the id-to-name match.
	 */
	public static final int FIELD_ID_HEAD = 0;
	public static final int FIELD_ID_REASONCODE = 1;
	public static final int FIELD_ID_REASONMSG = 2;
	public static final int FIELD_ID_ROWCOUNT = 3;
	public static final int FIELD_ID_FROMINDEX = 4;
	public static final int FIELD_ID_ROWSPERPAGE= 5;
	public static final int FIELD_ID_HASNEXT = 6;
	public static final int FIELD_ID_ITEMAPP = 7;
	
	/**
	 * Worked example: FIELD_ID_TITLE is 18, and elements[18] is FIELD_NAME_TITLE, the string
	 * title, because the array lists title as its nineteenth entry.
	 */
	public static final int FIELD_ID_ITEM = 8;
	public static final int FIELD_ID_MEDIAID = 9;
	public static final int FIELD_ID_MEDIA_NAME = 10;
	public static final int FIELD_ID_LOGO_IMAGE =11;
	public static final int FIELD_ID_CONTENTCODE = 12;
	public static final int FIELD_ID_CONTENTID = 13;
	public static final int FIELD_ID_CALL_PROGRAM_TYPE = 14;
	public static final int FIELD_ID_DISPLAY_TYPE = 15;
	public static final int FIELD_ID_SMALL_MEDIA_LOGO = 16;
	public static final int FIELD_ID_THUMBNAIL = 17;
	public static final int FIELD_ID_TITLE = 18;
	public static final int FIELD_ID_SUBMENU = 19;
	public static final int FIELD_ID_SUBMENU_NAME = 20;
	public static final int FIELD_ID_EXSUBMENU_NAME = 21;
	
	/**
	 * Ids 22 to 29 here must stay in the same order as the matching names in the array; swapping
	 * two ids without swapping their array entries silently maps each id to the other's name.
	 */
	public static final int FIELD_ID_AIRDATE = 22;
	public static final int FIELD_ID_PLAYTIME= 23;
	public static final int FIELD_ID_PROGRAM= 24;
	public static final int FIELD_ID_NUM= 25;
	public static final int FIELD_ID_CONTENTS= 26;
	public static final int FIELD_ID_SINGER= 27;
	public static final int FIELD_ID_SCORE= 28;
	public static final int FIELD_ID_LINK= 29;
	
	public static final int FIELD_ID_REG_DATE= 30;
	public static final int FIELD_ID_SUBSCRIBE= 31;
	public static final int FIELD_ID_RSSAPP= 32;
	public static final int FIELD_ID_RSSLIST= 33;
	public static final int FIELD_ID_RSSID= 34;
	public static final int FIELD_ID_RSSTITLE= 35;
	public static final int FIELD_ID_DESCRIPTION= 36;
	public static final int FIELD_ID_RSSLINK= 37;
	
	/**
	 * The jump from 37 to 38 starts this group; gaps or repeats anywhere in the id sequence would
	 * leave an array slot with no id or give two ids one name.
	 */
	public static final int FIELD_ID_MEDIA= 38;
	public static final int FIELD_ID_MEDIAAPP= 39;
	public static final int FIELD_ID_MEDIAINFO= 40;
	public static final int FIELD_ID_RECOM_YN= 41;
	public static final int FIELD_ID_DESCRIPTION1= 42;
	public static final int FIELD_ID_CATEGORYAPP= 43;
	public static final int FIELD_ID_CATEGORYINFO = 44;
	public static final int FIELD_ID_CATEGORY_NAME= 45;
	public static final int FIELD_ID_CATEGORY_ID= 46;
	
	public static final int FIELD_ID_MEDIADETAIL= 47;
	public static final int FIELD_ID_DESCRIPTION2= 48;
	public static final int FIELD_ID_DESC_IMAGE1= 49;
	public static final int FIELD_ID_DESC_IMAGE2= 50;
	public static final int FIELD_ID_DESC_IMAGE3= 51;
	public static final int FIELD_ID_BOOKMARK= 52;
	public static final int FIELD_ID_MENUAPP= 53;
	public static final int FIELD_ID_MENU= 54;
	public static final int FIELD_ID_ORDER_BY= 55;
	
	/**
	 * These ids follow on from 55 without a break, so the array entries in positions 56 to 65 must
	 * be the issue, search and subtab names in this order.
	 */
	public static final int FIELD_ID_ISSUELIST= 56;
	public static final int FIELD_ID_ISSUEAPP= 57;
	public static final int FIELD_ID_ISSUEINFO= 58;
	public static final int FIELD_ID_ISSUEKEY_WORD= 59;
	public static final int FIELD_ID_UPDATE_DATE= 60;
	public static final int FIELD_ID_SEARCHLIST= 61;
	public static final int FIELD_ID_SUBTAB= 62;
	public static final int FIELD_ID_SEARCH_LOGO_IMAGE= 63;
	public static final int FIELD_ID_SEARCHURL= 64;
	public static final int FIELD_ID_SEARCHYN= 65;
	
	public static final int FIELD_ID_SUBTABAPP= 66;
	public static final int FIELD_ID_SUBTABINFO= 67;
	public static final int FIELD_ID_SUBTAB_NAME= 68;
	public static final int FIELD_ID_INSERTBOOKMARK= 69;
	
	/**
	 * Ids 70 to 86 form the last run, and FIELD_ID_INFO_PROVIDER at 86 is the highest id, so valid
	 * ids for indexing elements are 0 through 86 inclusive.
	 */
	public static final int FIELD_ID_BOOKMARKLIST = 70;
	public static final int FIELD_ID_EVENTLIST= 71;
	public static final int FIELD_ID_EVENTINFO = 72;
	public static final int FIELD_ID_SEQ = 73;
	public static final int FIELD_ID_SUBJECT = 74;
	public static final int FIELD_ID_CONTENT = 75;
	public static final int FIELD_ID_CONTENT_FLAG = 76;
	public static final int FIELD_ID_IMAGE_LINK = 77;
	public static final int FIELD_ID_WIDGET= 78;
	public static final int FIELD_ID_IMAGE= 79;
	public static final int FIELD_ID_URL= 80;
	public static final int FIELD_ID_AUTHOR= 81;
	public static final int FIELD_ID_AP_PACKAGE= 82;
	public static final int FIELD_ID_PID= 83;
	public static final int FIELD_ID_PUBDATE= 84;
	/**
	 * totalcount at 85 and info_provider at 86 are the last two array entries, in that order.
	 */
	public static final int FIELD_ID_TOTALCOUNT= 85;
	public static final int FIELD_ID_INFO_PROVIDER= 86;
	
	/**
	 * Array position equals the FIELD_ID value of each name, five per source row, so row n
	 * starting at zero begins at id 5n. For example, the row starting FIELD_NAME_REG_DATE begins
	 * at index 30, matching FIELD_ID_REG_DATE. An id outside 0 to 86 used as an index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] elements = {
		FIELD_NAME_HEAD,FIELD_NAME_REASONCODE,FIELD_NAME_REASONMSG,FIELD_NAME_ROWCOUNT,FIELD_NAME_FROMINDEX,
		FIELD_NAME_ROWSPERPAGE,FIELD_NAME_HASNEXT,FIELD_NAME_ITEMAPP,FIELD_NAME_ITEM,FIELD_NAME_MEDIAID,
		FIELD_NAME_MEDIA_NAME,FIELD_NAME_LOGO_IMAGE,FIELD_NAME_CONTENTCODE,FIELD_NAME_CONTENTID,FIELD_NAME_CALL_PROGRAM_TYPE,
		FIELD_NAME_DISPLAY_TYPE,FIELD_NAME_SMALL_MEDIA_LOGO,FIELD_NAME_THUMBNAIL,FIELD_NAME_TITLE,FIELD_NAME_SUBMENU,
		FIELD_NAME_SUBMENU_NAME,FIELD_NAME_EXSUBMENU_NAME,FIELD_NAME_AIRDATE,FIELD_NAME_PLAYTIME,FIELD_NAME_PROGRAM,
		FIELD_NAME_NUM,FIELD_NAME_CONTENTS,FIELD_NAME_SINGER,FIELD_NAME_SCORE,FIELD_NAME_LINK,
		FIELD_NAME_REG_DATE,FIELD_NAME_SUBSCRIBE,FIELD_NAME_RSSAPP,FIELD_NAME_RSSLIST,FIELD_NAME_RSSID,
		FIELD_NAME_RSSTITLE,FIELD_NAME_DESCRIPTION,FIELD_NAME_RSSLINK,FIELD_NAME_MEDIA,FIELD_NAME_MEDIAAPP,
		FIELD_NAME_MEDIAINFO,FIELD_NAME_RECOM_YN,FIELD_NAME_DESCRIPTION1,FIELD_NAME_CATEGORYAPP,FIELD_NAME_CATEGORYINFO,
		FIELD_NAME_CATEGORY_NAME,FIELD_NAME_CATEGORY_ID,FIELD_NAME_MEDIADETAIL,FIELD_NAME_DESCRIPTION2,FIELD_NAME_DESC_IMAGE1,
		FIELD_NAME_DESC_IMAGE2,FIELD_NAME_DESC_IMAGE3,FIELD_NAME_BOOKMARK,FIELD_NAME_MENUAPP,FIELD_NAME_MENU,
		FIELD_NAME_ORDER_BY,FIELD_NAME_ISSUELIST,FIELD_NAME_ISSUEAPP,FIELD_NAME_ISSUEINFO,FIELD_NAME_ISSUEKEY_WORD,
		FIELD_NAME_UPDATE_DATE,FIELD_NAME_SEARCHLIST,FIELD_NAME_SUBTAB,FIELD_NAME_SEARCH_LOGO_IMAGE,FIELD_NAME_SEARCHURL,
		FIELD_NAME_SEARCHYN,FIELD_NAME_SUBTABAPP,FIELD_NAME_SUBTABINFO,FIELD_NAME_SUBTAB_NAME,FIELD_NAME_INSERTBOOKMARK,
		FIELD_NAME_BOOKMARKLIST,FIELD_NAME_EVENTLIST,FIELD_NAME_EVENTINFO,FIELD_NAME_SEQ,FIELD_NAME_SUBJECT,
		FIELD_NAME_CONTENT,FIELD_NAME_CONTENT_FLAG,FIELD_NAME_IMAGE_LINK,FIELD_NAME_WIDGET,FIELD_NAME_IMAGE,	
		FIELD_NAME_URL,FIELD_NAME_AUTHOR,FIELD_NAME_AP_PACKAGE,FIELD_NAME_PID,FIELD_NAME_PUBDATE,
		FIELD_NAME_TOTALCOUNT,FIELD_NAME_INFO_PROVIDER
	};
}
