package com.priralio.smarttag.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.core.NfcCommon;
import com.priralio.smarttag.ui.database.SmartTagDAO;
import com.priralio.smarttag.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
*******************************************************
* @file SmartTagShareContactsActivity.java
* @brief 태그 쓰기 View 구현
* SmartTag Make Tag Activity
*******************************************************
*/
public class SmartTagShareContactsActivity extends Activity implements View.OnClickListener  {  

	private LinearLayout makeTagLayout,readTagLayout,makeMyCardLayout,makeEtcTagLayout, sharedVCardLayout;
	private ImageView makeTagButton,readTagButton;
	private Button smartTagSettingButton;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private ImageView ribbon1,ribbon2;
	private View includeTitleTabView;
	private SmartTagDAO mSmartTagDAO;
	/**
	 * Static, so the value outlives this instance. 0 means a contact was picked and still has to
	 * be shared on the next resume, and -1 means nothing is pending.
	 */
	private static int comebackResultCode = -1;
	/**
	 * Static holder for the contact-picker result. It is set only on RESULT_OK in onActivityResult
	 * and read by sharingContractIntent.
	 */
	private static Intent CONTRACT_DATA_INTENT = null;
	private final int CONTRACT_VALUE = 0;
	private DestroyReceiver destroyReceiver;
	private static Context mContext;
	private String people_Name = null, people_Number = null, people_Email = null;
	private String osVersion = null; // OS Version인 단말 확인자 
	private NdefMessage phoneBookMessage = null;
	private NdefMessage defaultTagMessage = null;
	private boolean firstCallCallback = false;	// 첫 번째 Callcack 인지 구분 하기 위해 만들어 놓은 flag
	private ProgressDialog dialog;
	private TextView versionNotiTextView;  
	
	// 모바일 명함 쓰기 변수
	private String vCardValue = null;			//vCard 전체
	private String vCardHeader = "BEGIN:VCARD";	//BEGIN
	private String vCardVer = "VERSION:2.1";		//VERSION
	private String vCardName = "N;CHARSET=UTF-8:";	//N
	private String vCardFName = "FN;CHARSET=UTF-8:";	//FN
	private String vCardCell = "TEL;TYPE=CELL,VOICE:";	//TEL CELL, VOICE
	private String vCardEMAIL = "EMAIL;TYPE=WORK,INTERNET:";		//EMAIL
	private String vCardADR = "ADR;TYPE=HOME:";			//ADR
	private String vCardORG = "ORG:";			//ORG
	private String vCardURL  = "URL:";			//URL
	private String vCardEnd = "END:VCARD";		//END
	private String vCardCRLF = "\r\n";			//개행 문자 

