/*
 * Shows the saved ETC tags and links to the screens that add, delete or read tags. onResume
 * rebuilds everything each time the screen comes to the front. It reloads the rows from
 * SmartTagDAO into a new adapter, sets menuCheck from the row count and switches between the list
 * and the empty-list text. While the screen is resumed it holds NFC foreground dispatch, and
 * onPause releases it. A receiver registered in onCreate and unregistered in onDestroy closes the
 * screen when the app broadcasts its destroy action.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.adapter.SmartTagEtcListAdapter;
import com.priralio.smarttag.ui.database.SmartTagDAO;

import java.util.ArrayList;
import java.util.HashMap;

/*=========================================================
 * ETC TAG LIST 확인하는 Activity
 ==========================================================*/

public class SmartTagEtcListActivity extends Activity implements View.OnClickListener {	
	
/*==========================================
	********** NFC Value **********
 ============================================*/
	private NfcAdapter mAdapter;
	/**
	 * Rebuilt in each onResume. It targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so a
	 * tag scanned while this screen is on top goes to the running instance instead of stacking a
	 * new copy.
	 */
	private PendingIntent mPendingIntent;


/*===================================================
	********** DESTROY RECEIVER 관련 Value **********
 =====================================================*/ 
	private DestroyReceiver destroyReceiver;	

/*===================================================
	********** NFC Ui 관련 Value **********
 =====================================================*/
	private LinearLayout makeTagLayout;
	/**
	 * These tab views are looked up inside includeTitleTabView in onResume, and onBackPressed
	 * relies on them having been set there.
	 */
	private ImageView makeTagButton;
	private LinearLayout readTagLayout;
	private ImageView readTagButton;
	private Button etcListAddButton;
	private Button smartTagSettingButton;
	
/*=========================================================
	********** DB class **********
 ===========================================================*/
	private SmartTagDAO mSmartTagDAO;
	
/*===========================================
	********** List View Value **********
 =============================================*/
	private TextView nonResultTextView;
	private ListView mListView;
	/**
	 * Replaced with a fresh instance on every resume, so rows added or deleted on other screens
	 * appear on return.
	 */
	private SmartTagEtcListAdapter mListAdapter;
	
/*===========================================
	********** Tab View Value **********
 =============================================*/
	private View includeTitleTabView;
	// boolean menuCheck true면 list가 있고 false면 list가 없는 상태
	private boolean menuCheck = false;
	

	/**
	 * Adds a single delete item with id Menu.FIRST. Returning menuCheck decides whether the menu
	 * is shown at all: false, as after an empty load, hides it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.add(
				 Menu.NONE,
				 Menu.FIRST,
				 Menu.FIRST,
				 getResources().getString(R.string.deletebutton)
				 );
		return this.menuCheck;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is matched by its title text, not its id, so this check follows whatever the
		// deletebutton string resource holds.
		if(item.getTitle().toString().equals(getResources().getString(R.string.deletebutton))) {
			// Checks the adapter's current row count rather than menuCheck, so an empty list gets
			// a toast instead of the delete screen.
			if(mListAdapter.getCount() > 0){
				Intent currentIntent = new Intent(SmartTagEtcListActivity.this, SmartTagEtcDeleteListActivity.class);
				startActivity(currentIntent);
	
			}else {
				Toast.makeText(SmartTagEtcListActivity.this, getResources().getString(R.string.no_etc_tag_list), Toast.LENGTH_LONG).show();
			}
		}
		// Reports every item as handled, including titles that match nothing.
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_etc_list_activity);
		
		/*=========================================================================
		 * Receiver 등록 ---------------------------------------------------
		 ==========================================================================*/
		IntentFilter destroyFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole life
		// of the activity, not just while it is visible.
		this.destroyReceiver = new DestroyReceiver();
		destroyFilter.addAction("com.priralio.smarttag.ACTION_DESTROY");
		registerReceiver(destroyReceiver, destroyFilter);
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		/*========================================================
		******************************************************** 
		********** NFC Value Define & Value Setting ********** 
		********************************************************
		 ======================================================= */
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// Request code 0 and flags 0; the intent only brings tag intents back to this class.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// A device without NFC yields null, and dispatch is skipped. Null filters and tech lists
		// make this activity receive every tag while it is in front.
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
		
		
		/*======================================================================
		********** Title Setting Value & Button/List Value Define & Setting ********** 
		========================================================================*/
		smartTagSettingButton = (Button) findViewById(R.id.smarttagSettingButton);
		smartTagSettingButton.setOnClickListener(this);
		
