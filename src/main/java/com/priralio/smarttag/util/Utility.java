/*
 * Static helpers for an Android NFC tag app, all reaching the app through
 * SmartTagApplication.getContext() unless a Context is passed in. Server-address choices are kept
 * in the "smarttag" preferences file and alarm switches in a separate "alarm" file, each read with
 * a default and written with a synchronous commit. Archive extraction runs unzip, which checks
 * each entry with isInsideDirectory, builds its parent folders with makeDirectory and streams it
 * out with copyInputStream. Tag writing runs setNfcWriteItems, which turns the chosen title, URL
 * and memo into records and returns one NdefMessage. The toast and dialog builder live in static
 * fields shared by every caller.
 */
package com.priralio.smarttag.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.SmartTagApplication;
import com.priralio.smarttag.model.parser.NFCTagParsor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The utility of smart tag application
 */
public class Utility {

	private static final String TAG = "Utility";

	/**
	 * Key names for the two preferences files: PREFS_NAME names the file holding PREFS_URL and
	 * PREFS_EDIT_URL, and ALARM names the file holding the three alarm keys.
	 */
	protected static final String PREFS_NAME = "smarttag";
	protected static final String PREFS_URL = "url";
	protected static final String PREFS_EDIT_URL = "edit_url";
	protected static final String ALARM = "alarm";
	protected static final String ALL_ALARM = "allalarm";
	protected static final String SOUND_ALARM = "soundalarm";
	protected static final String VIB_ALARM = "vibalarm";

	public final static int COMMON_USE_URL = 0;
	public final static int INPUT_URL = 1;
	/**
	 * The on/off codes differ per switch (0/1, 3/4, 5/6), so a value must be compared with the
	 * constants of the same switch it was read from.
	 */
	public final static int ALL_ALARM_ON = 0;
	public final static int ALL_ALARM_OFF = 1;
	public final static int SOUND_ALARM_ON = 3;
	public final static int SOUND_ALARM_OFF = 4;
	public final static int VIB_ALARM_ON = 5;
	public final static int VIB_ALARM_OFF = 6;

	/**
	 * Each label below is matched against both a 5-character and a 6-character form of its code,
	 * as returned by getSimOperator.
	 */
	private static final String OPERATOR_UPLUS_1 = "45006";
	private static final String OPERATOR_UPLUS_2 = "450006";
	private static final String OPERATRO_SKT_1 = "45005";
	private static final String OPERATRO_SKT_2 = "450005";
	private static final String OPERATRO_KT_TYPE1 = "45008";
	private static final String OPERATRO_KT_TYPE2 = "450008";
	private static final String OPERATRO_KT_TYPE3 = "45002";
	private static final String OPERATRO_KT_TYPE4 = "450002";
	private static final String OPERATRO_KT_TYPE5 = "45004";
	private static final String OPERATRO_KT_TYPE6 = "450004";

	private static final int DOWNLOAD_BUFFER_SIZE = 65536;

	private static final long REMAINING_PEROID = 86400000 * 10;

	/**
	 * Shared across calls; each roaming dialog replaces the builder left by the previous one.
	 */
	private static AlertDialog.Builder builder;
	/**
	 * Created on the first showToast call and reused afterwards, so later calls change only its
	 * text.
	 */
	private static Toast mToast;

	/**
	 * Gets file extension.
	 * @param url The url string 
	 * @return file extension string if no file extension, return null.
	 */
	public static String getExtension(String url) {
		// Searches the whole string, not just the last path segment: "archive.tar.gz" gives "gz",
		// "file." gives "" and "readme" gives null.
		int point = url.lastIndexOf('.');

		return (point < 0) ? null : url.substring(point + 1);
	}