	/**
	* @brief onCreate
	* @remarks Activity 초기화
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_make_tag_activity);
		
		IntentFilter filter = new IntentFilter();
		destroyReceiver = new DestroyReceiver();
		filter.addAction("com.priralio.smarttag.ACTION_DESTROY");
		registerReceiver(destroyReceiver, filter);
		
	} // end of onCreate
	
	
	/**
	* @brief OnResume
	* @remarks Activity OnResume 기능 구현
	*/	
	@Override
	protected void onResume() {
		
		super.onResume();	
		
		Log.v("","BEAM LOG onResume");
		
		mContext = this;
		
		Log.v("","BEAM LOG combackValue : "+comebackResultCode);
		// 연락처 선택 후 돌아온 경우 공유 준비
		if(comebackResultCode == 0){
			Configuration config = getResources().getConfiguration();
			Log.v("","BEAM LOG CON : "+config.orientation);
			Log.v("","BEAM LOG CON EX1 : "+Configuration.ORIENTATION_PORTRAIT);
			Log.v("","BEAM LOG CON EX2 : "+Configuration.ORIENTATION_LANDSCAPE);
			if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
				Log.v("","BEAM LOG PORTRAIT");
				// This must run before the default-tag block below. It sets firstCallCallback,
				// which decides whether the default tag is pushed directly or kept as the Beam
				// fallback.
				sharingContractIntent();
				// Reset only after sharing, so one picked contact is processed once.
				comebackResultCode = -1;
			} // end of if
		} // end of if
		
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes dispatched tag intents reach this running instance through onNewIntent
		// instead of stacking a new activity.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0); // end of PendingIntent.getActivity

		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);	
		} // end of if
		
		osVersion = Utility.getOSVersion();		// 안드로이드 OS Version 확인 
		// Keeps the major version, e.g. "4.0.3" gives "4" and "15" gives "15".
		// Integer.parseInt below relies on it being a number.
		osVersion = osVersion.split("\\.")[0];
		
		smartTagSettingButton = (Button) findViewById(R.id.smarttagSettingButton);
		smartTagSettingButton.setOnClickListener(this);
		
		includeTitleTabView = findViewById(R.id.includeTitleTabView);
		
		ribbon1 = (ImageView) findViewById(R.id.riddon1);
		ribbon2 = (ImageView) findViewById(R.id.riddon2);
		
		makeTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.makeTagLayout);
		makeTagButton = (ImageView) includeTitleTabView.findViewById(R.id.makeTagButton);
		makeTagLayout.setSelected(true);
		makeTagButton.setSelected(true);
		
		readTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.readTagLayout);				
		readTagButton = (ImageView) includeTitleTabView.findViewById(R.id.readTagButton);
		
		readTagLayout.setOnClickListener(this);
		
		makeMyCardLayout = (LinearLayout) findViewById(R.id.makeMyCardLayout);		
		makeEtcTagLayout = (LinearLayout) findViewById(R.id.makeEtcTagLayout);	
		sharedVCardLayout = (LinearLayout) findViewById(R.id.sharedVCardLayout);	
		
		versionNotiTextView = (TextView) findViewById(R.id.versionNotiTextView);
		
		// Major version 4 or above hides the version notice. Lower versions show it.
		if(Integer.parseInt(osVersion) >= 4){
			versionNotiTextView.setVisibility(View.GONE);
		}else{
			versionNotiTextView.setVisibility(View.VISIBLE);
		}
		
		makeMyCardLayout.setOnClickListener(this);
		makeEtcTagLayout.setOnClickListener(this);
		
		sharedVCardLayout.setOnClickListener(this);
		
		if(mSmartTagDAO == null){
			mSmartTagDAO = SmartTagDAO.getInstance(this);
		} // end of if
		
		// Default Tag 정보 
		ArrayList<String> defaultTagInfo = mSmartTagDAO.getDefaultTagInfo();
		
		if(defaultTagInfo != null && defaultTagInfo.size() != 0){
			
			// Index 1 holds the tag type. "0" builds a my-card vCard, and any other value builds
			// an etc tag.
			String defaultTagType = defaultTagInfo.get(1);
			HashMap<String, String> defaultTag = mSmartTagDAO.getDefaultTagDetailInfo(defaultTagType);
			
			if(defaultTagType.equals("0")){
				
				ribbon1.setVisibility(View.VISIBLE);
				ribbon2.setVisibility(View.GONE);
				
				String nameInputStr			= defaultTag.get("name");
				String telInputStr			= defaultTag.get("tel");
				String emailInputStr		= defaultTag.get("email");
				String addressInputStr		= defaultTag.get("add");
				String companyInputStr		= defaultTag.get("company");
				String homepageInputStr		= defaultTag.get("homepage");
				
				// vCard 설정 
				vCardValue = vCardHeader + vCardCRLF
									+ vCardVer + vCardCRLF;
									
				// Each field must be non-null here. An empty string means the vCard line is left
				// out.
				if(!nameInputStr.equals("")){
					vCardValue = vCardValue	+ vCardName	+ nameInputStr		+ vCardCRLF;	// Name
					vCardValue = vCardValue	+ vCardFName + nameInputStr			+ vCardCRLF;		// Formatted Name
				} // end of if
					
				if(!telInputStr.equals("")){
					vCardValue = vCardValue	+ vCardCell	+ telInputStr		+ vCardCRLF;	// Tel
				}// end of if
				
				if(!emailInputStr.equals("")){
					vCardValue = vCardValue	+ vCardEMAIL + emailInputStr	+ vCardCRLF;	// Email
				}// end of if
				
				if(!addressInputStr.equals("")){
					// A raw newline would end the ADR line early and break the CRLF-separated
					// vCard, e.g. "A\nB" becomes "A B".
					addressInputStr = addressInputStr.replaceAll("\n", " ");
					vCardValue = vCardValue	+ vCardADR + addressInputStr	+ vCardCRLF;	// 주소
				}// end of if
				
				if(!companyInputStr.equals("")){
					vCardValue = vCardValue	+ vCardORG + companyInputStr	+ vCardCRLF;	// 회사명
				}// end of if
				
				if(!homepageInputStr.equals("")){
					vCardValue = vCardValue	+ vCardURL + homepageInputStr	+ vCardCRLF;	// 홈페이지명
				}// end of if
					
				vCardValue = vCardValue	+ vCardEnd + vCardCRLF;
				
				NdefRecord[] mRecords = new NdefRecord[1];

				if(vCardValue != null){
					mRecords[0] = NfcCommon.makeMyCardTextRecord(vCardValue, Locale.KOREA, true);
				} // end of if
			
				// 현재 OS Version ICE_CREAM 이면
				if(Integer.parseInt(osVersion) >= 4){
					// If a contact share was set up in this resume, the default tag is only stored
					// as the Beam fallback and is not pushed. Otherwise it is pushed at once.
					if(firstCallCallback){
						defaultTagMessage = null;
						defaultTagMessage = new NdefMessage(mRecords); 
					}else{
						NdefMessage message = new NdefMessage(mRecords);
						writeTag(message);
					} // end of else
				}else{
					
					NdefMessage message = new NdefMessage(mRecords);
					writeTag(message);
					
				} // end of else
				
			}else{
				ribbon1.setVisibility(View.GONE);
				ribbon2.setVisibility(View.VISIBLE);
				
				HashMap<String, Boolean> inputCheckflag = new HashMap<String, Boolean>();
			
				if(defaultTag.get("title") != null){
					inputCheckflag.put("titleInputbl", true);
				}else{
					inputCheckflag.put("titleInputbl", false);
				}// end of if else
				
				if(defaultTag.get("url") != null){
					inputCheckflag.put("urlInputbl", true);
				}else{
					inputCheckflag.put("urlInputbl", false);
				}// end of if else
				
				if(defaultTag.get("memo") != null){
					inputCheckflag.put("memoInputbl", true);
				}else{
					inputCheckflag.put("memoInputbl", false);
				} // end of if else
				
				// 현재 OS Version ICE_CREAM 이면
				if(Integer.parseInt(osVersion) >= 4){
					// Same rule as the my-card branch: store as the fallback while a contact share
					// is active, and push directly otherwise.
					if(firstCallCallback){
						defaultTagMessage = null;
						defaultTagMessage = Utility.setNfcWriteItems(defaultTag, inputCheckflag);
					}else{
						writeTag(Utility.setNfcWriteItems(defaultTag, inputCheckflag));
					}
				}else{
					writeTag(Utility.setNfcWriteItems(defaultTag, inputCheckflag));
				} // end of else
				
			} // end of else
			
		} else{		// defaultTagInfo가 없는 경우 
			ribbon1.setVisibility(View.GONE);
			ribbon2.setVisibility(View.GONE);
		} // end of else

	} // end of onResume
	 
	/**
	* @brief onNewIntent
	* @remarks Activity onNewIntent 기능 구현
	*/
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	} // end of onNewIntent
	
	/**
	* @brief writeTag
	* @remarks 디폴트 태그 쓰기 기능 구현 
	*/
	private synchronized void writeTag(NdefMessage mMessage) {

		if (mAdapter != null) {
			try {
				// Exceptions are only logged, so a failed push leaves the screen usable.
				mAdapter.enableForegroundNdefPush(this, mMessage);
			} catch(Exception e) {
				e.printStackTrace();
			} // end of try-catch
		} // end of if
	} // end of writeTag
		
	/**
	* @brief onClick
	* @remarks 버튼 클릭 기능 구현
	*/
	@Override
	public void onClick(View v) {		
		
		Intent intent = null;
				
		if(v == smartTagSettingButton){			
			intent = new Intent(this, SmartTagSettingActivity.class);
		} else if(v == readTagLayout){			
			
			onBackPressed();
			
		}else if(v == makeMyCardLayout){			
			intent = new Intent(this, SmartTagMakeMyCardTagActivity.class);		
		}else if(v == makeEtcTagLayout){			
			intent = new Intent(this, SmartTagEtcListActivity.class);		
		}else if(v == sharedVCardLayout){			
			
			// 현재 OS Version ICE_CREAM 이상이면
			
			if(Integer.parseInt(osVersion) >= 4){
				intent = new Intent(Intent.ACTION_PICK);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);		//연락처 이동
				startActivityForResult(intent, CONTRACT_VALUE);				// 연락처 결과값 
				// Cleared right after launching the picker, so a cancelled pick leaves no older
				// contact to share.
				CONTRACT_DATA_INTENT = null;
			}else{
				Toast.makeText(this, getString(R.string.version_check), Toast.LENGTH_LONG).show();
			} // end of else
				
		}else if(v instanceof ImageView){
		} // end of else if
			
		// The contact picker was already started with startActivityForResult and must not be
		// started again. readTagLayout leaves intent null.
		if(intent != null && v != sharedVCardLayout){
			startActivity(intent);
			overridePendingTransition(0, 0);
		} // end of if

	} // end of onClick
	/**
	* @brief sharingContractIntent
	* @remarks 연락처 공유하기 
	*/
	@TargetApi(14)
	private void sharingContractIntent(){
 
 		if(CONTRACT_DATA_INTENT != null){
 		 		
 			Uri dataUri = CONTRACT_DATA_INTENT.getData();
 			// managedQuery ties the cursor to the activity lifecycle, which is why it is not
 			// closed here.
 			Cursor cursor = managedQuery(dataUri, null, null, null, null);
 			
			if (cursor.getCount() > 0) {
				
				// Set before onResume builds the default tag, so that message becomes the fallback
				// instead of replacing the contact push.
				firstCallCallback = true;
				
				dialog = new ProgressDialog(mContext);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(getString(R.string.android_beam_dialog));
				dialog.show(); 
				
				Runnable dissmissRunnable = new Runnable(){

					public void run() {
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
							Utility.showToast(SmartTagShareContactsActivity.this, getResources().getString(R.string.contacts_share_cancel), Toast.LENGTH_LONG);
						} // end of if
					} // end of run
				};
				
				Handler mHandler = new Handler();
				// If no Beam happens within 10 s, the spinner is dismissed and a cancel toast is
				// shown. If the callback already dismissed it, nothing happens.
				mHandler.postDelayed(dissmissRunnable, 10000);
				
 				while (cursor.moveToNext()) {	// 선택된 연락처 수만큼 반복 
 					
 					int getcolumnId = cursor.getColumnIndex(ContactsContract.Contacts._ID);
 					String id = cursor.getString(getcolumnId);
 					people_Name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
 					
 					// has_phone_number 값이 "1" 이면 전화번호 있음
 					String hasPhoneNumber;
 					// HAS_PHONE_NUMBER is read as the string "1". Any other value is treated as no
 					// number.
 					if(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)).equals("1")){
 						hasPhoneNumber = "true";
 					}else{
 						hasPhoneNumber = "false";
 					}
 					
 					// 이전에 선택한 연락처 정보가 남지 않도록 초기화
 					people_Email = null;
 					people_Number = null;
 					
					Cursor emailadd = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
					
 					// With several addresses, the last one returned wins.
 					while(emailadd.moveToNext()){
 						people_Email = emailadd.getString(emailadd.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
 					}// end of while
 					emailadd.close();
 					
 					Log.v("", "EMAIL ISSSSS : "+people_Email);
 					
					// With neither phone nor email, nothing is shared and an earlier contact is
					// dropped, so Beam sends the default tag.
					if(Boolean.parseBoolean(hasPhoneNumber) == false && people_Email == null){
						phoneBookMessage = null;
						
						if(dialog.isShowing()){
							dialog.dismiss();
						} // end of if
						
						Utility.showToast(this, getString(R.string.no_sharing), Toast.LENGTH_LONG);
						
					}else{			
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
						
						// With several numbers, the last one returned wins.
						while(phones.moveToNext()){
							people_Number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}//end of while 
						phones.close();

						// vCard 설정 
						String sharevCardValue = vCardHeader + vCardCRLF
											+ vCardVer + vCardCRLF;
											
						// Name, number and email lines are added only when present. An empty
						// contact still yields BEGIN, VERSION and END.
						if(people_Name != null && !people_Name.equals("")){
							sharevCardValue = sharevCardValue	+ vCardName	+ people_Name			+ vCardCRLF;	// Name
							sharevCardValue = sharevCardValue	+ vCardFName + people_Name			+ vCardCRLF;		// Formatted Name
						} // end of if
							
						if(people_Number != null && !people_Number.equals("")){
							sharevCardValue = sharevCardValue	+ vCardCell	+ people_Number			+ vCardCRLF;	// Tel
						}// end of if
						
						if(people_Email != null && !people_Email.equals("")){
							sharevCardValue = sharevCardValue	+ vCardEMAIL + people_Email			+ vCardCRLF;	// Email
						}// end of if
							
						sharevCardValue = sharevCardValue	+ vCardEnd + vCardCRLF;
							
						NdefRecord[] mRecords = new NdefRecord[1];

						if(sharevCardValue != null){
							mRecords[0] = NfcCommon.makeMyCardTextRecord(sharevCardValue, Locale.KOREA, true);
						} // end of if
				
						phoneBookMessage = new NdefMessage(mRecords);
						
						// Beam 시 연락처 메시지가 있으면 연락처를, 없으면 디폴트 태그를 보낸다
						NfcAdapter.CreateNdefMessageCallback callBack = new NfcAdapter.CreateNdefMessageCallback(){

							public NdefMessage createNdefMessage(NfcEvent event) {
								
								Log.v("","BEAM LOG Call createNdefMessage");
								
								// The first Beam attempt ends the waiting spinner, so the timeout
								// runnable then does nothing.
								if(dialog!=null && dialog.isShowing()){
									dialog.dismiss();
								} // end of if
								
								NdefMessage message = null;
								
								if(phoneBookMessage != null){
									Log.v("","BEAM LOG Call PhoneBook IS NOT NULL");
									message =phoneBookMessage; 
								}else{
									Log.v("","BEAM LOG Call PhoneBook IS NULL, So send defaultTag");
									message = defaultTagMessage;
								} // end of else
								return message; 
							} // end of createNdefMessage
							
						}; 
						
						// mAdapter null 체크 
						if(mAdapter == null){
							mAdapter = NfcAdapter.getDefaultAdapter(this);
						} // end of if
						
						mAdapter.setNdefPushMessageCallback(callBack, this);							
						
						NfcAdapter.OnNdefPushCompleteCallback completeCallBack = new NfcAdapter.OnNdefPushCompleteCallback(){

							// Clearing the contact fields makes every later Beam fall back to the
							// default tag until a new contact is picked.
							public void onNdefPushComplete(NfcEvent event) {
								
								Log.v("","BEAM LOG Call onNdefPushComplete");
								
								people_Name = null;
								people_Number = null;
								people_Email = null;
								phoneBookMessage = null;
								
							} // end of onNdefPushComplete
							
						};
						
						mAdapter.setOnNdefPushCompleteCallback(completeCallBack, this);
						
					} // end of else	
				} // end of while
			} // end of if
 		} // end of if
	} // end of sharingContractIntent
	
	/**
	* @brief onActivityResult
	* @remarks 여기서는 연락처 정보를 받고 있다. 
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
		Log.v("","BEAM LOG COME BACK");
		
		mContext = this;
		
		if(requestCode == CONTRACT_VALUE){		// 연락처 요청 결과
			if(resultCode == RESULT_OK){
				CONTRACT_DATA_INTENT = data; 
				comebackResultCode = 0;
			} // end of if
		} // end of if
	} // end of onActivityResult
	
	@Override
    protected void onPause() {
        super.onPause();
        
        // Foreground dispatch has to be disabled before the activity leaves the foreground.
        if (mAdapter != null) mAdapter.disableForegroundDispatch(this);
        
        // Cleared so a resume without a new contact pushes the default tag directly.
        firstCallCallback = false;
        if(dialog!=null){
        	// Nulled as well, so the pending timeout runnable finds no dialog to act on.
        	dialog.dismiss();
        	dialog=null;
        }
        
        Log.v("","BEAM LOG Called OnPause");
        
	}  // end of onPause
	
	@Override
	protected void onDestroy() {
	   super.onDestroy();

	   if(destroyReceiver != null){
		   destroyReceiver.clearAbortBroadcast();
		   unregisterReceiver(destroyReceiver);
		   destroyReceiver = null;
	   } // end of if
	   
	   // Reset so a new instance does not share a contact picked by this one.
	   comebackResultCode = -1;
	   
	} // end of onDestroy

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();

		makeTagLayout.setSelected(false);
		makeTagButton.setSelected(false);
		
		readTagLayout.setSelected(true);
		readTagButton.setSelected(true);
		
		finish();
		
	} // end of onBackPressed
	
	// 종료 브로드캐스트를 받으면 이 Activity를 종료한다
	private class DestroyReceiver extends BroadcastReceiver{

		public void onReceive(Context context, Intent intent) {
			
			// Only the destroy action ends the activity, and other actions are ignored.
			if(intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY")){
				finish();
			} // end of if
		} // end of onReceive
	} // end of DestroyReceiver
	
} //  SmartTagShareContactsActivity
