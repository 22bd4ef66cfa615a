/*
 * Stores and reads the app's SQLite data: one user-info row, a terms-agreement flag, and a
 * tag-info table that holds card tags (name, phone, e-mail and similar fields) and etc tags
 * (title, url, memo), each row carrying a default flag of "1" or "0". One shared instance comes
 * from getInstance, which also records the latest Context in a static field used for resources,
 * toasts, the confirmation dialog and schema creation. Methods that touch the database call open()
 * first and close() before returning, so callers get a fresh writable handle per call and never
 * manage the connection. Writes run inside a transaction, and reads walk a Cursor from its first
 * row. insertTagInfo decides, possibly through a dialog, how a new tag's default flag is set and
 * hands the actual write to realInsertTagInfo.
 */
package com.priralio.smarttag.ui.database;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.SmartTagMakeEtcTagActivity;
import com.priralio.smarttag.ui.SmartTagMakeMyCardTagActivity;
import com.priralio.smarttag.ui.SmartTagReadInfoActivity;
import com.priralio.smarttag.ui.adapter.SmartTagEtcDeleteListAdapter;
import com.priralio.smarttag.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single data-access object for the three tables; it holds no cached rows, so every read goes back
 * to the database.
 */
public class SmartTagDAO {
    /**
     * Writable handle, replaced by each open() and closed by close(); it is only usable between
     * those two calls.
     */
    private SQLiteDatabase mDb;
    private final String TAG = "NFCTagAppDAO";
    /**
     * Helper recreated on every open(); getWritableDatabase on it is what triggers schema creation
     * or upgrade.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Static so the static nested DatabaseHelper can read resources through it; every getInstance
     * call overwrites it, so all later dialogs, toasts and casts to activity types use whichever
     * context was passed last.
     */
    private static Context mContext;
    /**
     * Holds the schema script text last read by DatabaseHelper.onCreate; it is assigned and split
     * only there.
     */
    private static String query;
    /**
     * Value handed back by insertTagInfo: true only on the path where no default tag existed and
     * the row was inserted at once, false whenever the dialog is shown.
     */
    private boolean defaultTagReturnValue = true;
    private static SmartTagDAO instance = null;
    /**
     * Id of the current default tag, captured by insertTagInfo and read later by the dialog's
     * positive-button listener, which runs after insertTagInfo has already returned.
     */
    private String _id;

    /**
     * Creates the instance on first call only, but stores the given context on every call, so a
     * caller should pass its own Activity when it will call insertTagInfo, whose dialog and
     * finish() casts rely on it.
     */
    public static SmartTagDAO getInstance(Context context){
        mContext = context;
        if (instance == null) {
            instance = new SmartTagDAO();
        }
        return instance;
    }

    /**
     * Builds a new helper and writable database each time; on the first use this runs
     * DatabaseHelper.onCreate, and when the stored version differs from the declared one,
     * onUpgrade. Returns this so a call can be chained.
     */
    public SmartTagDAO open() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Requires a prior open(), since both fields are set there; database first, then the helper
     * that produced it.
     */
    public void close() {
        mDb.close();
        mDbHelper.close();
    }

    /**
     * Adds one user-info row from the three strings as given. The result is the row id from
     * insert, -1 if SQLite reports the insert as failed, or 0 if an exception stops the try block
     * before the insert returns.
     */
    public long insertUserInfo(String userAgree ,String gender, String birth) { // 사용자 정보 관련 DB insert

        long result = 0;
        open();
        try {
            mDb.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(DataBaseValues.USERINFO_COLUMN_USER_AGREE, userAgree);
            values.put(DataBaseValues.USERINFO_COLUMN_GENDER, gender);
            values.put(DataBaseValues.USERINFO_COLUMN_BIRTH, birth);
            // SQLiteDatabase.insert returns the new row id, which starts at 1, or -1 on failure,
            // so result > 0 is the success test used in the log.
            result = mDb.insert(DataBaseValues.SMARTTAG_USERINFO_TABLE_NAME, null, values);

            if (result > 0) {
                Log.d(TAG, "INSERT SUCCESS RESULT VALUE : " + result);
            } else {
                Log.d(TAG, "INSERT FAIL RESULT VALUE : " + result);
            }

        } catch (Exception e) {

        } finally {

            // setTransactionSuccessful has to come before endTransaction; endTransaction without
            // it rolls the transaction back.
            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }

        return result;

    }

    /**
     * Records agreement by inserting a row whose agree column is "1"; the check method below reads
     * that column back.
     */
    public long insertUserInfoAgree() { // 사용자 정보관련 약관 DB insert

        ContentValues values;
        long resultValue = 0;
        try {

            open();
            mDb.beginTransaction();

            values = new ContentValues();
            values.put(DataBaseValues.INFO_AGREE_COLUMN_AGREE, "1");

            // Each call adds a further row; userInfoAgreeCheck reads only the first row returned,
            // so repeat calls do not change its answer.
            resultValue = mDb.insert(DataBaseValues.SMARTTAG_INFO_AGREE_TABLE_NAME, null, values);

            if(resultValue > 0) {
                Log.d(TAG, "INSERT SUCCESS RESULT VALUE : " + resultValue);
            } else {
                Log.d(TAG, "INSERT FAIL RESULT VALUE : " + resultValue);
            }
        } catch(Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }

        return resultValue;
    }