	/**
	 * Operator check
	 * @return operator
	 */
	public static String operatorChecked() {
		
		String type = null;
		
		TelephonyManager telMgr = (TelephonyManager) SmartTagApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator returns the numeric operator code of the SIM. When it is null the method
		// returns null, and any code not listed below returns "ETC".
		String operatorNumber = telMgr.getSimOperator();
		
		if (operatorNumber != null) {
			if (operatorNumber.equals(OPERATOR_UPLUS_1) || operatorNumber.equals(OPERATOR_UPLUS_2)) {
				type = "LGU";
			} else if (operatorNumber.equals(OPERATRO_SKT_1) || operatorNumber.equals(OPERATRO_SKT_2)) { 
				type = "SKT";
			} else if (operatorNumber.equals(OPERATRO_KT_TYPE1) || operatorNumber.equals(OPERATRO_KT_TYPE2) 
					|| operatorNumber.equals(OPERATRO_KT_TYPE3) || operatorNumber.equals(OPERATRO_KT_TYPE4)
					|| operatorNumber.equals(OPERATRO_KT_TYPE5) || operatorNumber.equals(OPERATRO_KT_TYPE6)) { 
				type = "KTT";
			} else {
				type = "ETC";
			}
		}
		return type;
	}

	/**
	 * Server URL check
	 * @return server URL type
	 */
	public static int serverURLCheck() {
		int checkUrl = 0;
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// Returns COMMON_USE_URL (0) until setServerURL has stored a value.
		checkUrl = settings.getInt(PREFS_URL, COMMON_USE_URL);
		return checkUrl;
	}

