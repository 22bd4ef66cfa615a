package com.priralio.smarttag.ui.database;

/**
 * Shared table and column names. Renaming one changes the names that stored databases are queried
 * by.
 */
public class DataBaseValues {

    public static String DATABASE_NAME = "NFCTagAppDB.db";
    public static int DATABASE_VERSION = 2;

    /**
     * Android cursor adapters expect a row id column named "_id".
     */
    public static String COLUMN_ID = "_id";

    //  약관 동의 정보 테이블
    public static String SMARTTAG_INFO_AGREE_TABLE_NAME = "InfoAgree";
    public static String INFO_AGREE_COLUMN_AGREE = "agree"; // 이용약관 동의 여부

    //  유저 정보 테이블
    public static String SMARTTAG_USERINFO_TABLE_NAME = "UserInfo";
    public static String USERINFO_COLUMN_USER_AGREE = "user_agree"; // 이용약관 동의 여부
    public static String USERINFO_COLUMN_GENDER = "gender"; // 성별
    public static String USERINFO_COLUMN_BIRTH = "birth";

    //  태그 정보
    public static String SMARTTAG_TAGINFO_TABLE_NAME = "TagInfo";
    public static String TAGINFO_COLUMN_DEFAULT_TAG = "default_tag";
    public static String TAGINFO_COLUMN_TAG_TYPE = "tag_type"; // 태그 타입
    public static String TAGINFO_COLUMN_NAME = "name"; // 명함태그 이름
    public static String TAGINFO_COLUMN_TEL = "tel"; // 명함태그 전화번호
    public static String TAGINFO_COLUMN_EMAIL = "email"; // 명함태그 이메일
    public static String TAGINFO_COLUMN_ADDRESS = "address"; // 명함태그 주소
    public static String TAGINFO_COLUMN_COMPANY = "company"; // 명함태그 회사
    public static String TAGINFO_COLUMN_HOMEPAGE = "homepage"; // 명함태그 홈페이지
    public static String TAGINFO_COLUMN_TITLE = "title"; // 태그 이름
    public static String TAGINFO_COLUMN_URL = "url"; // URL태그 url
    public static String TAGINFO_COLUMN_MEMO = "memo"; // 툴팁태그 메모
    public static String TAGINFO_COLUMN_MESSENGER = "messenger"; // 메신저
    /**
     * GROUP is a reserved SQL word, so a column with that name would need quoting in every query.
     */
    public static String TAGINFO_COLUMN_GROUP = "grp"; // 그룹
    public static String TAGINFO_COLUMN_BELL = "bell";
    public static String TAGINFO_COLUMN_ORG = "org";
    public static String TAGINFO_COLUMN_NICKNAME = "nickname";
    public static String TAGINFO_COLUMN_WEBSITE = "website";
    public static String TAGINFO_COLUMN_BIRTHDAY = "birthday";
    public static String TAGINFO_COLUMN_ANNI = "anni";
}