    /**
     * Returns true only if the first row of the agreement table holds exactly "1"; an empty table
     * gives false.
     */
    public boolean userInfoAgreeCheck() { // 사용자 정보관련 약관 동의 여부 Check

        Cursor getCursor;
        boolean boolRet = false;

        open();

        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_INFO_AGREE_TABLE_NAME, new String[]{DataBaseValues.INFO_AGREE_COLUMN_AGREE}, null, null, null, null, null);
        if(getCursor != null) {
            // moveToFirst returns false on an empty cursor without throwing, and the getCount
            // guard below keeps getString from reading a row that is not there; the same pattern
            // recurs in the read methods below.
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                String userAgree = getCursor.getString(getCursor.getColumnIndex(DataBaseValues.INFO_AGREE_COLUMN_AGREE));
                // String comparison because the flag was stored as the text "1"; a row holding
                // anything else counts as not agreed.
                if(userAgree.equals("1")) {
                    boolRet = true;
                } else {
                    boolRet = false;
                }
            }
        }

        getCursor.close();
        close();

        return boolRet;
    }

    /**
     * True as soon as the user-info table has any row; the gender column is fetched only so the
     * query has a column, and its value is never read.
     */
    public boolean userRegistCheck() { // 사용자 정보 등록 여부 Check

        Cursor getCursor;
        boolean boolRet = false;

        open();

        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_USERINFO_TABLE_NAME, new String[]{DataBaseValues.USERINFO_COLUMN_GENDER}, null, null, null, null, null);
        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                boolRet = true;
            }
        }

        getCursor.close();
        close();

        return boolRet;
    }

    /**
     * Gender text from the first user-info row, or null when no user has been stored.
     */
    public String getGender() { // 성별 정보 가져오기

        Cursor getCursor;
        String gender = null;

        open();

        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_USERINFO_TABLE_NAME, new String[]{DataBaseValues.USERINFO_COLUMN_GENDER}, null, null, null, null, null);
        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                gender = getCursor.getString(getCursor.getColumnIndex(DataBaseValues.USERINFO_COLUMN_GENDER));

            }
        }

        getCursor.close();
        close();

        return gender;
    }

    /**
     * Birth value from the first user-info row, in whatever format insertUserInfo was given, or
     * null when no user row exists.
     */
    public String getYYYYMMDD() { // 생년월일 가져오기

        Cursor getCursor;
        String yyyymmdd = null;

        open();

        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_USERINFO_TABLE_NAME, new String[]{DataBaseValues.USERINFO_COLUMN_BIRTH}, null, null, null, null, null);
        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                yyyymmdd = getCursor.getString(getCursor.getColumnIndex(DataBaseValues.USERINFO_COLUMN_BIRTH));
            }
        }

        getCursor.close();
        close();

        return yyyymmdd;
    }

    /**
     * Returns a two-item list, item 0 the _id and item 1 the tag type, for the first row whose
     * default flag is "1"; with no default row it returns an empty list, never null.
     */
    public ArrayList<String> getDefaultTagInfo(){ // Default Tag 정보 가져오기 - taginfo = '1'

        Cursor getCursor;
        ArrayList<String> defaultTagInfo = new ArrayList<String>();

        // Compared as the text '1', matching the "1"/"0" strings every write in this class stores
        // in the default column.
        String selection = DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG + " = '1'";

        open();
        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, new String[]{DataBaseValues.COLUMN_ID, DataBaseValues.TAGINFO_COLUMN_TAG_TYPE}, selection, null, null, null, null);
        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                // Order matters: insertTagInfo reads index 0 as the id of the tag to demote.
                defaultTagInfo.add(getCursor.getString(getCursor.getColumnIndex(DataBaseValues.COLUMN_ID))); // _id
                Log.v(TAG, "getDefaultTagInfo 1 : " + defaultTagInfo.get(0));

                defaultTagInfo.add(getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_TAG_TYPE))); // tagType (0:MyCard 1:기타태그)
                Log.v(TAG, "getDefaultTagInfo 2 : " + defaultTagInfo.get(1));

            }
        }
        getCursor.close();
        close();

        return defaultTagInfo;
    }

    /**
     * Saves a new tag and finishes the calling screen. type "0" is a card tag, "1" an etc tag, and
     * "2" is stored as an etc tag. When a default tag already exists, a yes/no dialog decides
     * whether the new tag replaces it as default; otherwise the row is written at once. The method
     * returns before the dialog is answered, so its result only says which path was taken. caller
     * must be one of the activity names tested below and must match the runtime type of mContext,
     * since it is cast to that type.
     */
    public boolean insertTagInfo(String type, HashMap<String, String> myCardInfo, String caller) { // MyCard, 기타태그 TagInfo Table Insert

        // Copy used in the listeners; because it holds the same value as type, either one can be
        // read there.
        String tempType = type; // 1) 0일때 , 2) 1일때 , 3) 2일때(URL, MEMO) ,tempType 별도로 가져가야 함(realInsertTagInfo 호출 시) ....
        boolean result = true;
        _id = null;

        // Reset first so a stale true from an earlier call cannot leak into the dialog path.
        defaultTagReturnValue = false;

        ArrayList<String> defaultInfo = getDefaultTagInfo(); // MyCard, 기타태그 Default 정보 가져오기

        // getDefaultTagInfo never returns null, so in practice only the empty list, meaning no
        // default tag yet, takes this branch.
        if(defaultInfo == null || defaultInfo.size() == 0) { // 초기인경우
            result = false;
        } else {
            _id = defaultInfo.get(0);
        }

        if(result) { // DB 내 Default 설정된 Tag 정보 有
            // The dialog is built on mContext, so that context must be an Activity for show() to
            // work.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getResources().getString(R.string.setting_default_tag_message));
            builder.setPositiveButton(mContext.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) { // Default Tag로 설정한다와 동일
                            defaultTagReturnValue = false;
                            dialog.dismiss();

                            // "2" is turned into "1" here because realInsertTagInfo's update
                            // branch stores the type exactly as given, unlike its other branch.
                            if(tempType.equals("2")) {
                                // Passing default "1" with the old default's id makes
                                // realInsertTagInfo set that row to "0" before inserting the new
                                // row as the default.
                                realInsertTagInfo("1", "1", _id, myCardInfo);
                            } else {
                                realInsertTagInfo(type, "1", _id, myCardInfo);
                            }

                            Utility.showToast(mContext, mContext.getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);

                            // Only types "0" and "1" close the caller; a type "2" save shows the
                            // toast but leaves the screen open.
                            if(type.equals("0")) {
                                if(caller.equals("SmartTagMakeMyCardTagActivity")) {
                                    ((SmartTagMakeMyCardTagActivity) mContext).finish();
                                } else if(caller.equals("SmartTagReadInfoActivity")) {
                                    ((SmartTagReadInfoActivity) mContext).finish();
                                }
                            } else if(type.equals("1")) {
                                if(caller.equals("SmartTagMakeEtcTagActivity")) {
                                    ((SmartTagMakeEtcTagActivity) mContext).finish();
                                } else if(caller.equals("SmartTagReadInfoActivity")) {
                                    ((SmartTagReadInfoActivity) mContext).finish();
                                }
                            }
                        }
                    });
            builder.setNegativeButton(mContext.getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) { // Default Tag로 설정하지 않는다와 동일
                            defaultTagReturnValue = false;
                            dialog.dismiss();

                            if(tempType.equals("2")) {
                                // null id sends realInsertTagInfo down its plain-insert branch, so
                                // the existing default row is left untouched and the new one gets
                                // "0".
                                realInsertTagInfo("1", "0", null, myCardInfo);
                            } else {
                                realInsertTagInfo(type, "0", null, myCardInfo);
                            }

                            Utility.showToast(mContext, mContext.getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);

                            if(type.equals("0")) {
                                if(caller.equals("SmartTagMakeMyCardTagActivity")) {
                                    ((SmartTagMakeMyCardTagActivity) mContext).finish();
                                } else if(caller.equals("SmartTagReadInfoActivity")) {
                                    ((SmartTagReadInfoActivity) mContext).finish();
                                }

                            } else if(type.equals("1")) {
                                if(caller.equals("SmartTagMakeEtcTagActivity")) {
                                    ((SmartTagMakeEtcTagActivity) mContext).finish();
                                } else if(caller.equals("SmartTagReadInfoActivity")) {
                                    ((SmartTagReadInfoActivity) mContext).finish();
                                }
                            }
                        }
                    });
            // show() returns immediately; the listeners run later, on the UI thread, after this
            // method has returned false.
            builder.show();

        } else { // 초기 설치 후 첫 Tag 정보 DB insert 시(tag 내 MyCard 및 ETC Tag 최초 생성)
            // Only this path reports true: no row was flagged default before the call.
            defaultTagReturnValue = true;
            // _id is always null here, because result is false only when no default existed, so
            // this is a plain insert with the default flag "0"; a type "2" tag is stored as type
            // "1" inside realInsertTagInfo.
            realInsertTagInfo(type, "0", _id, myCardInfo);

            if(type.equals("0")) {
                if(caller.equals("SmartTagMakeMyCardTagActivity")) {
                    ((SmartTagMakeMyCardTagActivity) mContext).finish();
                } else if(caller.equals("SmartTagReadInfoActivity")) {
                    ((SmartTagReadInfoActivity) mContext).finish();
                }

            } else if(type.equals("1")) {
                if(caller.equals("SmartTagMakeEtcTagActivity")) {
                    ((SmartTagMakeEtcTagActivity) mContext).finish();
                } else if(caller.equals("SmartTagReadInfoActivity")) {
                    ((SmartTagReadInfoActivity) mContext).finish();
                }
            }
        }
        return defaultTagReturnValue;

    }

    /**
     * Writes one tag row inside a transaction. With a non-null updateValueId it first sets that
     * row's default flag to "0", then inserts the new row with "1"; with a null id it inserts the
     * row using defaultValue. myCardInfo supplies field values by key, and an absent key yields
     * null.
     */
    public void realInsertTagInfo(String type, String defaultValue, String updateValueId, HashMap<String, String> myCardInfo) { // 실 DB Insert

        String tempType = type; // 0:MyCard 1:기타태그 2:URL, MEMO

        open();

        try{

            mDb.beginTransaction();

            if(updateValueId != null) { // DB 내 Default 설정된 Tag 정보 有 Update
                Log.d(TAG, "INSERT AFTER UPDATE !!!");
                Log.v(TAG, "VCARD DB UpdateValueId NOT NULL");

                String where = DataBaseValues.COLUMN_ID + " = ?";
                ContentValues updatevalues = new ContentValues();
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG,"0");
                // Matches by _id; if that row no longer exists the update affects 0 rows and the
                // insert below still goes ahead.
                int updateResult = mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, updatevalues, where, new String[]{updateValueId});

                if(updateResult > 0) {
                    Log.d(TAG, "UPDATE SUCCESS RESULT VALUE : " + updateResult);
                } else {
                    Log.d(TAG, "UPDATE FAIL RESULT VALUE : " + updateResult);
                }

                long resultValue = 0;
                ContentValues values = new ContentValues();
                // Stored verbatim in this branch, so callers must already have mapped "2" to "1",
                // as insertTagInfo does.
                values.put(DataBaseValues.TAGINFO_COLUMN_TAG_TYPE, type);
                values.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG, "1"); // Default : 1

                // Only "0" writes the card fields; every other type, including "2", writes title,
                // url and memo instead.
                if(type.equals("0")) { // MyCard태그
                    values.put(DataBaseValues.TAGINFO_COLUMN_NAME, myCardInfo.get("name"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_TEL, myCardInfo.get("tel"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_EMAIL, myCardInfo.get("email"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_ADDRESS, myCardInfo.get("address"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_COMPANY, myCardInfo.get("company"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_HOMEPAGE, myCardInfo.get("homepage"));

                } else { // 기타태그 (URL, MEMO)

                    values.put(DataBaseValues.TAGINFO_COLUMN_TITLE, myCardInfo.get("title"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_URL, myCardInfo.get("url"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_MEMO, myCardInfo.get("memo"));
                }

                resultValue = mDb.insert(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, null, values);

                if(resultValue > 0) {
                    Utility.showToast(mContext, mContext.getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
                    Log.d(TAG, "INSERT SUCCESS RESULT VALUE : " + resultValue);
                } else {
                    Log.d(TAG, "INSERT FAIL RESULT VALUE : " + resultValue);
                }

            } else { // Default Tag 설정 경고창에서 '아니요' 선택하거나 최초 tag 설정의 경우 Insert

                long resultValue = 0;
                ContentValues values = new ContentValues();

                // Here "2" is mapped to the etc type "1" so all etc-style tags are found by the
                // '1' filters in the list and detail reads.
                if(tempType.equals("2")) { // 2: URL, MEMO(기타태그로 저장)
                    values.put(DataBaseValues.TAGINFO_COLUMN_TAG_TYPE, "1"); // 기타 태그 저장(0이면 MyCard, 1이면 기타태그)
                } else { // 0 혹은 1 이면(URL, MEMO 아닐때)
                    values.put(DataBaseValues.TAGINFO_COLUMN_TAG_TYPE, type);
                }

                // "0" or "1" as chosen by the caller; this branch does not alter any other row's
                // flag.
                values.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG, defaultValue);

                // Branches on the original type, so a "2" tag still gets the title, url and memo
                // fields.
                if(type.equals("0")) { // MyCard태그
                    values.put(DataBaseValues.TAGINFO_COLUMN_NAME, myCardInfo.get("name"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_TEL, myCardInfo.get("tel"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_EMAIL, myCardInfo.get("email"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_ADDRESS, myCardInfo.get("address"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_COMPANY, myCardInfo.get("company"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_HOMEPAGE, myCardInfo.get("homepage"));

                } else { // 기타태그 (URL, MEMO)

                    values.put(DataBaseValues.TAGINFO_COLUMN_TITLE, myCardInfo.get("title"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_URL, myCardInfo.get("url"));
                    values.put(DataBaseValues.TAGINFO_COLUMN_MEMO, myCardInfo.get("memo"));
                }

                resultValue = mDb.insert(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, null, values);

                if(resultValue > 0) {
                    Log.d(TAG, "INSERT SUCCESS RESULT VALUE : " + resultValue);
                    Utility.showToast(mContext, mContext.getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);

                } else {
                    Log.d(TAG, "INSERT FAIL RESULT VALUE : " + resultValue);
                }

            }

        } catch (Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }
    }

    /**
     * Lists every card tag (type '0') in the order the query returns them, one map per row with
     * keys id, name, tel, email, address, company, homepage and taginfo, the last holding the
     * default flag; an empty list when there are none.
     */
    public ArrayList<HashMap<String, String>> getMyCardInfo() { // MyCard 태그 정보 목록

        Cursor getCursor;
        ArrayList<HashMap<String, String>> myCardValues  = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> columnValue;

        String selection = DataBaseValues.TAGINFO_COLUMN_TAG_TYPE + " = " + "'0'";


        open();
        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME,
                new String[]{DataBaseValues.COLUMN_ID, DataBaseValues.TAGINFO_COLUMN_NAME, DataBaseValues.TAGINFO_COLUMN_TEL, DataBaseValues.TAGINFO_COLUMN_EMAIL,
                DataBaseValues.TAGINFO_COLUMN_ADDRESS, DataBaseValues.TAGINFO_COLUMN_COMPANY, DataBaseValues.TAGINFO_COLUMN_HOMEPAGE, DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG}, selection, null, null, null, null);
        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                // moveToFirst already put the cursor on row 0, so each pass reads the current row
                // and then advances; getCount bounds the loop so moveToNext is never needed past
                // the end.
                for(int i=0; i<getCursor.getCount(); i++) {
                    columnValue = new HashMap<String, String>();
                    columnValue.put("id", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.COLUMN_ID)));
                    columnValue.put("name", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_NAME)));
                    columnValue.put("tel", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_TEL)));
                    columnValue.put("email", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_EMAIL)));
                    columnValue.put("address", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_ADDRESS)));
                    columnValue.put("company", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_COMPANY)));
                    columnValue.put("homepage", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_HOMEPAGE)));
                    columnValue.put("taginfo", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG))); // Tag 정보

                    myCardValues.add(columnValue);

                    getCursor.moveToNext();
                }

            }
        }

        getCursor.close();
        close();

        return myCardValues;

    }

    /**
     * _id of the first etc tag whose default flag is "1", or null if no etc tag is the default.
     */
    public String getEtcTagDetail() { // Default인 기타태그 ID 가져오기

        Cursor getCursor;
        String defaultId = null;

        String selection = DataBaseValues.TAGINFO_COLUMN_TAG_TYPE + " = '1'" + " AND " + DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG + " = '1'";

        open();
        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, new String[]{DataBaseValues.COLUMN_ID}, selection, null, null, null, null);
        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                defaultId = getCursor.getString(getCursor.getColumnIndex(DataBaseValues.COLUMN_ID)); // Default인 기타 태그 1건 ID 만 가져옴

            }
        }

        getCursor.close();
        close();

        return defaultId;

    }

    /**
     * Same walk as getMyCardInfo but over etc tags (type '1'), giving maps keyed id, title, url,
     * memo and taginfo, or an empty list.
     */
    public ArrayList<HashMap<String, String>> getEtcListInfo() { // 기타태그 리스트 정보

        Cursor getCursor;
        ArrayList<HashMap<String, String>> etcListValues  = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> columnValue;

        String selection = DataBaseValues.TAGINFO_COLUMN_TAG_TYPE + " = '1'";

        open();
        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME,
                new String[]{DataBaseValues.COLUMN_ID, DataBaseValues.TAGINFO_COLUMN_TITLE, DataBaseValues.TAGINFO_COLUMN_URL,
                        DataBaseValues.TAGINFO_COLUMN_MEMO, DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG}, selection, null, null, null, null);
        if(getCursor != null){
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) { // getCursor.getCount() (등록된) 기타태그 Count
                for(int i=0; i<getCursor.getCount(); i++) {
                    columnValue = new HashMap<String, String>();
                    columnValue.put("id", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.COLUMN_ID)));
                    columnValue.put("title", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_TITLE)));
                    columnValue.put("url", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_URL)));
                    columnValue.put("memo", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_MEMO)));
                    columnValue.put("taginfo", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG)));

                    etcListValues.add(columnValue);

                    getCursor.moveToNext();
                }
            }
        }

        getCursor.close();
        close();

        return etcListValues;

    }

    /**
     * Rewrites the six card fields of row id and returns how many rows that update touched: 1 if
     * id exists, 0 if not. With a non-null tagInfo, every row currently flagged "1", of either tag
     * type, is first set to "0", and the target row then takes tagInfo as its flag. With a null
     * tagInfo the default flags are left as they were.
     */
    public int updateMyCardTagInfo(String id, String name, String tel, String email, String add, String company, String homepage, String tagInfo) { // MyCard 태그 정보 Update

        int updateResult = 0;

        open();

        String where = DataBaseValues.COLUMN_ID + " = ?"; // 선택한 Mycard 태그
        ContentValues updatevalues = new ContentValues();

        try{

            mDb.beginTransaction();

            if(tagInfo != null) { // Default로 설정
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_NAME, name);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_TEL, tel);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_EMAIL, email);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_ADDRESS, add);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_COMPANY, company);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_HOMEPAGE, homepage);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG, tagInfo);

                String defaultChange = DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG + " = '1'"; // 기존 Default 설정된 태그

                ContentValues defaultChangeValue = new ContentValues();
                defaultChangeValue.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG, "0"); // 기존 Default 태그를 Default Off

                // Runs before the target update; in the reverse order, setting the target to "1"
                // and then clearing all "1" rows would clear the target too. Example: row 5 is the
                // default and row 8 is edited with "1", so row 5 becomes "0" and row 8 becomes
                // "1".
                mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, defaultChangeValue, defaultChange, null);

            } else { // Default로 설정하지 않음
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_NAME, name);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_TEL, tel);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_EMAIL, email);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_ADDRESS, add);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_COMPANY, company);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_HOMEPAGE, homepage);
            }

            // Only this update's count is returned; the demotion count above is discarded.
            updateResult = mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, updatevalues, where, new String[]{String.valueOf(id)});

        } catch (Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }

        return updateResult;
    }

    /**
     * Etc-tag counterpart of updateMyCardTagInfo: rewrites title, url and memo of row id and, with
     * a non-null tagInfo, first sets every "1" flag in the table to "0" so the edited row can take
     * the flag. Returns the row count of the final update.
     */
    public int updateEtcTagInfo(String id, String title, String url, String memo, String tagInfo) { // 기타태그 정보 Update

        open();

        int updateResult = 0;

        String where = DataBaseValues.COLUMN_ID + " = ?"; // 선택한 기타 태그의 _id 값
        ContentValues updatevalues = new ContentValues();

        try{

            mDb.beginTransaction();

            if(tagInfo != null) { // Default로 설정
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_TITLE, title);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_URL, url);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_MEMO, memo);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG, tagInfo);

                String defaultChange = DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG + " = '1'";

                ContentValues defaultChangeValue = new ContentValues();
                defaultChangeValue.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG, "0");
                // Clears the default across both tag types, so after a "1" edit this row is the
                // only default in the table.
                mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, defaultChangeValue, defaultChange, null); // 기존 Default 태그 Default Off

            } else { // Default로 설정하지 않는다
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_TITLE, title);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_URL, url);
                updatevalues.put(DataBaseValues.TAGINFO_COLUMN_MEMO, memo);
            }

            updateResult = mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, updatevalues, where, new String[]{String.valueOf(id)});

        } catch (Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }

        return updateResult;
    }

    /**
     * Deletes each listed id one at a time and removes an item from the adapter only when a row
     * was actually deleted, returning that count. Ids are matched by _id alone, whatever the row's
     * tag type. Example: ids "3", "3", "7" with rows 3 and 7 present delete 2 rows; the second "3"
     * matches nothing and is not counted. No transaction wraps the loop, so each delete takes
     * effect on its own.
     */
    public int deleteEtcList(ArrayList<String> deleteId, SmartTagEtcDeleteListAdapter mListDeleteAdapter) { // 기타태그 삭제

        int totaldeleteCount = 0;
        int deleteResult;
        String where;

        open();

        for(String id : deleteId) {

            where = DataBaseValues.COLUMN_ID + "=?";
            deleteResult = mDb.delete(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, where, new String[]{String.valueOf(id)});

            if(deleteResult>0) {
                totaldeleteCount++;
                mListDeleteAdapter.deleteEtcListItem(id);
            }

        }

        close();

        return totaldeleteCount; // 삭제 성공한 기타태그 개수 return

    }

    /**
     * Deletes the row with this _id and returns the count, 1 when it existed and 0 otherwise.
     */
    public int selectedDeleteEtcList(String id) { // id로 기타태그 삭제

        open();

        String where = DataBaseValues.COLUMN_ID + "=?";
        int deleteCount = mDb.delete(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, where, new String[]{String.valueOf(id)});

        close();

        return deleteCount; // 삭제 성공한 기타태그 개수 return

    }

    /**
     * Returns true when some row, of any tag type, has exactly the given title, url and memo.
     * Example: title "a", url absent, memo "m" builds "title = ? AND url = '' AND memo = ?" with
     * arguments "a", "m".
     */
    public boolean etcTagOverlapCheck(HashMap<String, String> insertDBValue) { // 기타태그 등록 중복 체크

        boolean result = true;
        String titleSelection = null;
        String urlSelection = null;
        String memoSelection = null;
        String title = insertDBValue.get("title");
        String url = insertDBValue.get("url");
        String memo = insertDBValue.get("memo");
        ArrayList<String> selectionArgs = new ArrayList<String>();

        // A missing field matches rows whose column is the empty string, as both the make-etc and
        // the read-info screens store a field that is left out. Placeholders
        // are added only for present fields, in title, url, memo order, so the argument list lines
        // up with the "?" marks.
        if(title != null) {
            titleSelection = DataBaseValues.TAGINFO_COLUMN_TITLE + " = ?";
            selectionArgs.add(insertDBValue.get("title"));
        } else {
            titleSelection = DataBaseValues.TAGINFO_COLUMN_TITLE + " = ''";
        }

        if(url != null) {
            urlSelection = DataBaseValues.TAGINFO_COLUMN_URL + " = ?";
            selectionArgs.add(insertDBValue.get("url"));
        } else {
            urlSelection = DataBaseValues.TAGINFO_COLUMN_URL + " = ''";
        }

        if(memo != null) {
            memoSelection = DataBaseValues.TAGINFO_COLUMN_MEMO + " = ?";
            selectionArgs.add(insertDBValue.get("memo"));
        } else {
            memoSelection = DataBaseValues.TAGINFO_COLUMN_MEMO + " = ''";
        }

        String selection = null;

        // All three selections are set by the branches above, so the result always has three
        // conditions joined by AND.
        if(titleSelection != null) {
            selection = titleSelection;
        }
        if(urlSelection != null) {
            selection = selection + " AND " + urlSelection;
        }
        if(memoSelection != null) {
            selection = selection + " AND " + memoSelection;
        }

        open();

        // No tag-type filter, so a card row can only match if its title, url and memo columns also
        // equal these values.
        Cursor getCursor = mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, new String[]{DataBaseValues.COLUMN_ID}, selection, selectionArgs.toArray(new String[0]), null, null, null);

        if (getCursor != null) {
            getCursor.moveToFirst();
            // An empty result means no duplicate; any match leaves result true.
            if (getCursor.getCount() == 0) {
                result = false;
            }
        }

        getCursor.close();
        close();

        return result;
    }

    /**
     * Same lookup as etcTagOverlapCheck but returns the _id of the first matching row, or the text
     * "false" when nothing matches. Each of the title, url and memo values must be non-null here,
     * since trim() is called on all three before any check.
     */
    public String etcTagOverlapCheckId(HashMap<String, String> insertDBValue) { // 기타태그 등록 중복 체크 - ID 반환

        String result = "";
        String titleSelection = null;
        String urlSelection = null;
        String memoSelection = null;
        String title = insertDBValue.get("title");
        String url = insertDBValue.get("url");
        String memo = insertDBValue.get("memo");
        title = title.trim();
        url = url.trim();
        memo = memo.trim();
        ArrayList<String> selectionArgs = new ArrayList<String>();

        if(title != null) {
            titleSelection = DataBaseValues.TAGINFO_COLUMN_TITLE + " = ?";
            selectionArgs.add(insertDBValue.get("title"));
        } else {
            titleSelection = DataBaseValues.TAGINFO_COLUMN_TITLE + " = ''";
        }

        if(url != null) {
            urlSelection = DataBaseValues.TAGINFO_COLUMN_URL + " = ?";
            selectionArgs.add(insertDBValue.get("url"));
        } else {
            urlSelection = DataBaseValues.TAGINFO_COLUMN_URL + " = ''";
        }

        if(memo != null) {
            memoSelection = DataBaseValues.TAGINFO_COLUMN_MEMO + " = ?";
            selectionArgs.add(insertDBValue.get("memo"));
        } else {
            memoSelection = DataBaseValues.TAGINFO_COLUMN_MEMO + " = ''";
        }

        String selection = null;

        if(titleSelection != null) {
            selection = titleSelection;
        }
        if(urlSelection != null) {
            selection = selection + " AND " + urlSelection;
        }
        if(memoSelection != null) {
            selection = selection + " AND " + memoSelection;
        }

        open();

        Cursor getCursor = mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, new String[]{DataBaseValues.COLUMN_ID}, selection, selectionArgs.toArray(new String[0]), null, null, null);

        if (getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() == 0) {
                result = "false";
            } else {
                // Only the first match's id is returned when several rows share the same three
                // values.
                result = getCursor.getString(getCursor.getColumnIndex(DataBaseValues.COLUMN_ID)); // 해당 ID 값 return
            }
        }

        getCursor.close();
        close();

        return result;
    }

    /**
     * Fetches the fields of the first default tag of the given type: "0" gives keys name, tel,
     * email, add, company and homepage (note "add", not "address"), "1" gives title, url and memo.
     * With no default of that type, or any other type value, the map is empty.
     */
    public HashMap<String, String> getDefaultTagDetailInfo(String type) { // MyCard Tag Default 상세정보 및 기타 Tag Default 정보 가져오기

        Cursor getCursor;
        HashMap<String, String> defaultDetailInfo  = new HashMap<String, String>();
        String[] selectColum = null;

        String selection = DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG + " = '1'" + " AND " +
                DataBaseValues.TAGINFO_COLUMN_TAG_TYPE + " = ?";

        if(type.equals("0")) { // MyCard 태그
            selectColum = new String[] {DataBaseValues.TAGINFO_COLUMN_NAME, DataBaseValues.TAGINFO_COLUMN_TEL, DataBaseValues.TAGINFO_COLUMN_EMAIL,
                    DataBaseValues.TAGINFO_COLUMN_ADDRESS, DataBaseValues.TAGINFO_COLUMN_COMPANY, DataBaseValues.TAGINFO_COLUMN_HOMEPAGE};

        } else if(type.equals("1")) { // 기타 태그
            selectColum = new String[] {DataBaseValues.TAGINFO_COLUMN_TITLE, DataBaseValues.TAGINFO_COLUMN_URL, DataBaseValues.TAGINFO_COLUMN_MEMO};
        }

        open();

        // type is bound as the tag-type argument; for a type other than "0" or "1", selectColum
        // stays null and the query returns every column, but nothing is copied out.
        getCursor = this.mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, selectColum, selection, new String[]{type}, null, null, null);
        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                if(type.equals("0")) {
                    defaultDetailInfo.put("name", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_NAME)));
                    defaultDetailInfo.put("tel", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_TEL)));
                    defaultDetailInfo.put("email", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_EMAIL)));
                    defaultDetailInfo.put("add", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_ADDRESS)));
                    defaultDetailInfo.put("company", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_COMPANY)));
                    defaultDetailInfo.put("homepage", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_HOMEPAGE)));

                } else if(type.equals("1")) {
                    defaultDetailInfo.put("title", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_TITLE)));
                    defaultDetailInfo.put("url", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_URL)));
                    defaultDetailInfo.put("memo", getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_MEMO)));
                }

            }
        }

        getCursor.close();
        close();

        return defaultDetailInfo;

    }

    /**
     * Sets the default flag to "0" on every row flagged "1", so afterwards no tag of either type
     * is the default.
     */
    public void deleteDefaultTag() { // Default 값 '1'인 태그를 '0'으로 Update

        open();

        try{

            mDb.beginTransaction();

            String where = DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG + " = " + "'1'";
            ContentValues updatevalues = new ContentValues();
            updatevalues.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG,"0");
            int updateResult = mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, updatevalues, where, null);

            if(updateResult > 0) {
                Log.d(TAG, "UPDATE SUCCESS RESULT VALUE : " + updateResult);
            } else {
                Log.d(TAG, "UPDATE FAIL RESULT VALUE : " + updateResult);
            }

        } catch (Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }

    }

    /**
     * Sets row id's default flag to "1" and returns the number of rows changed, 0 if the id is
     * absent. Other rows keep their flags; deleteDefaultTag is the method that clears them all.
     */
    public int deleteDefaultTagDetail(String id) { // id의 태그를 Default로 설정

        int updateResult = 0;

        open();

        try{

            mDb.beginTransaction();

            String where = DataBaseValues.COLUMN_ID + " = ?";
            ContentValues updatevalues = new ContentValues();
            updatevalues.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG,"1"); // Default 설정
            updateResult = mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, updatevalues, where, new String[]{String.valueOf(id)});

            if(updateResult > 0) {
                Log.d(TAG, "UPDATE SUCCESS RESULT VALUE : " + updateResult);
            } else {
                Log.d(TAG, "UPDATE FAIL RESULT VALUE : " + updateResult);
            }

        } catch (Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }

        return updateResult;
    }

    /**
     * Returns the stored default flag ("0" or "1") of row id, or null when no such row exists.
     */
    public String checkDefaultTagById(String id) { // id를 통해 특정 태그 Default 값 가져오기

        String defaultTagStr = null;
        String where = DataBaseValues.COLUMN_ID + " = ?";
        String[] selectColum = new String[]{DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG};

        open();

        Cursor getCursor = this.mDb.query(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, selectColum, where, new String[]{String.valueOf(id)}, null, null, null);

        if(getCursor != null) {
            getCursor.moveToFirst();
            if (getCursor.getCount() > 0) {
                defaultTagStr = getCursor.getString(getCursor.getColumnIndex(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG));
            }
        }

        getCursor.close();
        close();

        return defaultTagStr;

    }

    /**
     * Writes value into row id's default flag and nothing else; unlike the update methods with a
     * tagInfo, it does not clear other rows that are flagged "1".
     */
    public void updateDefaultTag(String id, String value) { // id의 태그 Default 값 변경

        open();

        try{

            mDb.beginTransaction();

            String where = DataBaseValues.COLUMN_ID + " = ?"; // _id row 의 Default값 변경
            ContentValues updatevalues = new ContentValues();
            updatevalues.put(DataBaseValues.TAGINFO_COLUMN_DEFAULT_TAG, value);
            int updateResult = mDb.update(DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME, updatevalues, where, new String[]{String.valueOf(id)});

            if(updateResult > 0) {
                Log.d(TAG, "UPDATE SUCCESS RESULT VALUE : " + updateResult);
            } else {
                Log.d(TAG, "UPDATE FAIL RESULT VALUE : " + updateResult);
            }

        } catch (Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();
        }

    }

    /**
     * Drops all three tables and rebuilds them empty inside one transaction, so user info,
     * agreement and every tag are removed.
     */
    public void deleteUser() { // 데이터 모두 삭제

        open();

        try{

            mDb.beginTransaction();

            mDb.execSQL("DROP TABLE IF EXISTS " + DataBaseValues.SMARTTAG_USERINFO_TABLE_NAME);
            mDb.execSQL("DROP TABLE IF EXISTS " + DataBaseValues.SMARTTAG_INFO_AGREE_TABLE_NAME);
            mDb.execSQL("DROP TABLE IF EXISTS " + DataBaseValues.SMARTTAG_TAGINFO_TABLE_NAME);
            // Rebuilt on the same open handle through the helper, because every other method
            // queries these tables and would fail if they were left missing.
            mDbHelper.onCreate(mDb); // 모든 테이블을 drop했기 때문에 다시 테이블 생성

        } catch (Exception e) {

        } finally {

            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            close();

        }

    }

    /**
     * Static nested helper, so it cannot see instance fields and reads its schema through the
     * outer static context; getInstance must therefore have run before the first open().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A change in the declared version makes the next getWritableDatabase call run
            // onUpgrade instead of reusing the file as is.
            super(context, DataBaseValues.DATABASE_NAME, null, DataBaseValues.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Schema comes from a string resource holding several statements, read through the
            // shared static context.
            query = mContext.getResources().getString(R.string.database_query);

            // execSQL runs a single statement, hence the split on ';'. String.split drops trailing
            // empty pieces, so a script ending in ';' does not yield an empty final statement; for
            // example "A;B;" gives "A" and "B".
            String[] queries = query.split(";");

            for(String sql : queries) {
                Log.v("query", "query is : " + sql);
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // On any version change the user-info table and its data are dropped, then the whole
            // schema script runs again through onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + DataBaseValues.SMARTTAG_USERINFO_TABLE_NAME);
            onCreate(db);
        }

    }
}
