/*
 * Shows the contents of a scanned tag and saves it. onCreate passes the launching intent to
 * readVCard, which asks NFCTagParsor for the MIME type. A vCard goes to vCard parsing; anything
 * else goes to ETC tag parsing, and each path sets its own flag. Both parse calls take this
 * activity as listener, and responseVCardParingData stores the parallel name and value lists and
 * fills the adapter. The save button reads those lists: it inserts a vCard through SaveVCardFormat
 * and closes, or it builds a title/url/memo map and stores it in SmartTagDAO unless a matching ETC
 * tag already exists.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.control.SaveVCardFormat;
import com.priralio.smarttag.model.parser.NFCTagParsor;
import com.priralio.smarttag.ui.adapter.SmartTagReadInfoAdapter;
import com.priralio.smarttag.ui.database.SmartTagDAO;
import com.priralio.smarttag.ui.listener.IVCardParingListener;
import com.priralio.smarttag.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/* 태그를 읽었을 때 리스트를 보여준다.
 * 
*/

public class SmartTagReadInfoActivity extends Activity implements View.OnClickListener, IVCardParingListener {

	/*========================================================
	 * ********** LOG 관련 값
	 =========================================================*/
	private final String TAG = "SmartTagReadInfoActivity";
	
	/*========================================================
	 * ********** NFC Value
	 =========================================================*/
	private NfcAdapter mAdapter;
	/**
	 * Rebuilt in onResume as a SINGLE_TOP intent to this same class, so tags scanned here go to
	 * the running instance.
	 */
	private PendingIntent mPendingIntent;
	
	
	/*========================================================
	 * ********** UI 관련 Value **********
	 * readInfoListView
	 =========================================================*/
	private Button smartTagSettingButton;
	private Button readInfoSaveButton;
	private Button readInfoCloseButton;
	private ListView readInfoListView;
	
	/*========================================================
	 * ********** Adapter 관련 Value **********
	 =========================================================*/
	private SmartTagReadInfoAdapter mReadInfoAdapter = null;
	
	/*=============================================================
	 ************* Vcard Value **********************
	 ============================================================*/
	private boolean vCardCheck = false;
	/**
	 * Both lists stay null until responseVCardParingData runs. The same index in each list pairs a
	 * name with its value.
	 */
	private ArrayList<String> vCardNameInfo;
	private ArrayList<String> vCardValueInfo;
	
	/**
	 * Set only when the MIME type is not a vCard; together with vCardCheck it picks the save path
	 * in onClick.
	 */
	private boolean etcCheck = false; // 읽은 태그가 etc tag 인지 유무 판단 ( 맞으면 true , 아니면 false )
	/**
	 * Fetched lazily on the first ETC save.
	 */
	private SmartTagDAO mSmartTagDAO = null;
	
	/*=============================================================
	 ************* MimeType Value **********************
	 ============================================================*/
	private String mimeType;
	