	/**
	 * Set server URL
	 * @param checkUrl
	 */
	public static void setServerURL(int checkUrl) {
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREFS_URL, checkUrl);
		// commit writes to disk before returning; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * Set input server URL
	 * @param inputURL
	 */
	public static void setInputServerURL(String inputURL) {
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_EDIT_URL, inputURL);
		editor.commit();
	}

	/**
	 * Get input server URL
	 * @return complete input server URL
	 */
	public static String getInputServerURL() {
		String inputURL = "";
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// An address that was never stored reads as "", and that empty string is still formatted
		// into the URL.
		inputURL = settings.getString(PREFS_EDIT_URL, "");
		String url = SmartTagApplication.getContext().getResources().getString(R.string.request_test_url);
		// The stored host is placed into the request_test_url resource with String.format, so that
		// resource must be a format string.
		url = String.format(url, inputURL);
		return url;
	}

	/**
	 * Get input server IP
	 * @return input server IP
	 */
	public static String getInputServerIp() {
		String inputURL = "";
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		inputURL = settings.getString(PREFS_EDIT_URL, "");
		return inputURL;
	}

	/**
	 * Get server URL
	 * @return complete server URL
	 */
	public static String getServerURL() {
		String url = SmartTagApplication.getContext().getResources().getString(R.string.request_test_url);
		// Formats the same resource as getInputServerURL but with a fixed host instead of the
		// stored one.
		url = String.format(url, "nfctag.example:8099");
		return url;
	}

	/**
	 * Get all alarm check (0 = alarm on, 1 = alarm off)
	 * @return state of alarm
	 */
	public static int getAllAlarm() {
		int checkAlarm = 0;
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				ALARM, Context.MODE_PRIVATE);
		// Every alarm getter falls back to its ON constant, so a fresh install reports all three
		// alarms as on.
		checkAlarm = settings.getInt(ALL_ALARM, ALL_ALARM_ON);
		return checkAlarm;
	}

	/**
	 * Set all alarm check (0 = alarm on, 1 = alarm off)
	 * @param checkAlarm 
	 */
	public static void setALLAlarm(int checkAlarm) {
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(ALL_ALARM, checkAlarm);
		editor.commit();
	}

	/**
	 * Get sound alarm check
	 * @return state of sound alarm
	 */
	public static int getSoundAlarm() {
		int checkAlarm = 0;
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				ALARM, Context.MODE_PRIVATE);
		checkAlarm = settings.getInt(SOUND_ALARM, SOUND_ALARM_ON);
		return checkAlarm;
	}

	/**
	 * Set sound alarm check
	 * @param checkAlarm
	 */
	public static void setSoundAlarm(int checkAlarm) {
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SOUND_ALARM, checkAlarm);
		editor.commit();
	}

	/**
	 * Get vibrator alarm check
	 * @return state of vibrator alarm
	 */
	public static int getVibAlarm() {
		int checkAlarm = 0;
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				ALARM, Context.MODE_PRIVATE);
		checkAlarm = settings.getInt(VIB_ALARM, VIB_ALARM_ON);
		return checkAlarm;
	}

	/**
	 * Set vibrator alarm check
	 * @param checkAlarm
	 */
	public static void setVibAlarm(int checkAlarm) {
		SharedPreferences settings = SmartTagApplication.getContext().getSharedPreferences(
				ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(VIB_ALARM, checkAlarm);
		editor.commit();
	}

	/**
	 * Get version name
	 * @return version name
	 */
	public static String getVersionName() {
		PackageInfo pi = null;
		try {
			// Flags 0 ask only for basic package data, which is enough for versionName.
			pi = SmartTagApplication.getContext().getPackageManager().getPackageInfo(SmartTagApplication.getContext().getPackageName (), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   

		String strVersionName = pi.versionName;
		return strVersionName;
	}

	/**
	 * Get current time in milliseconds
	 * @return time
	 */
	public static long getCurrentTimeInMillis() {
		// Calendar.getInstance() uses the current time, so this equals the epoch time in
		// milliseconds.
		Calendar calender = Calendar.getInstance();
		return calender.getTimeInMillis();
	}

	/**
	 * Deletes depth-first: files and subfolders go before their parent, because File.delete
	 * removes only empty folders.
	 */
	public static void removeDirectoryAndFiles(File fileOrDirectory) {
		if(fileOrDirectory == null)
			return;
		try {
			if (fileOrDirectory.isDirectory()) {
				File[] fileList = fileOrDirectory.listFiles();
				int fileSize = fileList.length;
				for (int inx = 0; inx < fileSize; inx++) {
					if (fileList[inx] != null) {
						if (fileList[inx].isDirectory())
							removeDirectoryAndFiles(fileList[inx]);
						else
							fileList[inx].delete();
					}
				}
			}
			fileOrDirectory.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @func copyInputStream
	 * @brief copy stream data function, closes both streams when done
	 * @param InputStream in, OutputStream out
	 * @throws IOException
	 */
	private static void copyInputStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int len;

		try {
			// read returns -1 only at end of stream; a zero-length read writes nothing and the
			// loop goes on.
			while ((len = in.read(buffer)) >= 0)
				out.write(buffer, 0, len);
		} finally {
			// Closing here means the caller must not reuse either stream once this returns or
			// throws.
			in.close();
			out.close();
		}
	}

	/**
	 * @func makeDirectory
	 * @brief directory creation function
	 * @param String dir, String path
	 */
	private static void makeDirectory(String dir, String path) {
		File file;
		// Creates each folder of the path before its last '/', relative to dir, which ends in '/'.
		// A path with no '/' creates nothing.
		int index = path.indexOf('/');

		// Recurses one segment at a time: with dir "/out/" and path "a/b/c.txt" it creates
		// "/out/a", then "/out/a/b", then stops at "c.txt". A leading '/' gives index 0, so
		// nothing is created.
		if (index > 0) {
			String subDir = path.substring(0, index);
			file = new File(dir + subDir);

			if ((file != null) && (file.exists() == false)) {
				// mkdir makes a single level; this works only because the recursion creates each
				// parent before its child.
				file.mkdir();
			}
			makeDirectory(file.getAbsolutePath() + "/",
					path.substring(index + 1, path.length()));
		} else {
			return;
		}
	}

	/**
	 * @func isInsideDirectory
	 * @brief checks that an entry name resolves to a location inside the given directory
	 * @param String dir, String name
	 * @throws IOException
	 */
	private static boolean isInsideDirectory(String dir, String name) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so "sub/../../x" is judged by where it
		// really lands.
		String base = new File(dir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			// The trailing separator stops a sibling such as "/data/outx" from passing as inside
			// "/data/out".
			base = base + File.separator;
		}
		String target = new File(dir + name).getCanonicalPath();
		return target.startsWith(base);
	}

	/**
	 * @func unzip
	 * @brief unzip function
	 * @param String DirPath, String ZipPath
	 */
	public static boolean unzip(String DirPath, String ZipPath) {
		// The zip file is closed however extraction ends; false tells the caller it failed.
		try (ZipFile zipFile = new ZipFile(ZipPath)) {
			Enumeration<?> entries = zipFile.entries();
			String entryName;
			String path;
			StringBuilder sbPath = new StringBuilder();
			sbPath.append(DirPath);
			sbPath.append("/");
			// Every entry path is this directory plus "/" plus the entry name.
			path = sbPath.toString();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry == null) {
					continue;
				}
				entryName = entry.getName();
				// Entries that would land outside the target directory are skipped, not extracted;
				// extraction of the rest goes on.
				if (!isInsideDirectory(path, entryName)) {
					System.err.println("Skipping entry outside target directory: " + entryName);
					continue;
				}
				if (entry.isDirectory()) {
					System.err.println("Extracting directory: " + entryName);
					(new File(path + entryName)).mkdir();
					continue;
				}
				System.err.println("Extracting file: " + entryName);
				// Parent folders are created first, since FileOutputStream cannot create them
				// itself.
				makeDirectory(path, entryName);
				// copyInputStream closes both the entry stream and the file stream, so each file
				// is closed before the next entry.
				copyInputStream(zipFile.getInputStream(entry),
						new BufferedOutputStream(new FileOutputStream(path
								+ entryName)));
			}
			zipFile.close();
		} catch (IOException ioe) {
			System.err.println("Unhandled exception:");
			ioe.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Get OS version
	 * @return OS version
	 */
	public static String getOSVersion() {
		String osVersion = Build.VERSION.RELEASE;
		// Logs at verbose level each time it is called.
		Log.v("OSVersion", "OSVersion IS : " + osVersion);
		return osVersion;
	}

	/**
	 * Get model name
	 * @return model name
	 */
	public static String getModelName() {
		String modelName = Build.MODEL;
		Log.v("ModelName", "ModelName IS : " + modelName);
		return modelName;
	}

	/**
	 * Get CTN  
	 * @return CTN
	 */
	public static String getCTN() {
		TelephonyManager telephony = (TelephonyManager) SmartTagApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Strips the first "+82" and restores a leading 0, then widens the result to 12 digits.
		// Example: "+821012345678" gives "1012345678", then "01012345678", then "010012345678". A
		// 10-digit "0111234567" becomes "011001234567". No line number gives "".
		String CTN = telephony.getLine1Number() == null ? "" : telephony.getLine1Number().replaceFirst("\\+[8][2]","");
		if (CTN.startsWith("1")) {
			CTN = "0" + CTN;
		}
		if (CTN.length() == 10) {
			CTN = CTN.substring(0, 3) + "00" + CTN.substring(3, CTN.length());
		} else if (CTN.length() == 11){
			CTN = CTN.substring(0, 3) + "0" + CTN.substring(3, CTN.length());
		}
		Log.v("CTN", "CTN IS : " + CTN);
		return CTN;
	}
	
	/**
	 * Get time
	 * @return time
	 */
	public static String getTime() {
		Calendar cal = Calendar.getInstance();
		// Twelve digits in the device's local time zone: two-digit year, then month, day, hour
		// (00-23), minute and second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		String time = sdf.format(cal.getTime());
		Log.v("" , "Time IS : " + time);
		return time;  
	}

	/**
	 * Toast show
	 * @param context
	 * @param message
	 * @param longTime
	 */
	public static void showToast(Context context , String message , int longTime) {
		// Reusing the toast keeps the Context and duration of the first call; later context and
		// longTime arguments are ignored.
		if (mToast != null) {
			mToast.setText(message);
		} else {
			mToast = Toast.makeText(context , message, longTime);
		}
		
		mToast.show();
	}

	/**
	 * Writes every byte as "=XX" using Shift_JIS, or the platform charset if that is unsupported.
	 * Negative bytes print as two hex digits (-1 as "FF"). The count grows by 3 per byte, reaching
	 * 69 after 23 bytes, when a soft break "=\r\n" is added and the count restarts.
	 */
	public static String encodeQuotedPrintable(String str) {
		StringBuilder builder = new StringBuilder();
		byte[] bytes;
		int bytesLength = 0;
		try {
			bytes = str.getBytes("SHIFT_JIS");
		} catch (UnsupportedEncodingException e) {
			bytes = str.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			builder.append(String.format("=%02X", bytes[i]));
			bytesLength = bytesLength + 3;
			if (bytesLength >= 67) {
				builder.append("=\r\n");
				bytesLength = 0;
			}
		}
		return builder.toString();
	}

	public static void isRoamingOnDialog(Context context) {
		// The context must be an Activity because of the cast. When it is hosted inside a parent
		// activity, the dialog is built on the parent.
		if (((Activity) context).getParent() != null) {
			builder = new AlertDialog.Builder(((Activity) context).getParent());
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setMessage(context.getResources().getString(R.string.roaming_message));
		builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Choosing "no" broadcasts the destroy action through the application context before
		// dismissing; choosing "yes" only dismisses.
		builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent destroyIntent = new Intent("com.priralio.smarttag.ACTION_DESTROY");
				SmartTagApplication.getContext().sendBroadcast(destroyIntent);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public static boolean checkInstallApp(String packageName, Context mContext) {
		List<ApplicationInfo> packages;
		PackageManager pm;
		boolean checkInstallApp = false;
		pm = mContext.getPackageManager();
		// GET_UNINSTALLED_PACKAGES also lists apps that were removed but kept their data, so these
		// count as installed here.
		packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// The loop does not stop at a match; it logs every package name and scans the whole list.
		for (ApplicationInfo packageInfo : packages) {
			Log.v("" , "PACKAGE NAME IS : "+ packageInfo.packageName);
			if (packageInfo.packageName.equals(packageName)) {
				checkInstallApp = true;
			}
		}
		return checkInstallApp;
	}

	/**
	 * Counts characters below 128 as 1 and all others as 2, so "ab" gives 2 and "ab" plus one
	 * Hangul syllable gives 4.
	 */
	public static int getByteLength(String str) {
		char[] tempChar = new char[str.length()];
		int strLength = 0;
		for (int i = 0; i < tempChar.length; i++) {
			tempChar[i] = str.charAt(i);
			if (tempChar[i] < 128) {
				strLength++;
			} else {
				strLength = strLength + 2;
			}
		}
		return strLength;
	}

	/**
	 * Create NdefMessage with user info
	 * @param tagTextValue
	 * @param inputCheckflag
	 * @return NdefMessage
	 */
	public static NdefMessage setNfcWriteItems(HashMap<String, String> tagTextValue, HashMap<String, Boolean> inputCheckflag) {
		NdefRecord[] mRecords = null;
		int recordSize = 0;
		int index = 0;

		// Each of the three flags must be present in the map, because each Boolean is unboxed for
		// the comparison.
		if (inputCheckflag.get("titleInputbl") == true) recordSize++;
		if (inputCheckflag.get("urlInputbl") == true) recordSize++;
		if (inputCheckflag.get("memoInputbl") == true) recordSize++;

		if (recordSize == 1) {
			mRecords = new NdefRecord[1];
		} else if (recordSize == 2) {
			mRecords = new NdefRecord[2];
		} else if (recordSize == 3) {
			mRecords = new NdefRecord[3];
		}

		// Records go in fixed order: title, URL, memo. Index counts only the included ones, so
		// with title and memo set the array has 2 slots, title at 0 and memo at 1.
		if (inputCheckflag.get("titleInputbl") == true) {
			NdefRecord titleRecord = Utility.setTextRecord(tagTextValue.get("title"));
			mRecords[index] = titleRecord;
			index++;
		}
		if(inputCheckflag.get("urlInputbl") == true) {
			NdefRecord urlRecord = Utility.setUrlRecord(tagTextValue.get("url"));
			mRecords[index] = urlRecord;
			index++;
		}
		if (inputCheckflag.get("memoInputbl") == true) {
			NdefRecord memoRecord = Utility.setTextMemoRecord(tagTextValue.get("memo"));
			mRecords[index] = memoRecord;
		}

		return new NdefMessage(mRecords);
	}

	/**
	 * Builds an NFC Forum Text record: status byte 0x02 gives a language-code length of 2 with the
	 * top bit clear (UTF-8), then "ko", then the text in the platform charset. "Hi" gives the
	 * 5-byte payload 02 'k' 'o' 'H' 'i'.
	 */
	private static NdefRecord setTextRecord(String text) {
		NdefRecord rtdText = null;
		try {
			byte[] textBytes = text.getBytes();
			byte[] payload = new byte[textBytes.length + 3];

			payload[0] = 0x02;
			payload[1] = (byte) 'k';
			payload[2] = (byte) 'o';
			System.arraycopy(textBytes, 0, payload, 3, textBytes.length);

			rtdText = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
		} catch (NoClassDefFoundError e) {
			// NFC classes unavailable; the record stays null
		}

		return rtdText;
	}

	/**
	 * Uses the same payload layout as setTextRecord: status byte, "ko", then the text bytes.
	 */
	private static NdefRecord setTextMemoRecord(String text) {
		NdefRecord rtdText = null;
		try {
			byte[] textBytes = text.getBytes();
			byte[] payload = new byte[textBytes.length + 3];

			payload[0] = 0x02;
			payload[1] = (byte) 'k';
			payload[2] = (byte) 'o';
			System.arraycopy(textBytes, 0, payload, 3, textBytes.length);

			rtdText = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
		} catch (NoClassDefFoundError e) {
			// NFC classes unavailable; the record stays null
		}

		return rtdText;
	}

	private static NdefRecord setUrlRecord(String uri) {
		NdefRecord rtdUri = null;

		try {
			byte prefix = 0;
			// Scans from index 1 and takes the first prefix the URI starts with, so the order of
			// URI_PREFIXES decides which prefix wins when several match.
			for (int i = 1; i < NFCTagParsor.URI_PREFIXES.length; i++) {
				if (uri.startsWith(NFCTagParsor.URI_PREFIXES[i])) {
					prefix = (byte) i;
					break;
				}
			}
			// Removes the matched prefix; the payload then carries only its index in the first
			// byte, or 0 when nothing matched.
			if (prefix > 0) {
				uri = uri.substring(NFCTagParsor.URI_PREFIXES[prefix].length());
			}
			int len = 0;
			for (int i = 0 ; i < uri.length() ; i++ ) {
				char c = uri.charAt(i);
				// Adds up the byte length of each character in the platform charset, and that
				// total is both the payload size and the number of UTF-8 bytes copied.
				len = len + String.valueOf(c).getBytes().length;
			}
			byte[] payload = new byte[len + 1];
			payload[0] = prefix;
			System.arraycopy(uri.getBytes("UTF-8"), 0, payload, 1, len);
			rtdUri = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
		} catch (NoClassDefFoundError e) {
			// NFC classes unavailable; the record stays null
		} catch (UnsupportedEncodingException e) {
			// the record stays null
		}

		return rtdUri;
	}
}
