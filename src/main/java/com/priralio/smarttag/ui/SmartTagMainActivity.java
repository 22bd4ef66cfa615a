/*
 * Reads NFC tags while this activity is in front and acts on what they hold. Tag intents from the
 * launch or from foreground dispatch go through readTag, which plays the configured alert and
 * branches on MIME type: some tags open another activity or a URI at once, while the custom type
 * sends the tag header to a server through RequestHelper. The reply returns through the
 * IContentListListener callbacks, where the app version is checked and the body entries in
 * bodyInfo are worked off through the web view, the device controller and runResultData. A
 * ten-second lock in overlapChecking keeps a second tag from starting while one is handled, and
 * the ending paths release it.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.control.DeviceControllClass;
import com.priralio.smarttag.model.AbstractContentListWorker;
import com.priralio.smarttag.model.NFCMessageWorker;
import com.priralio.smarttag.model.downloader.ContentListRequest;
import com.priralio.smarttag.model.entry.NFCMessageEntry;
import com.priralio.smarttag.model.parser.NFCTagParsor;
import com.priralio.smarttag.ui.controller.RequestHelper;
import com.priralio.smarttag.ui.core.NfcCommon;
import com.priralio.smarttag.ui.database.SmartTagDAO;
import com.priralio.smarttag.ui.listener.IContentListListener;
import com.priralio.smarttag.util.NetworkStater;
import com.priralio.smarttag.util.ProgressDialogHelper;
import com.priralio.smarttag.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click, dialog-cancel and content-list listener, so server replies and
 * device-control completion all come back to methods of this class.
 */
public class SmartTagMainActivity extends Activity implements IContentListListener, View.OnClickListener, DialogInterface.OnCancelListener {

	private final String TAG = "SmartTagMainActivity";

	private SmartTagDAO mSmartTagDAO = null;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell the
	 * consent dialog's result from the web view's.
	 */
	private final int USERINFO_AGREE = 0;

	private final int URL_LIST = 1;

	private NfcAdapter mAdapter;

	private PendingIntent mPendingIntent;

	private View includeTitleTabView;

	private LinearLayout readTagLayout;
	private ImageView readTagButton;

	private LinearLayout makeTagLayout;
	private ImageView makeTagButton;

	private Button smartTagSettingButton;

	private ProgressDialogHelper progressDialog;

	private Context mContext;

	private MediaPlayer mp;
	
	/**
	 * Queue of body entries from the server reply, each a map with a "type" key and mostly a
	 * "body"; the handlers take entries off it, mostly from the front, and it is shared by
	 * checkResultCode, onActivityResult, onDeviceControlFinish and runResultData.
	 */
	private ArrayList<HashMap<String, String>> bodyInfo;
	/**
	 * Holds at most one URL per web view round, because both scans stop after the first type 40 or
	 * 41 entry.
	 */
	private ArrayList<String> urlList;

	private DeviceControllClass mControll = null;
	
	private RingerModeChangedReceiver receiver;
	private DestroyReceiver destroyReceiver;
	private String tagkind = null;
	private String mimeType = null;
	
	/**
	 * Seconds left on the tag lock; counted down by the runnable from lockTag and set back to 10
	 * by unLockTag.
	 */
	private int lockingTime = 10;
	/**
	 * True while a new tag may be handled, false from lockTag until unLockTag; set in the
	 * constructor so the first tag is accepted.
	 */
	private boolean overlapChecking;
	
	private Handler lockHandler;
	private Runnable lockR;
	
	private Button callApplication;
	
	private String appDnUrl = null;
	private String pakageName = null;
	
	/**
	 * Remembers the launch intent once it has been read, so later onResume calls do not handle the
	 * same tag again; onDestroy clears it.
	 */
	private Intent getIntentIntent = null;
	
	public static final String mCommonURL = "tagserver.example:8099";
	
	public static final String ACTION_SMARTTAG_ACTIVITY_DESTROY = "com.priralio.smarttag.ACTION_DESTROY";
	
	public SmartTagMainActivity() {
		overlapChecking = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_main_activity);
		mContext = this;
		
		// Lets RingerModeChangedReceiver stop the alert sound when the ringer mode changes.
		IntentFilter filter = new IntentFilter();
		receiver = new RingerModeChangedReceiver();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(receiver, filter); 