	/*===============================================================
	 ********** DESTROY RECEIVER 관련 Value **********
	 ===============================================================*/ 
	private DestroyReceiver destroyReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_read_info_activity);
		
		/*========================================================================
		 * Receiver 등록 ---------------------------------------------------
		 ========================================================================*/
		IntentFilter destroyFilter = new IntentFilter();
		this.destroyReceiver = new DestroyReceiver();
		destroyFilter.addAction("com.priralio.smarttag.ACTION_DESTROY");
		registerReceiver(this.destroyReceiver, destroyFilter);
		
		readInfoSaveButton = (Button) findViewById(R.id.readInfoSaveButton);
		readInfoCloseButton = (Button) findViewById(R.id.readInfoCloseButton);
		readInfoListView = (ListView) findViewById(R.id.readInfoListView);

		smartTagSettingButton = (Button) findViewById(R.id.smarttagSettingButton);
		smartTagSettingButton.setOnClickListener(this);
		readInfoSaveButton.setOnClickListener(this);
		readInfoCloseButton.setOnClickListener(this);
		
		if(mReadInfoAdapter == null){
			mReadInfoAdapter = new SmartTagReadInfoAdapter(SmartTagReadInfoActivity.this, getLayoutInflater());
		}
		readInfoListView.setAdapter(mReadInfoAdapter);
		
		
		/*===========================================================================================
		 * Intent 정보를 이용한 MimeTyp Check --- VCard Data, ETC Tag Data 확인
		 =============================================================================================*/
		readVCard(getIntent());
	}
	
	/**
	 * readVCard
	 * Intent를 이용하여 VCard & ETC Tag 읽기
	 */
	private void readVCard(Intent intent){
		// The parser result decides the save path. The match below is exact and case sensitive, so
		// any other string takes the ETC branch.
		mimeType = NFCTagParsor.getInstance(this).mimeTypeChecking(intent); // VCard MimeType 확인
		
		Log.v(TAG, "VCard MimeType IS : " + mimeType);
		
		if(mimeType.equals("text/x-vcard")) {
			this.vCardCheck = true;
			
			// VCard Data 한개 읽기
			NFCTagParsor.getInstance(this).parsingVCardInfo(intent, this);
		} else {
			// Any type other than exactly "text/x-vcard" is handled as an ETC tag.
			this.etcCheck = true;
			
			// ETC TAG 정보 읽기
			NFCTagParsor.getInstance(this).parsingNdefMessageEtcTagInfo(intent, this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/*========================================================================
		 *************** NFC Value Setting ************************
		 =========================================================================*/
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		// A null adapter, as on a device without NFC, skips dispatch. Null filters receive all
		// tags while the screen is in front.
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
	}
	
	@Override
	protected void onPause() {
		
		// Dispatch is released before super.onPause, while the activity is still in the
		// foreground.
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    if (this.destroyReceiver != null) {
	    	this.destroyReceiver.clearAbortBroadcast();
	    	unregisterReceiver(this.destroyReceiver);
	    	this.destroyReceiver = null;
	    }
	}
	
	
	/*==========================================
		********** Back Key Listener **********
	 =============================================*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	

	@Override
	public void onClick(View v) {
		if( v == readInfoSaveButton ) {
			
			if(vCardCheck){
				// The flag is cleared before the insert. Unlike the ETC path, this path then
				// closes the screen.
				vCardCheck = false;
				SaveVCardFormat saveVCard = SaveVCardFormat.getInstance(this);
				saveVCard.insertVCardInfo(vCardNameInfo, vCardValueInfo);
				this.finish();
			} else if(etcCheck) {
				// Keys are lower-cased names paired with values by index. The loop length comes
				// from the values list, so the names list must be at least as long. A repeated
				// name keeps its last value.
				// A field the tag lacks is stored as an empty string, as the make-etc screen
				// stores it, so that etcTagOverlapCheck matches it.
				HashMap<String, String> insertDBValue = new HashMap<String, String>();
				// For example, names ["Title","URL"] with values ["a","b"] give {title=a, url=b,
				// memo=""}.
				insertDBValue.put("title", "");
				insertDBValue.put("url", "");
				insertDBValue.put("memo", "");
				for(int i=0; i < vCardValueInfo.size(); i++) {
					insertDBValue.put(vCardNameInfo.get(i).toLowerCase(), vCardValueInfo.get(i)); 
				}
				
				if(mSmartTagDAO == null) {
					mSmartTagDAO = SmartTagDAO.getInstance(this);
				}
				// A match shows a toast and returns without inserting, so the screen stays open.
				if ( mSmartTagDAO.etcTagOverlapCheck(insertDBValue) ) {
					Utility.showToast(SmartTagReadInfoActivity.this,getResources().getString(R.string.overlap_saved_tag_message),Toast.LENGTH_SHORT);
					return;
				} else { 
					if(mSmartTagDAO == null){
						mSmartTagDAO = SmartTagDAO.getInstance(this);
					}

					// After the insert the screen stays open, and pressing save again reaches the
					// duplicate check above.
					mSmartTagDAO.insertTagInfo("1", insertDBValue, "SmartTagReadInfoActivity");
				}
				
				
			}
			
		} else if (v == readInfoCloseButton ) {
			
			// Closing saves nothing.
			this.finish();
			
		} else if ( v == smartTagSettingButton ) {
			
			/*===============================================================
			********** TAG 설정 Activity 이동 ********** 
		=================================================================*/
			Intent intent = new Intent(SmartTagReadInfoActivity.this, SmartTagSettingActivity.class);
			// The settings screen opens on top, and this screen stays in the back stack.
			startActivity(intent);
			
		}
	}

	
	@Override
	public void responseVCardParingData(ArrayList<ArrayList<String>> vCardParsindData) {
		
		Log.v(TAG, "responseVCardParingData called!!");
		Log.v(TAG, "vCardParsindData Size : "+vCardParsindData.size());

		// Index 0 holds the names and index 1 the values; a result with fewer than two lists
		// throws here.
		vCardNameInfo = vCardParsindData.get(0);		
		vCardValueInfo = vCardParsindData.get(1);
		
		mReadInfoAdapter.setVCardData(vCardNameInfo,vCardValueInfo);
		
		// The list view redraws with the new name and value rows.
		mReadInfoAdapter.notifyDataSetChanged();
	}
	
	
	/**********************************************************
	 * Inner Class :: 일반적인 DESTROY RECEIVER CLASS
	 **********************************************************/
	private class DestroyReceiver extends BroadcastReceiver {
		         
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY")) {
	    		// Any component broadcasting this action closes this screen.
	    		SmartTagReadInfoActivity.this.finish();
	    	}
	    }
	}
}