		// 리스트가 없을 경우
		nonResultTextView = (TextView) findViewById(R.id.nonResultTextView); 
		
		// tag add, list tab change
		includeTitleTabView = findViewById(R.id.includeTitleTabView);
		
		// Looked up inside the included tab view so that the ids resolve within that layout.
		makeTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.makeTagLayout);
		makeTagButton = (ImageView) includeTitleTabView.findViewById(R.id.makeTagButton);
		
		// 해당 Tab이 List View이므로 무조건 선택 상태
		makeTagLayout.setSelected(true);
		// This screen belongs to the make tab, so that tab is always drawn selected here.
		makeTagButton.setSelected(true);
		
		readTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.readTagLayout);
		readTagButton = (ImageView) includeTitleTabView.findViewById(R.id.readTagButton);
		
		// Read TAG 탭 클릭 시 메인 화면으로 이동
		readTagLayout.setOnClickListener(this);
		
		// etc LIST ADD 버튼
		etcListAddButton = (Button) this.findViewById(R.id.etcListAddButton);
		etcListAddButton.setOnClickListener(this);
		
		/*===================================================================================
		********** List View Setting ********** 
		*====================================================================================*/
		mListView = (ListView) findViewById(R.id.etcInfoListView);
		mListAdapter = new SmartTagEtcListAdapter(SmartTagEtcListActivity.this, getLayoutInflater(), mListView);
		mListView.setAdapter(mListAdapter);

		mSmartTagDAO = SmartTagDAO.getInstance(SmartTagEtcListActivity.this);
		// For example, two stored rows give menuCheck true; zero rows give false, which hides the
		// delete menu.
		ArrayList<HashMap<String , String>> mEtcListInfo = mSmartTagDAO.getEtcListInfo();
		// ETC TAG LIST 정보 존재 여부에 따라 메뉴 표시 여부 결정
		if(mEtcListInfo.size() > 0)
			menuCheck = true;
		else 
			menuCheck = false; 
		
		// The adapter takes the list before notifyDataSetChanged, so the count check below sees
		// the new rows.
		mListAdapter.setEtcListDataSet(mEtcListInfo);
		mListAdapter.notifyDataSetChanged();
	
		// List가 없을 경우 List View를 Gone 하고 No List Text보이게 한다.
		if(mListAdapter.getCount() > 0) {
			// With rows, the list shows and the empty text hides; with zero rows it is the
			// reverse.
			nonResultTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else {
			nonResultTextView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		// Views are compared by identity with the fields set in onResume; any other view leaves
		// intent null.
		if (v == smartTagSettingButton) {
			/*===============================================================
			********** TAG 설정 Activity 이동 ********** 
		=================================================================*/
			intent = new Intent(SmartTagEtcListActivity.this, SmartTagSettingActivity.class);

		} else if (v == readTagLayout) {
			/*===============================================================
			********** Main Activity 이동 ********** 
		=================================================================*/
			intent = new Intent(SmartTagEtcListActivity.this, SmartTagMainActivity.class);
		} else if ( v == this.etcListAddButton ) {
			/*===============================================================
			********** ETC TAG 생성 Activity 이동 ********** 
		=================================================================*/
			intent = new Intent(SmartTagEtcListActivity.this, SmartTagMakeEtcTagActivity.class);
		}

		// Nothing starts for an unmatched view. overridePendingTransition(0, 0) turns off the
		// switch animation.
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(0, 0);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		/*====================================================
		 ********** NFC Stack 지움 ********** 
		=====================================================*/
		if(mAdapter != null)
			mAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (this.destroyReceiver != null) {
			this.destroyReceiver.clearAbortBroadcast();
			unregisterReceiver(this.destroyReceiver);
			// Clearing the field makes a repeated pass skip the unregister call.
			this.destroyReceiver = null;
		}
	}
	
	/*==========================================
		********** Back Key Listener **********
	 =============================================*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Restores the default tab selection before the screen finishes.
		makeTagLayout.setSelected(true);
		makeTagButton.setSelected(true);
		readTagLayout.setSelected(false);
		readTagButton.setSelected(false);
		this.finish();
	}
	
	/**********************************************************
	 * Inner Class :: 일반적인 DESTROY RECEIVER CLASS
	 **********************************************************/
	private class DestroyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already admits only this action; the check repeats it before the screen
			// closes itself.
			if (intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY")) {
				SmartTagEtcListActivity.this.finish();
			}
		}
	}
}
