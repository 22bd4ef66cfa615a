/*
 * Lets the user enter card details (name, phone, email, address, company, homepage), save them as
 * the card row through SmartTagDAO, and write them to an NFC tag as vCard 2.1 text. onResume loads
 * the stored default-tag flag and the first card row, fills the fields (preferring edits kept by
 * onPause), and wires every listener. A TextWatcher on each field recomputes a byte count and
 * enables Save and Write only while both name and phone are non-blank. Pressing Write builds
 * vCardValue and shows a spinner; a tag intent arriving in onNewIntent while that spinner is up
 * writes the message and closes the screen. Save either inserts or updates the card row, and when
 * the ribbon toggle is "ON" and a default tag already exists it may first ask whether to replace
 * it. A receiver registered in onCreate closes the screen when the destroy action is broadcast.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.core.NfcCommon;
import com.priralio.smarttag.ui.core.NfcTag;
import com.priralio.smarttag.ui.database.SmartTagDAO;
import com.priralio.smarttag.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the click, touch and editor-action listener for its own views; each callback picks its
 * case by comparing the view argument with the fields looked up in onResume.
 */
public class SmartTagMakeMyCardTagActivity extends Activity implements View.OnClickListener, View.OnTouchListener,
		TextView.OnEditorActionListener {
	private final String TAG = "TagMakeMyCardActivity";

	private LinearLayout makeTagLayout;
	private ImageView makeTagButton;
	private LinearLayout readTagLayout;
	private ImageView readTagButton;

	private Button saveTagButton;
	private Button cancalButton2;

	private EditText nameInputEditText;
	private EditText telInputEditText;
	private EditText emailInputEditText;
	private EditText addressInputEditText;
	private EditText companyInputEditText;
	private EditText homepageInputEditText;

	private Button smartTagSettingButton;

	/**
	 * Null on devices without NFC, so every enable or disable call checks it first.
	 */
	private NfcAdapter mAdapter;
	/**
	 * Rebuilt on every resume and handed to foreground dispatch so that tag intents return to this
	 * same instance.
	 */
	private PendingIntent mPendingIntent;
	/**
	 * Holds the most recently built message; writeTag receives it as an argument rather than
	 * reading this field.
	 */
	private NdefMessage mMessage;

	private LinearLayout myCardTouchLayout;

	private SmartTagDAO mSmartTagDAO;
	private ImageView makeMyCardDefaultTag;

	private TextView bubbleText;

	private View includeTitleTabView;

	private Button writeTagButton;

	private TextView myCardByteShowTextView;

	/**
	 * The Write spinner; whether it is showing is the only signal onNewIntent uses to decide that
	 * a tag write is pending.
	 */
	private ProgressDialog dialog;

	/**
	 * Flag text taken from element 1 of the default-tag list; "0" and "1" are the values the code
	 * compares against.
	 */
	private String defaultTagInfoStr = null;
	/**
	 * Row id and column values from the first stored card row, or from onPause copies; save uses
	 * them to choose between insert and update.
	 */
	private String idStr = null;
	private String nameStr;
	private String telStr;
	private String emailStr;
	private String addStr;
	private String comStr;
	private String homepageStr;
	private String taginfoStr = null;

	private String nameInputStr = null;
	private String telInputStr = null;
	private String emailInputStr = null;
	private String addressInputStr = null;
	private String companyInputStr = null;
	private String homepageInputStr = null;

	/**
	 * Copies kept by onPause so the next onResume can put unsaved edits back into the fields; they
	 * live only as long as this instance.
	 */
	private String onTempidStr = null;
	private String onTempnameInputStr = null;

	private String onTemptelInputStr = null;
	private String onTempemailInputStr = null;
	private String onTempaddressInputStr = null;
	private String onTempcompanyInputStr = null;
	private String onTemphomepageInputStr = null;

	private String onTemptaginfoStr = null;

	private boolean onTouchFlag = true;

	/**
	 * Each holds "ON" or "OFF". The first state is the value loaded in onResume; the change state
	 * is flipped by the ribbon image and decides the default flag at save time.
	 */
	private String defaultTagFirstState = null;
	private String defaultTagChangeState = null;

	/**
	 * Null until Write builds it, and set back to null when the write times out; setNfcWriteItems
	 * only fills its record when this is non-null.
	 */
	private String vCardValue = null;

	/**
	 * vCard 2.1 line prefixes. Every property line is prefix + value + CRLF, so the name "abc"
	 * becomes "N;CHARSET=UTF-8:abc\r\n".
	 */
	private String vCardHeader = "BEGIN:VCARD";
	private String vCardVer = "VERSION:2.1";
	private String vCardName = "N;CHARSET=UTF-8:"; // 이름
	private String vCardFName = "FN;CHARSET=UTF-8:"; // 이름(포맷용)
	private String vCardCell = "TEL;TYPE=CELL,VOICE:"; // 전화번호
	private String vCardEMAIL = "EMAIL;TYPE=WORK,INTERNET:"; // 이메일
	private String vCardADR = "ADR;TYPE=HOME:"; // 주소
	private String vCardORG = "ORG:"; // 회사명
	private String vCardURL = "URL:"; // 홈페이지
	private String vCardEnd = "END:VCARD";
	private String vCardCRLF = "\r\n";

	/**
	 * Created and registered in onCreate, unregistered and cleared in onDestroy.
	 */
	private DestroyReceiver destroyReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_make_mycard_activity);

		// Registered in onCreate rather than onResume so the screen can still be closed while it
		// is paused, which matches the single unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		destroyReceiver = new DestroyReceiver();
		// 받을 메시지들을 정한다.
		filter.addAction("com.priralio.smarttag.ACTION_DESTROY");
		this.registerReceiver(destroyReceiver, filter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is fetched again on every resume; when it is null, foreground dispatch is
		// simply skipped.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		// SINGLE_TOP makes tag intents reach onNewIntent on this instance instead of starting a
		// new one. Passing null filters and null tech lists tells foreground dispatch to route
		// every discovered tag here while the screen is resumed.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}

		// Views are looked up and their listeners attached on every resume, not only once in
		// onCreate.
		myCardTouchLayout = (LinearLayout) findViewById(R.id.myCardTouchLayout);
		myCardTouchLayout.setOnTouchListener(this);

		smartTagSettingButton = (Button) findViewById(R.id.smarttagSettingButton);
		smartTagSettingButton.setOnClickListener(this);

		writeTagButton = (Button) findViewById(R.id.writeTagButton);

		saveTagButton = (Button) findViewById(R.id.saveTagButton);
		cancalButton2 = (Button) findViewById(R.id.cancalButton2);

		makeMyCardDefaultTag = (ImageView) findViewById(R.id.makeMyCardDefaultTag);
		makeMyCardDefaultTag.setOnClickListener(this);
		bubbleText = (TextView) findViewById(R.id.bubbleText);

		myCardByteShowTextView = (TextView) findViewById(R.id.myCardByteShowTextView);

		// The DAO is created lazily through getInstance and reused for the rest of the instance.
		if (mSmartTagDAO == null) {
			mSmartTagDAO = SmartTagDAO.getInstance(this);
		}
		ArrayList<String> defaultTagInfo = mSmartTagDAO.getDefaultTagInfo();
		ArrayList<HashMap<String, String>> myCardInfo = mSmartTagDAO.getMyCardInfo();
		Log.v("", "MYCARD INFO : " + myCardInfo.size());
		if (defaultTagInfo != null) {
			if (defaultTagInfo.size() > 0) {
				// Index 1 of the default-tag row is the flag. When it is "0", the toggle starts at
				// "ON" and the first card row is loaded.
				defaultTagInfoStr = defaultTagInfo.get(1);
				if (defaultTagInfoStr.equals("0")) {
					defaultTagFirstState = "ON";
					defaultTagChangeState = "ON";
					makeMyCardDefaultTag.setImageDrawable(getResources().getDrawable(
							R.drawable.ribbon_bt_selector));
					idStr = myCardInfo.get(0).get("id");
					nameStr = myCardInfo.get(0).get("name");
					telStr = myCardInfo.get(0).get("tel");
					emailStr = myCardInfo.get(0).get("email");
					addStr = myCardInfo.get(0).get("address");
					comStr = myCardInfo.get(0).get("company");
					homepageStr = myCardInfo.get(0).get("homepage");
					taginfoStr = myCardInfo.get(0).get("taginfo");
					// A missing name or phone hides nothing. It shows the hint bubble and disables
					// Save and Write until the TextWatcher sees both filled.
					if (nameStr.equals("") || telStr.equals("")) {
						bubbleText.setVisibility(View.VISIBLE);
						saveTagButton.setEnabled(false);
						writeTagButton.setEnabled(false);
					} else {
						bubbleText.setVisibility(View.GONE);
						saveTagButton.setEnabled(true);
						writeTagButton.setEnabled(true);
					}
				} else {
					defaultTagFirstState = "OFF";
					defaultTagChangeState = "OFF";
					makeMyCardDefaultTag.setImageDrawable(getResources().getDrawable(
							R.drawable.ribbon_bt_disabled));
					// When the flag is not "0" the toggle starts "OFF", and card values are loaded
					// only if a card row exists.
					if (myCardInfo.size() > 0) {
						idStr = myCardInfo.get(0).get("id");
						nameStr = myCardInfo.get(0).get("name");
						telStr = myCardInfo.get(0).get("tel");
						emailStr = myCardInfo.get(0).get("email");
						addStr = myCardInfo.get(0).get("address");
						comStr = myCardInfo.get(0).get("company");
						homepageStr = myCardInfo.get(0).get("homepage");
						taginfoStr = myCardInfo.get(0).get("taginfo");
						if (nameStr.equals("") || telStr.equals("")) {
							bubbleText.setVisibility(View.VISIBLE);
							saveTagButton.setEnabled(false);
							writeTagButton.setEnabled(false);
						} else {
							bubbleText.setVisibility(View.GONE);
							saveTagButton.setEnabled(true);
							writeTagButton.setEnabled(true);
						}
					} else {
						bubbleText.setVisibility(View.VISIBLE);
						saveTagButton.setEnabled(false);
						writeTagButton.setEnabled(false);
					}
				}
			} else {
				// An empty default-tag list starts the toggle at "ON".
				defaultTagFirstState = "ON";
				defaultTagChangeState = "ON";
				makeMyCardDefaultTag.setImageDrawable(getResources().getDrawable(
						R.drawable.ribbon_bt_selector));
				if (myCardInfo.size() > 0) {
					idStr = myCardInfo.get(0).get("id");
					nameStr = myCardInfo.get(0).get("name");
					telStr = myCardInfo.get(0).get("tel");
					emailStr = myCardInfo.get(0).get("email");
					addStr = myCardInfo.get(0).get("address");
					comStr = myCardInfo.get(0).get("company");
					homepageStr = myCardInfo.get(0).get("homepage");
					taginfoStr = myCardInfo.get(0).get("taginfo");
					// Here the bubble depends on all six loaded values being null, and the buttons
					// keep whatever enabled state they already had.
					if (nameStr == null && telStr == null && emailStr == null && addStr == null
							&& comStr == null && homepageStr == null) {
						bubbleText.setVisibility(View.VISIBLE);
					} else {
						bubbleText.setVisibility(View.GONE);
					}
				} else {
					// With no card row, nameStr and telStr still hold earlier values (null on a
					// first resume), so a brand-new screen starts with the bubble shown and both
					// buttons off.
					if (nameStr == null && telStr == null) {
						bubbleText.setVisibility(View.VISIBLE);
						saveTagButton.setEnabled(false);
						writeTagButton.setEnabled(false);
					} else {
						bubbleText.setVisibility(View.GONE);
						saveTagButton.setEnabled(true);
						writeTagButton.setEnabled(true);
					}
				}
			}
		} else {
			// A null default-tag list gives "OFF" without changing the ribbon image or loading any
			// card values.
			defaultTagFirstState = "OFF";
			defaultTagChangeState = "OFF";
		}

		// The shared title bar marks the make tab as selected; only the read tab gets a click
		// listener, and onClick sends it to SmartTagMainActivity.
		includeTitleTabView = findViewById(R.id.includeTitleTabView);
		makeTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.makeTagLayout);
		makeTagButton = (ImageView) includeTitleTabView.findViewById(R.id.makeTagButton);
		makeTagLayout.setSelected(true);
		makeTagButton.setSelected(true);
		readTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.readTagLayout);
		readTagButton = (ImageView) includeTitleTabView.findViewById(R.id.readTagButton);
		readTagLayout.setOnClickListener(this);

		// Each temp string collects one vCard line for the starting byte count and stays "" when
		// its value is null.
		String tempNameStr = "";
		String tempTelStr = "";
		String tempEmailStr = "";
		String tempAddressStr = "";
		String tempComStr = "";
		String tempHomepageStr = "";

		nameInputEditText = (EditText) findViewById(R.id.nameInputEditText);
		nameInputEditText.setPrivateImeOptions("defaultInputmode=korea;");
		nameInputEditText.setOnTouchListener(this);
		// Restore values kept in onPause
		if (idStr == null && onTempidStr != null) {
			idStr = onTempidStr;
		}
		if (taginfoStr == null && onTemptaginfoStr != null) {
			taginfoStr = onTemptaginfoStr;
		}
		if (onTempnameInputStr != null) {
			nameStr = onTempnameInputStr;
		}
		if (onTemptelInputStr != null) {
			telStr = onTemptelInputStr;
		}
		if (onTempemailInputStr != null) {
			emailStr = onTempemailInputStr;
		}
		if (onTempaddressInputStr != null) {
			addStr = onTempaddressInputStr;
		}
		if (onTempcompanyInputStr != null) {
			comStr = onTempcompanyInputStr;
		}
		if (onTemphomepageInputStr != null) {
			homepageStr = onTemphomepageInputStr;
		}

		// A non-null value fills its field and adds its line to the count. An empty string still
		// adds a bare line such as "N;CHARSET=UTF-8:\r\n".
		if (nameStr != null) {
			nameInputEditText.setText(nameStr);
			tempNameStr = vCardName + nameStr + vCardCRLF;
		}
		telInputEditText = (EditText) findViewById(R.id.telInputEditText);
		telInputEditText.setOnTouchListener(this);
		if (telStr != null) {
			telInputEditText.setText(telStr);
			tempTelStr = vCardCell + telStr + vCardCRLF;
		}
		emailInputEditText = (EditText) findViewById(R.id.emailInputEditText);
		if (emailStr != null) {
			emailInputEditText.setText(emailStr);
			tempEmailStr = vCardEMAIL + emailStr + vCardCRLF;
		}
		addressInputEditText = (EditText) findViewById(R.id.addressInputEditText);
		addressInputEditText.setPrivateImeOptions("defaultInputmode=korea;");
		addressInputEditText.setOnTouchListener(this);
		if (addStr != null) {
			addressInputEditText.setText(addStr);
			tempAddressStr = vCardADR + addStr + vCardCRLF;
		}
		companyInputEditText = (EditText) findViewById(R.id.companyInputEditText);
		companyInputEditText.setPrivateImeOptions("defaultInputmode=korea;");
		companyInputEditText.setOnTouchListener(this);
		if (comStr != null) {
			companyInputEditText.setText(comStr);
			tempComStr = vCardORG + comStr + vCardCRLF;
		}
		homepageInputEditText = (EditText) findViewById(R.id.homepageInputEditText);
		if (homepageStr != null && !homepageStr.equals("")) {
			if (homepageStr.contains("http://") || homepageStr.contains("https://")) {
				homepageInputEditText.setText(homepageStr);
				homepageInputEditText.setSelection(homepageInputEditText.length());
			} else {
				homepageInputEditText.setText("http://" + (homepageStr == null ? "" : homepageStr));
				homepageInputEditText.setSelection(homepageInputEditText.length());
			}
			tempHomepageStr = vCardURL + homepageStr + vCardCRLF;
		} else {
			homepageInputEditText.setText("http://");
			homepageInputEditText.setSelection(homepageInputEditText.length());
		}

		// This local addStr hides the field of the same name only inside onResume; the save branch
		// in onClick reads the field.
		String addStr = tempNameStr + tempTelStr + tempEmailStr + tempAddressStr + tempComStr
				+ tempHomepageStr;

		// The field texts are joined only to test whether any field holds text before the count is
		// shown.
		String checkEmptyStr = nameInputEditText.getText().toString()
				+ telInputEditText.getText().toString() + emailInputEditText.getText().toString()
				+ addressInputEditText.getText().toString()
				+ companyInputEditText.getText().toString()
				+ homepageInputEditText.getText().toString();
		if (checkEmptyStr.length() > 0) {
			myCardByteShowTextView.setText(Integer.toString(Utility.getByteLength(addStr)) + "byte");
		} else {
			myCardByteShowTextView.setText("0byte");
		}

		nameInputEditText.setPrivateImeOptions("defaultInputmode=korea;");
		addressInputEditText.setPrivateImeOptions("defaultInputmode=korea;");
		companyInputEditText.setPrivateImeOptions("defaultInputmode=korea;");

		// Watchers are attached after the setText calls above, so filling the fields does not fire
		// them, and the count computed here stays on screen until the first edit.
		addTextChangedListener(nameInputEditText);
		addTextChangedListener(telInputEditText);
		addTextChangedListener(emailInputEditText);
		addTextChangedListener(addressInputEditText);
		addTextChangedListener(companyInputEditText);
		addTextChangedListener(homepageInputEditText);

		// Every field gets the click listener. The address field gets no editor-action listener,
		// so pressing "next" there is left to the default handling.
		nameInputEditText.setOnClickListener(this);
		nameInputEditText.setOnEditorActionListener(this);
		telInputEditText.setOnClickListener(this);
		telInputEditText.setOnEditorActionListener(this);
		emailInputEditText.setOnClickListener(this);
		emailInputEditText.setOnEditorActionListener(this);
		addressInputEditText.setOnClickListener(this);
		companyInputEditText.setOnClickListener(this);
		companyInputEditText.setOnEditorActionListener(this);
		homepageInputEditText.setOnClickListener(this);
		homepageInputEditText.setOnEditorActionListener(this);

		writeTagButton.setOnClickListener(this);
		saveTagButton.setOnClickListener(this);
		cancalButton2.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		// Foreground dispatch must be turned off before the activity leaves the foreground;
		// onResume turns it back on.
		super.onPause();

		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}

		// Id and taginfo are copied only when they are set. The six field texts are always copied
		// untrimmed, so on the next resume they replace the loaded values, even when they are
		// empty.
		if (idStr != null) {
			onTempidStr = idStr;
		}
		if (taginfoStr != null) {
			onTemptaginfoStr = taginfoStr;
		}
		onTempnameInputStr = nameInputEditText.getText().toString();
		onTemptelInputStr = telInputEditText.getText().toString();
		onTempemailInputStr = emailInputEditText.getText().toString();
		onTempaddressInputStr = addressInputEditText.getText().toString();
		onTempcompanyInputStr = companyInputEditText.getText().toString();
		onTemphomepageInputStr = homepageInputEditText.getText().toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and the reset make this unregister run at most once per receiver.
		if (destroyReceiver != null) {
			destroyReceiver.clearAbortBroadcast();
			this.unregisterReceiver(destroyReceiver);
			destroyReceiver = null;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true, so the activity consumes every touch that no view has handled.
		event.getAction();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A tag only triggers a write between a Write press and either a tag touch or the
		// 10-second timeout. The dialog is dismissed first, so a second tag intent arriving
		// afterwards is ignored.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			writeTag(intent, setNfcWriteItems());
		}
	}

	/**
	 * On success or failure the screen shows a toast and closes. The duration literal 1 is the
	 * value of Toast.LENGTH_LONG.
	 */
	private void writeTag(Intent intent, NdefMessage mMessage) {
		boolean result = NfcTag.writeToNfcTag(intent, mMessage);
		if (result) {
			Toast.makeText(this, getResources().getString(R.string.tag_write_success), 1).show();
			finish();
		} else {
			Toast.makeText(this, getResources().getString(R.string.tag_write_fail), 1).show();
			finish();
		}
	}

	/**
	 * Builds a message with exactly one record from vCardValue. When vCardValue is null, that
	 * array slot stays null.
	 */
	private NdefMessage setNfcWriteItems() {
		NdefRecord[] mRecords = new NdefRecord[1];
		if (vCardValue != null) {
			mRecords[0] = NfcCommon.makeMyCardTextRecord(vCardValue, Locale.KOREA, true);
		}
		mMessage = new NdefMessage(mRecords);
		return mMessage;
	}

	@Override
	public void onClick(final View v) {
		// A non-null intent at the end of this method starts that activity; the settings button is
		// the only case that keeps this screen open afterwards.
		Intent intent = null;

		if (mSmartTagDAO == null) {
			mSmartTagDAO = SmartTagDAO.getInstance(this);
		}
		// The stored card rows are read on every click; only the update path of Save uses them.
		ArrayList<HashMap<String, String>> mySaveCardInfo = mSmartTagDAO.getMyCardInfo();

		// All six fields are read and trimmed before the view is tested, so every branch below
		// sees the same snapshot.
		nameInputStr = nameInputEditText.getText().toString().trim();
		telInputStr = telInputEditText.getText().toString().trim();
		emailInputStr = emailInputEditText.getText().toString().trim();
		addressInputStr = addressInputEditText.getText().toString().trim();
		companyInputStr = companyInputEditText.getText().toString().trim();
		homepageInputStr = homepageInputEditText.getText().toString().trim();
		// The field's "http://" placeholder alone is no homepage.
		if (homepageInputStr.equals("http://")) homepageInputStr = "";

		HashMap<String, String> myCardInfo = new HashMap<String, String>();

		if (v == readTagLayout) {
			intent = new Intent(this, SmartTagMainActivity.class);
		} else if (v == writeTagButton) {
			// The spinner and its timeout start before the content check. With every field empty,
			// only a toast appears, vCardValue keeps its previous value, and the spinner still
			// waits for a tag or the timeout.
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.tag_write_dialog_message));
			dialog.show();

			// Cancel the write if no tag is touched within 10 seconds
			Runnable dissmissRunnable = new Runnable() {

				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
						vCardValue = null;
						Utility.showToast(SmartTagMakeMyCardTagActivity.this, getResources()
								.getString(R.string.tag_write_cancel), Toast.LENGTH_LONG);
					}
				}
			};

			v.postDelayed(dissmissRunnable, 10000);

			if (nameInputStr.equals("") && telInputStr.equals("") && emailInputStr.equals("")
					&& addressInputStr.equals("") && companyInputStr.equals("")
					&& homepageInputStr.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.empty_edittext_message),
						Toast.LENGTH_LONG).show();
			} else {

				// Builds BEGIN, VERSION, one line per non-empty field, then END. For name "abc"
				// and phone "0101234" the result is
				// "BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8:abc\r\nFN;CHARSET=UTF-8:abc\r\nTEL;TYPE=CELL,VOICE:0101234\r\nEND:VCARD\r\n".
				vCardValue = vCardHeader + vCardCRLF;
				vCardValue += vCardVer + vCardCRLF;

				if (!nameInputStr.equals("")) {
					vCardValue += (vCardName + nameInputStr + vCardCRLF);
					vCardValue += (vCardFName + nameInputStr + vCardCRLF);
					// The quoted-printable form is only logged; the card text keeps the raw name.
					Log.v(TAG, "Encoding : " + Utility.encodeQuotedPrintable(nameInputStr));
				}

				if (!telInputStr.equals("")) {
					vCardValue += (vCardCell + telInputStr + vCardCRLF);
				}
				if (!emailInputStr.equals("")) {
					vCardValue += (vCardEMAIL + emailInputStr + vCardCRLF);
				}
				if (!addressInputStr.equals("")) {
					// Line breaks in the address become spaces so the address stays on a single
					// vCard line.
					addressInputStr = addressInputStr.replaceAll("\n", " ");
					vCardValue += (vCardADR + addressInputStr + vCardCRLF);
				}
				if (!companyInputStr.equals("")) {
					vCardValue += (vCardORG + companyInputStr + vCardCRLF);
				}

				if (!homepageInputStr.equals("")) {
					vCardValue += (vCardURL + homepageInputStr + vCardCRLF);
				}

				vCardValue += vCardEnd + vCardCRLF;
			}
		} else if (v == saveTagButton) {
			// All six loaded values being null means no card row was loaded or restored, so Save
			// inserts a new row instead of updating.
			if (nameStr == null && telStr == null && emailStr == null && addStr == null
					&& comStr == null && homepageStr == null) {
				// If every trimmed field is empty, nothing is saved and the screen stays open.
				if (!nameInputStr.equals("") || !telInputStr.equals("") || !emailInputStr.equals("")
						|| !addressInputStr.equals("") || !companyInputStr.equals("")
						|| !homepageInputStr.equals("")) {
					myCardInfo.put("name", nameInputStr);
					myCardInfo.put("tel", telInputStr);
					myCardInfo.put("email", emailInputStr);
					myCardInfo.put("address", addressInputStr);
					myCardInfo.put("company", companyInputStr);
					myCardInfo.put("homepage", homepageInputStr);
					// The default flag passed to the insert is "1" when the toggle is "ON" and "0"
					// otherwise.
					String defaultValue = "0";
					if (defaultTagChangeState != null) {
						if (defaultTagChangeState.equals("ON")) {
							defaultValue = "1";
							// When the toggle is "ON" and a default-tag row already exists, the
							// user is asked whether to replace it. Yes deletes the old default and
							// inserts with "1"; No inserts with "0". The final copy of the map is
							// what the listeners capture.
							ArrayList<String> temp = mSmartTagDAO.getDefaultTagInfo();
							if (temp.size() > 0) {
								final HashMap<String, String> tempMyCardInfo = new HashMap<String, String>();
								tempMyCardInfo.put("name", nameInputStr);
								tempMyCardInfo.put("tel", telInputStr);
								tempMyCardInfo.put("email", emailInputStr);
								tempMyCardInfo.put("address", addressInputStr);
								tempMyCardInfo.put("company", companyInputStr);
								tempMyCardInfo.put("homepage", homepageInputStr);
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(getResources().getString(
										R.string.setting_default_tag_message));
								// The back key closes the dialog without saving. Returning false
								// lets the key keep its normal handling.
								builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(final DialogInterface dialog,
											final int keyCode, final KeyEvent event) {
										if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
											dialog.dismiss();
										}
										return false;
									}
								});
								builder.setPositiveButton(getResources().getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												mSmartTagDAO.deleteDefaultTag();
												mSmartTagDAO.realInsertTagInfo(
														"0",
														defaultTagChangeState.equals("ON") ? "1"
																: "0", null, tempMyCardInfo);
												finish();
											}
										});
								builder.setNegativeButton(getResources().getString(R.string.no),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												mSmartTagDAO.realInsertTagInfo(
														"0", "0", null,
														tempMyCardInfo);
												finish();
											}
										});
								builder.show();
							} else {
								mSmartTagDAO.realInsertTagInfo("0", defaultValue,
										null, myCardInfo);
								Utility.showToast(this, getResources().getString(R.string.save_ok),
										Toast.LENGTH_LONG);
								finish();
							}
						} else {
							mSmartTagDAO.realInsertTagInfo("0", defaultValue, null,
									myCardInfo);
							Utility.showToast(this, getResources().getString(R.string.save_ok),
									Toast.LENGTH_LONG);
							finish();
						}
					} else {
						mSmartTagDAO.realInsertTagInfo("0", defaultValue, null,
								myCardInfo);
						Utility.showToast(this, getResources().getString(R.string.save_ok),
								Toast.LENGTH_LONG);
						finish();
					}
				}
			} else {
				// Values were loaded, so this path updates the row whose id is idStr, and the flag
				// argument depends on the stored default-tag flag and on the toggle.
				if (mSmartTagDAO == null) {
					mSmartTagDAO = SmartTagDAO.getInstance(this);
				}
				ArrayList<String> defaultTagInfo = mSmartTagDAO.getDefaultTagInfo();
				if (mySaveCardInfo.size() > 0) {
					if (defaultTagInfo.size() > 0) {
						defaultTagInfoStr = defaultTagInfo.get(1);
						// The stored flag is "1" and the toggle is "ON", so the user is asked. Yes
						// passes "1" as the last argument and No passes null. With the toggle
						// "OFF" or null, null is passed without asking.
						if (defaultTagInfoStr.equals("1")) {
							if (defaultTagChangeState != null) {
								if (defaultTagChangeState.equals("ON")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(getResources().getString(
											R.string.setting_default_tag_message));
									builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(final DialogInterface dialog,
												final int keyCode, final KeyEvent event) {
											if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
												dialog.dismiss();
											}
											return false;
										}
									});
									builder.setPositiveButton(
											getResources().getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog,
														final int which) {
													dialog.dismiss();
													mSmartTagDAO.updateMyCardTagInfo(idStr,
															nameInputStr, telInputStr,
															emailInputStr, addressInputStr,
															companyInputStr, homepageInputStr, "1");
													Utility.showToast(
															SmartTagMakeMyCardTagActivity.this,
															getResources().getString(R.string.save_ok),
															Toast.LENGTH_LONG);
													finish();
												}
											});
									builder.setNegativeButton(getResources().getString(R.string.no),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog,
														final int which) {
													dialog.dismiss();
													mSmartTagDAO.updateMyCardTagInfo(idStr,
															nameInputStr, telInputStr,
															emailInputStr, addressInputStr,
															companyInputStr, homepageInputStr, null);
													Utility.showToast(
															SmartTagMakeMyCardTagActivity.this,
															getResources().getString(R.string.save_ok),
															Toast.LENGTH_LONG);
													finish();
												}
											});
									builder.show();
								} else {
									mSmartTagDAO.updateMyCardTagInfo(idStr, nameInputStr,
											telInputStr, emailInputStr, addressInputStr,
											companyInputStr, homepageInputStr, null);
									Utility.showToast(SmartTagMakeMyCardTagActivity.this,
											getResources().getString(R.string.save_ok),
											Toast.LENGTH_LONG);
									finish();
								}
							} else {
								mSmartTagDAO.updateMyCardTagInfo(idStr, nameInputStr,
										telInputStr, emailInputStr, addressInputStr,
										companyInputStr, homepageInputStr, null);
								Utility.showToast(SmartTagMakeMyCardTagActivity.this,
										getResources().getString(R.string.save_ok),
										Toast.LENGTH_LONG);
								finish();
							}
						} else {
							// A stored flag other than "1" skips the question and passes "1" or
							// "0", following the toggle.
							String defaultValue = "0";
							if (defaultTagChangeState != null && defaultTagChangeState.equals("ON")) {
								defaultValue = "1";
							}
							mSmartTagDAO.updateMyCardTagInfo(idStr, nameInputStr, telInputStr,
									emailInputStr, addressInputStr, companyInputStr,
									homepageInputStr, defaultValue);
							Utility.showToast(SmartTagMakeMyCardTagActivity.this,
									getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
							finish();
						}
					} else {
						String defaultValue = "0";
						if (defaultTagChangeState != null && defaultTagChangeState.equals("ON")) {
							defaultValue = "1";
						}
						mSmartTagDAO.updateMyCardTagInfo(idStr, nameInputStr, telInputStr,
								emailInputStr, addressInputStr, companyInputStr, homepageInputStr,
								defaultValue);
						Utility.showToast(SmartTagMakeMyCardTagActivity.this,
								getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
						finish();
					}
				} else {
					// Values are present but no card row is stored (for example, text restored
					// from onPause before a first save), so the row is inserted using the same
					// rules as the no-values branch above.
					if (!nameInputStr.equals("") || !telInputStr.equals("")
							|| !emailInputStr.equals("") || !addressInputStr.equals("")
							|| !companyInputStr.equals("") || !homepageInputStr.equals("")) {
						myCardInfo.put("name", nameInputStr);
						myCardInfo.put("tel", telInputStr);
						myCardInfo.put("email", emailInputStr);
						myCardInfo.put("address", addressInputStr);
						myCardInfo.put("company", companyInputStr);
						myCardInfo.put("homepage", homepageInputStr);
						String defaultValue = "0";
						if (defaultTagChangeState != null) {
							if (defaultTagChangeState.equals("ON")) {
								defaultValue = "1";
								ArrayList<String> temp = mSmartTagDAO.getDefaultTagInfo();
								if (temp.size() > 0) {
									final HashMap<String, String> tempMyCardInfo = new HashMap<String, String>();
									tempMyCardInfo.put("name", nameInputStr);
									tempMyCardInfo.put("tel", telInputStr);
									tempMyCardInfo.put("email", emailInputStr);
									tempMyCardInfo.put("address", addressInputStr);
									tempMyCardInfo.put("company", companyInputStr);
									tempMyCardInfo.put("homepage", homepageInputStr);
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
									builder.setMessage(getResources().getString(
											R.string.setting_default_tag_message));
									builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(final DialogInterface dialog,
												final int keyCode, final KeyEvent event) {
											if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
												dialog.dismiss();
											}
											return false;
										}
									});
									builder.setPositiveButton(
											getResources().getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog,
														final int which) {
													dialog.dismiss();
													mSmartTagDAO.deleteDefaultTag();
													mSmartTagDAO.realInsertTagInfo(
															"0",
															defaultTagChangeState.equals("ON") ? "1"
																	: "0", null, tempMyCardInfo);
													finish();
												}
											});
									builder.setNegativeButton(
											getResources().getString(R.string.no),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog,
														final int which) {
													dialog.dismiss();
													mSmartTagDAO.realInsertTagInfo(
															"0", "0", null,
															tempMyCardInfo);
													finish();
												}
											});
									builder.show();
								} else {
									mSmartTagDAO.realInsertTagInfo("0",
											defaultValue, null, myCardInfo);
									Utility.showToast(this,
											getResources().getString(R.string.save_ok),
											Toast.LENGTH_LONG);
									finish();
								}
							} else {
								mSmartTagDAO.realInsertTagInfo("0", defaultValue, null,
										myCardInfo);
								Utility.showToast(this, getResources().getString(R.string.save_ok),
										Toast.LENGTH_LONG);
								finish();
							}
						} else {
							mSmartTagDAO.realInsertTagInfo("0", defaultValue, null,
									myCardInfo);
							Utility.showToast(this, getResources().getString(R.string.save_ok),
									Toast.LENGTH_LONG);
							finish();
						}
					}
				}
			}
		} else if (v == this.cancalButton2) {
			finish();
		} else if (v instanceof ImageView) {
			if (defaultTagChangeState == null) {
				if (defaultTagFirstState.equals("ON")) {
					defaultTagChangeState = "OFF";
					makeMyCardDefaultTag.setImageDrawable(getResources().getDrawable(
							R.drawable.ribbon_bt_disabled));
				} else {
					defaultTagChangeState = "ON";
					makeMyCardDefaultTag.setImageDrawable(getResources().getDrawable(
							R.drawable.ribbon_bt_selector));
				}
			} else {
				if (defaultTagChangeState.equals("ON")) {
					defaultTagChangeState = "OFF";
					makeMyCardDefaultTag.setImageDrawable(getResources().getDrawable(
							R.drawable.ribbon_bt_disabled));
				} else {
					defaultTagChangeState = "ON";
					makeMyCardDefaultTag.setImageDrawable(getResources().getDrawable(
							R.drawable.ribbon_bt_selector));
				}
			}
			Log.v(TAG, "DEFAULT TAG STATE defaultTagChangeState : " + defaultTagChangeState);
			Log.v(TAG, "DEFAULT TAG STATE defaultTagFirstState : " + defaultTagFirstState);
		} else if (v == smartTagSettingButton) {
			// Settings opens on top of this screen; the check below keeps this screen open only
			// for this button.
			intent = new Intent(SmartTagMakeMyCardTagActivity.this, SmartTagSettingActivity.class);
		}

		if (intent != null) {
			startActivity(intent);
			if (v != smartTagSettingButton) {
				finish();
			}
		}
	}

	/**
	 * Every watcher reads all six fields, so an edit in any field recomputes the full count and
	 * the button state.
	 */
	private void addTextChangedListener(final EditText v) {
		Log.v(TAG, "addTextChangedListener");
		v.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count) {
				Log.v(TAG, "Called onTextChanged");
				String nameStr = nameInputEditText.getText().toString();
				String telStr = telInputEditText.getText().toString();
				String emailStr = emailInputEditText.getText().toString();
				String addressStr = addressInputEditText.getText().toString();
				String comStr = companyInputEditText.getText().toString();
				String homepageStr = homepageInputEditText.getText().toString();

				// The enable test uses trimmed text, but the count lines below use raw text, so a
				// name of only spaces disables the buttons yet still counts.
				if (nameStr.trim().equals("") || telStr.trim().equals("")) {
					writeTagButton.setEnabled(false);
					saveTagButton.setEnabled(false);
					bubbleText.setVisibility(View.VISIBLE);
				} else {
					writeTagButton.setEnabled(true);
					saveTagButton.setEnabled(true);
					bubbleText.setVisibility(View.GONE);
				}

				// Only non-empty fields contribute a line. The count leaves out the BEGIN,
				// VERSION, END and FN lines, so it covers less text than the card Write produces.
				if (!nameStr.equals("")) {
					nameStr = vCardName + nameStr + vCardCRLF;
				}
				if (!telStr.equals("")) {
					telStr = vCardCell + telStr + vCardCRLF;
				}
				if (!emailStr.equals("")) {
					emailStr = vCardEMAIL + emailStr + vCardCRLF;
				}
				if (!addressStr.equals("")) {
					addressStr = vCardADR + addressStr + vCardCRLF;
				}
				if (!comStr.equals("")) {
					comStr = vCardORG + comStr + vCardCRLF;
				}
				if (!homepageStr.equals("")) {
					homepageStr = vCardURL + homepageStr + vCardCRLF;
				}

				String addStr = nameStr + telStr + emailStr + addressStr + comStr + homepageStr;

				myCardByteShowTextView.setText(Integer.toString(Utility.getByteLength(addStr))
						+ "byte");
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count,
					final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the layout and the name, phone, address and company fields are registered for
		// touch. A press while the bubble is visible clears onTouchFlag.
		int action = event.getAction();
		if (v == myCardTouchLayout || v instanceof EditText) {
			if (action == MotionEvent.ACTION_DOWN && bubbleText.getVisibility() == View.VISIBLE) {
				onTouchFlag = false;
			}
		}
		// Returning false lets the touch continue to the view, so focus and the keyboard still
		// work.
		return false;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		// On "next", the cursor in the following field is moved to the end of its text. Returning
		// false keeps the default focus move.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			int len;
			if (v == nameInputEditText) {
				len = telInputEditText.length();
				telInputEditText.setSelection(len);
			} else if (v == telInputEditText) {
				len = emailInputEditText.length();
				emailInputEditText.setSelection(len);
			} else if (v == emailInputEditText) {
				len = addressInputEditText.length();
				addressInputEditText.setSelection(len);
			} else if (v == companyInputEditText) {
				len = homepageInputEditText.length();
				homepageInputEditText.setSelection(len);
			}
		}

		return false;
	}

	/**
	 * Closes this activity when the destroy action arrives; any other action is ignored.
	 */
	private class DestroyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY")) {
				SmartTagMakeMyCardTagActivity.this.finish();
			}
		}
	}
}