		// Lets every instance close itself when ACTION_SMARTTAG_ACTIVITY_DESTROY is sent, as
		// onBackPressed and the update dialogs do.
		IntentFilter filterDestroy = new IntentFilter();
		destroyReceiver = new DestroyReceiver();
		filterDestroy.addAction(ACTION_SMARTTAG_ACTIVITY_DESTROY);
		registerReceiver(destroyReceiver, filterDestroy);
		
		// The roaming dialog appears only when the network is connected, roaming and on a mobile
		// link, all three at once.
		if(NetworkStater.getInstance(this).isNetworkConnected() && NetworkStater.getInstance(this).isRoaming() && NetworkStater.getInstance(this).isMobileConnected())
			Utility.isRoamingOnDialog(this);
	}

	@Override
	protected void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();
		
		// Foreground dispatch is set up on every resume and taken down in onPause, as the NFC
		// adapter allows it only while the activity is resumed. Null filters and tech lists let
		// this activity receive every tag while in front; a device without NFC gives a null
		// adapter and skips this.
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// Relaunches this same activity with FLAG_ACTIVITY_SINGLE_TOP, so tags found while it is
		// in front arrive in onNewIntent instead of a new instance.
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}

		// Kept across resumes; readTag also creates one if it is still null.
		if(progressDialog == null){
			progressDialog = new ProgressDialogHelper(this);
		}
		
		smartTagSettingButton = (Button) findViewById(R.id.smarttagSettingButton);
		smartTagSettingButton.setOnClickListener(this);

		includeTitleTabView = findViewById(R.id.includeTitleTabView);
		readTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.readTagLayout);
		readTagButton = (ImageView) includeTitleTabView.findViewById(R.id.readTagButton);
		// Read is the selected tab whenever the screen comes back, undoing the selection onClick
		// gives the make tab.
		readTagLayout.setSelected(true);
		readTagButton.setSelected(true);
		
		makeTagLayout = (LinearLayout) includeTitleTabView.findViewById(R.id.makeTagLayout);
		makeTagButton = (ImageView) includeTitleTabView.findViewById(R.id.makeTagButton);
		makeTagLayout.setSelected(false);
		makeTagButton.setSelected(false);

		makeTagLayout.setOnClickListener(this);
		
		callApplication = (Button) findViewById(R.id.callApplication);
		callApplication.setOnClickListener(this);
		// Runs last, after progressDialog exists, because reading the launch intent may show it.
		userInfoCheck();
	}

	/**
	 * Gates tag handling on consent: without it the consent dialog starts under USERINFO_AGREE and
	 * the launch intent is left unread; with it the launch intent is read once, guarded by
	 * getIntentIntent. After the dialog returns, onResume calls this again and the intent is read
	 * if userInfoAgreeCheck now returns true.
	 */
	private void userInfoCheck() {
		if(mSmartTagDAO == null) {
			mSmartTagDAO = SmartTagDAO.getInstance(this);
		}
		boolean bResult = mSmartTagDAO.userInfoAgreeCheck();
		
		if(bResult == false){
			Intent intent = new Intent(this, SmartTagUserInfoAgreeDialogActivity.class);
			startActivityForResult(intent, USERINFO_AGREE);
		} else {
			if(getIntentIntent == null){
				getIntentIntent = getIntent();
				readTag(getIntentIntent);
			}
		}
	}

	@Override
	protected void onPause() {
		// Pairs with enableForegroundDispatch in onResume; dispatch has to be disabled before the
		// activity leaves the foreground.
		if (mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets lock and launch-intent state, frees the player and unregisters both receivers
		// from onCreate, nulling each so a second pass does nothing; the device controller's
		// receiver is unregistered only when it reports being registered.
		getIntentIntent = null;
		overlapChecking = true;
		if(mp != null) {
			mp.release();
		}
		if(receiver != null) {
			receiver.clearAbortBroadcast();
			unregisterReceiver(receiver);
			receiver = null;
		}
		
		if(destroyReceiver != null)
		{
			destroyReceiver.clearAbortBroadcast();
			unregisterReceiver(destroyReceiver);
			destroyReceiver = null;
		}
		if(mControll != null && mControll.getRegisted())mControll.unregstriReceiver(mContext);
	}
	
	@Override
	public void onBackPressed() {
		// Broadcasts the destroy action after finishing, so other instances listening through
		// DestroyReceiver close too.
		super.onBackPressed();
		Intent intent = new Intent(ACTION_SMARTTAG_ACTIVITY_DESTROY);
		sendBroadcast(intent);
	}
	
	// Blocks new tags for up to lockingTime seconds while one is being handled
	private void lockTag() {
		overlapChecking = false;
		
		// One handler is reused, so unLockTag can remove the pending tick from it.
		if(lockHandler == null)
			lockHandler = new Handler();
		
		// Ticks once a second: each run takes one from lockingTime and reposts itself until it
		// reaches 0, then unlocks. Starting at 10 that is ten ticks, so the lock opens about ten
		// seconds after the tag, unless unLockTag runs sooner and removes the pending tick.
		lockR = new Runnable() {
			public void run() {
				if(lockingTime > 0) {
					lockingTime--;
					
					if( lockingTime == 0) {
						unLockTag();
					} else {
						lockHandler.postDelayed(this, 1000);
					}
				}else if(lockingTime == 0) {
					unLockTag();
				}
				Log.v(TAG,"nfc tag locked : " + lockingTime);
			}
		};
		
		lockHandler.postDelayed(lockR, 1000);
	}
	/**
	 * Acts only while locked, so calls from several ending paths have no extra effect; it restores
	 * lockingTime to 10 for the next lock and cancels the countdown.
	 */
	private void unLockTag(){
		if(overlapChecking == false) {
			lockingTime = 10;
			overlapChecking = true;
			
			if(lockHandler != null && lockR != null)
				lockHandler.removeCallbacks(lockR);
		}
	}
	/**
	 * Opens the wallet app with an action extra picked from type and every key=value pair of every
	 * body as extras, or that app's market page when it is not installed. A body "a=1&b" gives
	 * extras a="1" and b=""; when bodies share a key the later one wins, as putExtra replaces the
	 * value. Types other than the six listed leave action null.
	 */
	private void callSmartWalletAction(ArrayList<String> typeList,String type) {
		String actionValue = null;
		if(type.equals("50")) {
			actionValue = "stamp_apply";
		} else if (type.equals("51")) {
			actionValue = "stamp_saving";
		} else if (type.equals("54")) {
			actionValue = "coupon_apply";
		} else if (type.equals("57")) {
			actionValue = "membership_apply";
		} else if (type.equals("60")) {
			actionValue = "event_info";
		} else if (type.equals("61")) {
			actionValue = "store_info";
		}
		Intent showContent;
		if(Utility.checkInstallApp("com.priralio.usimsvcm", this) == true){
			showContent = new Intent("com.priralio.usimsvcm");
			showContent.putExtra("caller", "com.priralio.smarttag");
			showContent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			showContent.putExtra("action", actionValue);
			// Both branches parse the same way; with one body only typeList.get(0) is read, so
			// typeList must not be empty.
			if(typeList.size() > 1) {
				for(String str : typeList) {
					String[] splitStr = str.split("&");
					for(String str2 : splitStr) {
						// split drops trailing empty parts, so "k=" and "k" both give length 1 and
						// an empty value, while "k=a=b" keeps only "a".
						String[] idNvalue = str2.split("=");
						showContent.putExtra(idNvalue[0], (idNvalue.length == 1) ? "" : idNvalue[1]);	
					}
				}
				
			} else {
				String[] splitStr = typeList.get(0).split("&");
				for(String str : splitStr) {
					String[] idNvalue = str.split("=");
					showContent.putExtra(idNvalue[0], (idNvalue.length == 1) ? "" : idNvalue[1]);	
				}
			}
			
		} else {
			Uri uri = Uri.parse("market://details?id=com.priralio.usimsvcm");
			showContent = new Intent(Intent.ACTION_VIEW, uri);
		}
		if (showContent != null) {
			Log.v("", "SMART WALLET CALL 1");
			startActivity(showContent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// The consent dialog reports its choice in the returnKey extra; any result other than
		// RESULT_OK closes the app, and "goUserInfoInput" opens the user info screen on top. On
		// RESULT_OK the intent and its extras must be present.
		case USERINFO_AGREE:
			if(resultCode == Activity.RESULT_OK){
				String returnValue = intent.getExtras().getString("returnKey");
				if(returnValue.equals("closeApp")) finish();
				else if(returnValue.equals("goUserInfoInput")) startActivity(new Intent(this, SmartTagUserInfoActivity.class));
			}else{
				finish();
			}
			break;

		case URL_LIST:
			String returnValue = null;
			// A cancelled web view counts the same as a finished one, so backing out of a page
			// still moves on to the next entry.
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				if (resultCode == RESULT_OK) {
					returnValue = intent.getExtras()
							.getString("returnKey");
				} else {
					returnValue = "WEBVIEW_FINISH";
				}
				
				if (returnValue.equals("WEBVIEW_FINISH")) {
					int bodyInfoSize = bodyInfo.size();
					if (bodyInfoSize > 0) {
						Log.v(TAG, "NFC TAG APP BODYINFO!!!!! " + bodyInfoSize);
						
						// Same step as in checkResultCode: the next type 40 or 41 entry, if any,
						// starts another web view round, so URLs open one at a time. With [41 a,
						// 42 b, 40 c], the first round shows a, this one shows c, and the next
						// finds no URL and goes on with b.
						urlList = new ArrayList<String>();
						for(int i=0; i<bodyInfoSize ; i++) {
							String tempType = bodyInfo.get(i).get("type");
							
							if (tempType.equals("41")
									|| tempType.equals("40")) {
								
								urlList.add(bodyInfo.get(i).get("body"));
								bodyInfo.remove(i);
								break;
							}
						}
						
						if(urlList.size() > 0) {
							Intent intentWebview = new Intent(this, SmartTagWebViewActivity.class);
							intentWebview.putStringArrayListExtra("URL_LIST", urlList);
							startActivityForResult(intentWebview, URL_LIST);
						}
						else if(bodyInfo.get(0).get("type").equals("46")) {
							if(mControll == null)mControll = DeviceControllClass.getInstance(this);
							String requestBody = bodyInfo.get(0).get("body");
							bodyInfo.remove(0);
							mControll.deviceController(requestBody, this);
						} else {
							runResultData();
						}
					} else {
						Log.v(TAG, "NFC TAG APP BODYINFO IS ZERO");
						// Nothing left to handle, so the tag lock is released here.
						unLockTag();
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("", "CALL FLAG : " + overlapChecking);
		// A tag found while the lock is held is refused with a toast, and the lock is forced open
		// five seconds later, so a second tag cuts the wait from up to ten seconds to at most
		// five.
		if(overlapChecking){
			lockTag();
			readTag(intent);
		} else {
			Utility.showToast(this, getResources().getString(R.string.overlap_message), Toast.LENGTH_LONG);
			Handler overlapHandler = new Handler();
			overlapHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					unLockTag();
				}
			}, 5000);
		}
	}
	
	/**
	 * The first block only rejects: a missing or unknown action or MIME type closes the dialog and
	 * releases the lock, while the three known types pass with no work. Handling then goes on with
	 * the tag kind from NfcCommon either way.
	 */
	private void readTag(Intent intent){
		String action = intent.getAction();
		Log.i(TAG, "TAG ACTION : " + action);
		if (action != null) {
			if (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) 
					|| action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)
					|| action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {

				Log.i(TAG, "TAG TYPE : " + intent.getType());
				String type = intent.getType();
				if(type == null ){
					unLockTag();
				} else if (type.toLowerCase().equals("application/x-ocode-lgu")
						|| type.toLowerCase().equals("text/x-vcard")
						|| type.toLowerCase().equals("t")) {
				} else {
					Log.i(TAG, "ERROR : mimeType");
					if (progressDialog != null && progressDialog.isShown()) {
						progressDialog.dismiss();
					}
					unLockTag();
				}

			} else {
				Log.i(TAG, "ERROR : action");
				if (progressDialog != null && progressDialog.isShown()) {
					progressDialog.dismiss();
				}
				unLockTag();
			}
		}

			if (tagkind != null) tagkind = null;

			//알람음 설정
			tagkind = NfcCommon.checkTagType(intent);

			// The sound plays only if the all-alarm and sound settings are on and the ringer is
			// normal, and an older player is released first so only one is held; vibration needs
			// only the all-alarm and vibration settings.
			if (tagkind != null) {
				// SetAlarmSound
				if (Utility.getAllAlarm() == Utility.ALL_ALARM_ON) {
					if (Utility.getSoundAlarm() == Utility.SOUND_ALARM_ON) {

						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
							if (mp != null) mp.release();
							mp = MediaPlayer.create(this, R.raw.power_on);
							mp.start();
						}
					}

					if (Utility.getVibAlarm() == Utility.VIB_ALARM_ON) {
						Vibrator mVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						mVib.vibrate(500);
					}
				}

				if (progressDialog == null) {
					progressDialog = new ProgressDialogHelper(this);
				}
				progressDialog.show(this);

				NFCTagParsor.getInstance(this).defalutValue();
				Log.v(TAG, "NFC TAG APP Intent Tag King : " + tagkind);
				// tagkind is a ":"-separated list of names; only an "NDEF" entry matters, because
				// the custom MIME type is parsed only from an NDEF message.
				String[] tagKinds = tagkind.split(":");
				boolean parsingNDEFMessage = false;
				for(int tagIndex=0;tagIndex<tagKinds.length;tagIndex++){
					Log.v("","Han Tag? : " + tagKinds[tagIndex]);
					if(tagKinds[tagIndex].equals("NDEF")){
						parsingNDEFMessage = true;
					}else if(tagKinds[tagIndex].equals("NDEFFORMATABLE")){
					}
				}

				// Lower-cased for the two full MIME types, while "T" and "U" are matched exactly
				// as returned.
				mimeType = NFCTagParsor.getInstance(this).mimeTypeChecking(intent);

				if(mimeType != null){
					if (mimeType.toLowerCase().equals("application/x-ocode-lgu")) {
						if (parsingNDEFMessage) {
							String headerData = NFCTagParsor.getInstance(this).parsingNDEFMessageTagInfo(intent);
							Log.v(TAG, "Header Data IS : " + headerData);
							
							String url = "";
							
							// serverURLCheck chooses between the common server URL and the one the
							// user entered.
							if(Utility.serverURLCheck() == Utility.COMMON_USE_URL) {
								url = Utility.getServerURL();
							} else {
								url = Utility.getInputServerURL();
							}
							
							Log.v(TAG, "Header URL : " + url);

							boolean bInternet = NetworkStater.getInstance(this).isNetworkConnected();

							// The lock stays held while the request runs; the callbacks below
							// release it when handling ends, and offline it is released at once
							// with a toast.
							if (bInternet) {
								RequestHelper.requestTagInfo(url, headerData, this);
							} else {
								if (progressDialog != null
										&& progressDialog.isShown()) {
									progressDialog.dismiss();
								}
								unLockTag();
								Utility.showToast(
										this,
										getResources().getString(
												R.string.network_connect_message),
												Toast.LENGTH_LONG);
							}
						}
					} else if (mimeType.toLowerCase().equals("text/x-vcard") || mimeType.equals("T")) {
						if (progressDialog != null && progressDialog.isShown()) {
							progressDialog.dismiss();
						}
						// The tag intent itself is redirected with setClass, so the new activity
						// gets the same action, type and NFC extras.
						intent.setClass(this, SmartTagReadInfoActivity.class);
						startActivity(intent);
						unLockTag();
					} else if(mimeType.equals("U")){
						if (progressDialog != null && progressDialog.isShown()) {
							progressDialog.dismiss();
						}
						// The URI read from the NDEF message is opened by whatever app handles
						// ACTION_VIEW for it.
						String uriStr = NFCTagParsor.getInstance(this).parsingNDEFMessageUrl(intent);
						Intent bIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(uriStr));
						startActivity(bIntent);
						unLockTag();
					} else {
						if (progressDialog != null && progressDialog.isShown()) {
							progressDialog.dismiss();
						}
						Toast.makeText(this, getResources().getString(R.string.nonexcute_tag_message), Toast.LENGTH_LONG).show();
						unLockTag();
					}
				}else{
					if (progressDialog != null){
						if(progressDialog.isShown()){
							progressDialog.dismiss();
						}
						unLockTag();
					}
					Utility.showToast(this, getResources().getString(R.string.tag_format_message), Toast.LENGTH_LONG);
				}

			} else {
				if (progressDialog.isShown()) {
					progressDialog.dismiss();
				}
				unLockTag();
			} 
	}
	
	/**
	 * Registered in onCreate; stops the alert sound when the ringer mode changes during playback.
	 */
	public class RingerModeChangedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(mp != null && mp.isPlaying())
				mp.stop();
		}
	}
	
	/**
	 * The make tab marks itself selected and opens sharing, settings opens its screen, and the
	 * wallet button launches the installed app or its market page; any other view starts nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		if (v == makeTagLayout) {
			makeTagLayout.setSelected(true);
			makeTagButton.setSelected(true);
			readTagLayout.setSelected(false);
			readTagButton.setSelected(false);
			
			intent = new Intent(this, SmartTagShareContactsActivity.class);
		} else if (v == smartTagSettingButton) {
			intent = new Intent(this, SmartTagSettingActivity.class);
		} else if (v == callApplication) {
			Intent showContent;
			if (Utility.checkInstallApp("com.priralio.usimsvcm", mContext) == true) {
				showContent = mContext.getPackageManager().getLaunchIntentForPackage("com.priralio.usimsvcm");
			} else {
				Uri uri = Uri.parse("market://details?id=com.priralio.usimsvcm");
				showContent = new Intent(Intent.ACTION_VIEW, uri);
			}
			intent = showContent;
			
		}
		if (intent != null) {
			Log.v("", "SMART WALLET CALL 2");
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Finishes this instance on the destroy broadcast, which lets one instance close all the
	 * others.
	 */
	private class DestroyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals(ACTION_SMARTTAG_ACTIVITY_DESTROY))
			{
				finish();
			}
		}
	}
	@Override
	public void onListCompleted(AbstractContentListWorker worker,
			ContentListRequest request) {
		// Only NFCMessageWorker replies are handled; the app_version of the first head entry
		// decides whether an update dialog comes before the body.
		if (worker instanceof NFCMessageWorker) {
			if (progressDialog != null && progressDialog.isShown()) {
				progressDialog.dismiss();
			}
			
			String serverVersion = ((NFCMessageWorker) worker).getHeadInfo().get(0).getValue("app_version");
			String[] serverVersionSet = serverVersion.split("\\.");
			String[] appVersionSet = Utility.getVersionName().split("\\.");
			// Compared part by part, so 1.0.10 is older than 1.1.0
			int versionOrder = 0;
			// Stops at the first differing part or at the shorter list, so "1.1" and "1.1.5"
			// compare equal and no update is offered; parseInt throws on any non-numeric part.
			for (int i = 0; versionOrder == 0 && i < serverVersionSet.length && i < appVersionSet.length; i++) {
				versionOrder = Integer.compare(Integer.parseInt(serverVersionSet[i]), Integer.parseInt(appVersionSet[i]));
			}

			// With an equal or older server version the reply is handled at once; a newer one
			// shows a dialog that cannot be cancelled.
			if (versionOrder > 0) {
				if (progressDialog != null && progressDialog.isShown()) {
					progressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				// The dialog is not cancelable, so this key listener is what lets Back dismiss it;
				// returning false still passes the key on.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
							dialog.dismiss();
						}
						return false;
					}
				});
				String message = "";
				// If neither of the first two server parts is above the app's, a newer third part
				// gives the minor-update dialog, whose cancel button goes on with the reply;
				// otherwise the major-update dialog offers only the market page. Server 1.1.10
				// against app 1.1.9 is minor, 1.2.0 against 1.1.9 is major. Reading index 2 needs
				// three-part versions.
				if (Integer.parseInt(serverVersionSet[0]) <= Integer.parseInt(appVersionSet[0])
						&& Integer.parseInt(serverVersionSet[1]) <= Integer.parseInt(appVersionSet[1])) {
					if (Integer.parseInt(serverVersionSet[2]) > Integer.parseInt(appVersionSet[2])) {
						message = getString(R.string.minorupdate_message);
						builder.setMessage(message);
						builder.setPositiveButton(getResources().getString(R.string.confirm_button),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Uri uri = Uri.parse("market://details?id=com.priralio.smarttag");
										Intent showContent = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(showContent);
										// Opens the market page, then closes every instance
										// through the destroy broadcast.
										Intent intent = new Intent(ACTION_SMARTTAG_ACTIVITY_DESTROY);
										sendBroadcast(intent);
										dialog.dismiss();
									}
								});
	
						builder.setNegativeButton(getResources().getString(R.string.cancel_button),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										checkResultCode(worker);
									}
								});
					}
				} else {
					message = getString(R.string.majorupdate_message);
					builder.setMessage(message);
					builder.setPositiveButton(getResources().getString(R.string.confirm_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("market://details?id=com.priralio.smarttag");
									Intent showContent = new Intent(
											Intent.ACTION_VIEW,
											uri);
									startActivity(showContent);
									Intent intent = new Intent(ACTION_SMARTTAG_ACTIVITY_DESTROY);
									sendBroadcast(intent);
									dialog.dismiss();
								}
							});

				}
				builder.setCancelable(false);
				builder.show();
			} else {
				checkResultCode(worker);
			}
		}
	}

	@Override
	public void onNetworkException(AbstractContentListWorker worker,
			ContentListRequest request) {
		// Each failure callback ends tag handling: it releases the lock and closes the progress
		// dialog, and the two network ones also show a toast.
		Log.v(TAG, "ERROR IN onNetworkException");
		Toast.makeText(this, getString(R.string.networkexception_message), Toast.LENGTH_SHORT).show();
		unLockTag();
		if (progressDialog != null && progressDialog.isShown()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onParsingException(AbstractContentListWorker worker,
			ContentListRequest request) {
		Log.v(TAG, "ERROR IN onParsingException");
		unLockTag();
		if (progressDialog != null && progressDialog.isShown()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onNetworkFailed(AbstractContentListWorker worker,
			int errorCode, ContentListRequest request) {
		Log.v(TAG, "ERROR IN onNetworkFailed");
		Toast.makeText(this, getString(R.string.networkexception_message),  Toast.LENGTH_SHORT).show();
		unLockTag();
		if (progressDialog != null && progressDialog.isShown()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Log.v(TAG, "ERROR IN onListFailed");
		unLockTag();
		if (progressDialog != null && progressDialog.isShown()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDeviceControlFinish(AbstractContentListWorker worker, ContentListRequest request) {
		
		// A null request with entries left continues the queue: another leading type 46 goes
		// straight back to the controller, anything else to runResultData; any other call releases
		// the lock.
		if(request == null && bodyInfo.size() > 0) {
			if(bodyInfo.get(0).get("type").equals("46")) {
				if(mControll == null)mControll = DeviceControllClass.getInstance(this);
				String requestBody = bodyInfo.get(0).get("body");
				bodyInfo.remove(0);
				mControll.deviceController(requestBody, this);
			} else {
				runResultData();
			}
		} else {
			unLockTag();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog that uses this listener drops the pending tag request and reopens
		// tag reading.
		unLockTag();
		RequestHelper.cancelRequestTaginfo();
	}
	
	/**
	 * Only code 200 carries a body; every other code, 404 and 500 included, shows the server's msg
	 * and releases the lock. With a body, the first type 40 or 41 entry opens in a web view that
	 * reports back under URL_LIST, a leading type 46 goes to the device controller, and anything
	 * else to runResultData.
	 */
	private void checkResultCode(AbstractContentListWorker worker){
		ArrayList<NFCMessageEntry> headerInfo = ((NFCMessageWorker) worker).getHeadInfo();
		String resultCode = headerInfo.get(0).getValue("code");

		if (resultCode.equals("200")) {
			bodyInfo = ((NFCMessageWorker) worker).getBodyInfo();
			if (bodyInfo != null) {

				int bodyInfoSize = bodyInfo.size();
				if (bodyInfoSize > 0) {
					Log.v(TAG, "NFC TAG APP BODYINFO!!!!! " + bodyInfoSize);
					
					urlList = new ArrayList<String>();
					for(int i=0; i<bodyInfoSize ; i++) {
						String tempType = bodyInfo.get(i).get("type");
						
						if (tempType.equals("41")
								|| tempType.equals("40")) {
							
							urlList.add(bodyInfo.get(i).get("body"));
							// The break right after remove keeps the loop from reading past the
							// shortened list.
							bodyInfo.remove(i);
							break;
						}
					}
					
					if(urlList.size() > 0) {
						Intent intent = new Intent(this, SmartTagWebViewActivity.class);
						intent.putStringArrayListExtra("URL_LIST", urlList);
						startActivityForResult(intent, URL_LIST);
					} else if(bodyInfo.get(0).get("type").equals("46")) {
						if(mControll == null)mControll = DeviceControllClass.getInstance(this);
						String requestBody = bodyInfo.get(0).get("body");
						bodyInfo.remove(0);
						mControll.deviceController(requestBody, this);
					} else {
						runResultData();
					}

				} else {
					Log.v(TAG, "NFC TAG APP BODYINFO IS ZERO");
					unLockTag();
				}
			} else {
				Utility.showToast(this, getResources().getString(R.string.no_content), Toast.LENGTH_LONG);
				unLockTag();
			}
		} else if (resultCode.equals("404") || resultCode.equals("500")) {
			String tempErrorMessage = headerInfo.get(0).getValue("msg");
			Utility.showToast(this, tempErrorMessage, Toast.LENGTH_LONG);
			unLockTag();

		} else {
			String tempErrorMessage = headerInfo.get(0).getValue("msg");
			Utility.showToast(this, tempErrorMessage, Toast.LENGTH_LONG);
			unLockTag();
		}
	}
	
	// Handles the first body entry, then recurses over what is left
	private boolean runResultData() {
		// An empty queue ends the recursion.
		if(bodyInfo.size() < 1 ){
			return false;
		}else{
			// Type 45 creates a Downloads folder on external storage when it is missing, shows a
			// toast if it exists or storage is not mounted, then drops the entry.
			if (bodyInfo.get(0).get("type").equals("45")) {
				Log.v("","DIR TEST : " + Environment.getExternalStorageState());
				Log.v("","DIR TEST : " + Environment.getDataDirectory().getAbsolutePath());
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String fPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Downloads";
					Log.v("","DIR TEST : " + fPath);
					File path = new File(fPath);
					if(path.exists() == false){
						Log.v("","DIR TEST MAKE DIR");
						path.mkdirs();
					}else{
						Utility.showToast(this, "SD카드에 폴더가 이미 존재합니다.", Toast.LENGTH_LONG);
					}
				} else {
					Utility.showToast(this, "SD카드가 Mount 되어 있지 않습니다.",
							Toast.LENGTH_LONG);
				}

				bodyInfo.remove(0);
				return runResultData();
			} else if (bodyInfo.get(0).get("type").equals("42")) {
				Log.v("","SMART WALLET CALL 0-4");
				ArrayList<String> typeList = new ArrayList<String>();
				// Walks backwards so removals do not shift entries still to visit, and inserts at
				// index 0 so typeList keeps the original order: with [42 a, 43 b, 42 c], typeList
				// becomes [a, c] and bodyInfo keeps [43 b].
				for(int i=bodyInfo.size()-1; i >= 0 ; i--) {
					if(bodyInfo.get(i).get("type").equals("42")) {
						typeList.add(0, bodyInfo.get(i).get("body"));
						
						bodyInfo.remove(i);
					}
				}
				
				callSmartWalletAction(typeList,"42");
				
				return runResultData();
				
			} else if (bodyInfo.get(0).get("type").equals("43")) {
				// Type 43 opens its body as a URI with ACTION_VIEW.
				Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bodyInfo.get(0).get("body")));
				startActivity(pageIntent);
				bodyInfo.remove(0);
				return runResultData();
			} else if (bodyInfo.get(0).get("type").equals("44")) {
				ArrayList<String> typeList = new ArrayList<String>();
				for(int i=bodyInfo.size()-1; i >= 0 ; i--) {
					if(bodyInfo.get(i).get("type").equals("44")) {
						typeList.add(0, bodyInfo.get(i).get("body"));
						
						bodyInfo.remove(i);
					}
				}
				
				callSmartWalletAction(typeList,"44");
				return runResultData();
			} else if (bodyInfo.get(0).get("type").equals("49")) {
				Log.v("", "APP URL CALL");
				
				// Type 49 reads app_package_name and app_dn_url instead of body: the installed app
				// is launched, or the download URI opened when it is missing; both fields are
				// cleared before moving on.
				appDnUrl = bodyInfo.get(0).get("app_dn_url");
				pakageName = bodyInfo.get(0).get("app_package_name");
				
				Intent callApplication = null;
				
				if(Utility.checkInstallApp(pakageName, this)){
					PackageManager pm = getPackageManager();
					callApplication = pm.getLaunchIntentForPackage(pakageName);
				
				} else {
					Uri uri = Uri.parse(appDnUrl);
					callApplication = new Intent(Intent.ACTION_VIEW,uri);
				}
				
				if(callApplication != null){
					startActivity(callApplication);
				}
				
				appDnUrl = null;
				pakageName = null;
				bodyInfo.remove(0);
				
				return runResultData();
				
			} else if (bodyInfo.get(0).get("type").equals("46")) {
				if(mControll == null)mControll = DeviceControllClass.getInstance(this);
				String requestBody = bodyInfo.get(0).get("body");
				bodyInfo.remove(0);
				mControll.deviceController(requestBody, this);
				return runResultData();
				
			} else {
				// Any other type, such as 50 to 61 for the wallet actions, is grouped like 42 and
				// 44 and sent to callSmartWalletAction with its own type.
				Log.v("","Type : "+bodyInfo.get(0).get("type"));
				String type = bodyInfo.get(0).get("type");
				ArrayList<String> typeList = new ArrayList<String>();
				for(int i=bodyInfo.size()-1; i >= 0 ; i--) {
					if(bodyInfo.get(i).get("type").equals(type)) {
						typeList.add(0, bodyInfo.get(i).get("body"));
						bodyInfo.remove(i);
					}
				}
				callSmartWalletAction(typeList,type);
				return runResultData();
			}
		}
	}
}
