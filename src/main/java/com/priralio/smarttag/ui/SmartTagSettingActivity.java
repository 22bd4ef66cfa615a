/*
 * Shows the alarm settings screen and stores the user's choices through Utility. onCreate reads
 * the stored all, sound and vibration values and makes one layout of each row's On/Off pair
 * visible. onClick writes new values back while swapping those layouts, and the sound and
 * vibration handlers read the other rows' visibility, so the layouts also hold the screen's
 * current state. The delete button asks for confirmation, then starts a call, deletes the user
 * through SmartTagDAO and broadcasts a destroy action; the inner receiver, registered in onCreate
 * and unregistered in onDestroy, finishes the activity when that action arrives. NFC foreground
 * dispatch is enabled in onResume and disabled in onPause.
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
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.database.SmartTagDAO;
import com.priralio.smarttag.util.Utility;

public class SmartTagSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * Used only by the logging in onBackPressed; onPause and onDestroy log with an empty tag.
	 */
	private final String TAG = "SmartTagSettingActivity";

	/**
	 * Each row has an On and an Off layout. Every assignment in this class makes one visible and
	 * the other GONE, and onClick reads that visibility to decide linked changes.
	 */
	private LinearLayout allSwitchOn;
	private LinearLayout allSwitchOff;
	private LinearLayout soundSwitchOn;
	private LinearLayout soundSwitchOff;
	private LinearLayout vibSwitchOn;
	private LinearLayout vibSwitchOff;

	private TextView settingVersionName;

	private Button serviceInfoButton, allBtnTurnOn, allBtnTurnOff, soundBtnTurnOn, soundBtnTurnOff, vibBtnTurnOn,
			vibBtnTurnOff, deleteMyInfoButton;
	/**
	 * Fetched on first use, inside the delete confirmation handler.
	 */
	private SmartTagDAO mSmartTagDAO;

	private String checkHiddenCode = "";
	/**
	 * Copies taken once in onCreate. onClick stores new values through Utility without updating
	 * these fields, so onBackPressed logs the values from when the screen opened.
	 */
	private int soundValue = 0;
	private int vibValue = 0;
	private int alarmCheck = 0;

	/* ID 값으로 삭제작업 시작되었을 때 종료해야 하므로 */
	private DestroyReceiver destroyReceiver;

	/**
	 * Rebuilt on every onResume, together with the adapter.
	 */
	private PendingIntent mPendingIntent;
	private NfcAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_setting_activity);

		// Read before the views are bound because the visibility choice further down depends on
		// all three.
		alarmCheck = Utility.getAllAlarm();
		soundValue = Utility.getSoundAlarm();
		vibValue = Utility.getVibAlarm();

		/* ID 값으로 삭제작업 시작되었을 때 종료해야 하므로 */
		IntentFilter filter = new IntentFilter();
		destroyReceiver = new DestroyReceiver();
		filter.addAction("com.priralio.smarttag.ACTION_DESTROY");
		// Unregistered only in onDestroy, so the broadcast finishes this activity even while it is
		// paused or stopped.
		registerReceiver(destroyReceiver, filter);

		// alarm setup
		allSwitchOn = (LinearLayout) findViewById(R.id.allSwitchOn);
		allSwitchOff = (LinearLayout) findViewById(R.id.allSwitchOff);
		allBtnTurnOn = (Button) findViewById(R.id.allBtnTurnOn);
		allBtnTurnOff = (Button) findViewById(R.id.allBtnTurnOff);

		allSwitchOn.setOnClickListener(this);
		allSwitchOff.setOnClickListener(this);
		allBtnTurnOn.setOnClickListener(this);
		allBtnTurnOff.setOnClickListener(this);
		// sound switch
		soundSwitchOn = (LinearLayout) findViewById(R.id.soundSwitchOn);
		soundSwitchOff = (LinearLayout) findViewById(R.id.soundSwitchOff);
		soundBtnTurnOn = (Button) findViewById(R.id.soundBtnTurnOn);
		soundBtnTurnOff = (Button) findViewById(R.id.soundBtnTurnOff);

		soundSwitchOn.setOnClickListener(this);
		soundSwitchOff.setOnClickListener(this);
		soundBtnTurnOn.setOnClickListener(this);
		soundBtnTurnOff.setOnClickListener(this);
		// vibration switch
		vibSwitchOn = (LinearLayout) findViewById(R.id.vibSwitchOn);
		vibSwitchOff = (LinearLayout) findViewById(R.id.vibSwitchOff);
		vibBtnTurnOn = (Button) findViewById(R.id.vibBtnTurnOn);
		vibBtnTurnOff = (Button) findViewById(R.id.vibBtnTurnOff);

		vibSwitchOn.setOnClickListener(this);
		vibSwitchOff.setOnClickListener(this);
		vibBtnTurnOn.setOnClickListener(this);
		vibBtnTurnOff.setOnClickListener(this);

		// A stored ALL_ALARM_ON shows the Off layouts and lets the sound and vibration values
		// decide their own rows. Any other value shows every row in its On layout, whatever sound
		// and vibration hold.
		if (alarmCheck == Utility.ALL_ALARM_ON) {
			allSwitchOn.setVisibility(View.GONE);
			allSwitchOff.setVisibility(View.VISIBLE);

			if (soundValue == Utility.SOUND_ALARM_ON) {
				soundSwitchOn.setVisibility(View.GONE);
				soundSwitchOff.setVisibility(View.VISIBLE);
			} else {
				soundSwitchOn.setVisibility(View.VISIBLE);
				soundSwitchOff.setVisibility(View.GONE);
			}

			if (vibValue == Utility.VIB_ALARM_ON) {
				vibSwitchOn.setVisibility(View.GONE);
				vibSwitchOff.setVisibility(View.VISIBLE);
			} else {
				vibSwitchOn.setVisibility(View.VISIBLE);
				vibSwitchOff.setVisibility(View.GONE);
			}
		} else {
			allSwitchOn.setVisibility(View.VISIBLE);
			allSwitchOff.setVisibility(View.GONE);

			soundSwitchOn.setVisibility(View.VISIBLE);
			soundSwitchOff.setVisibility(View.GONE);

			vibSwitchOn.setVisibility(View.VISIBLE);
			vibSwitchOff.setVisibility(View.GONE);
		}

		serviceInfoButton = (Button) findViewById(R.id.serviceInfoButton);
		serviceInfoButton.setOnClickListener(this);

		deleteMyInfoButton = (Button) findViewById(R.id.deleteMyInfoButton);
		deleteMyInfoButton.setOnClickListener(this);

		settingVersionName = (TextView) findViewById(R.id.settingVersionName);
		settingVersionName.setText(Utility.getVersionName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getDefaultAdapter returns null on devices without NFC, which is why both this method and
		// onPause check for null.
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// The intent targets this same class with FLAG_ACTIVITY_SINGLE_TOP, so a tag dispatched
		// while this screen is on top goes to the running instance instead of stacking a new one.
		mPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		if (mAdapter != null) {
			// With null filters and tech lists, this activity receives every discovered tag while
			// it is in the foreground.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// super runs first and finishes the activity; the logs after it show the values loaded in
		// onCreate, not any made since.
		super.onBackPressed();
		Log.v(TAG, "ALARM ALL VALUE : " + alarmCheck);
		Log.v(TAG, "ALARM SOUND VALUE : " + soundValue);
		Log.v(TAG, "ALARM VIB VALUE : " + vibValue);

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("", "CALLED OnPause!");
		if (mAdapter != null) {
			// Foreground dispatch must be turned off before the activity leaves the foreground, so
			// it pairs with onResume rather than onDestroy.
			mAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("", "CALLED OnDestroy!");

		// The field is set to null after unregistering so this block is skipped if it is reached
		// again.
		if (destroyReceiver != null) {
			destroyReceiver.clearAbortBroadcast();
			unregisterReceiver(destroyReceiver);
			destroyReceiver = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields bound in onCreate. The six row layouts
		// also have this listener but match no branch, so clicking them does nothing.
		if (v == serviceInfoButton) {
			Intent intent = new Intent(this, SmartTagServiceInfoActivity.class);
			startActivity(intent);
		} else if (v == deleteMyInfoButton) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alram);
			builder.setMessage(getResources().getString(R.string.delete_myinfo_message));

			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back has to be handled here because setCancelable(false) below stops it from
					// closing the dialog. Returning false still passes the key on to default
					// handling.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
					}
					return false;
				}
			});
			builder.setPositiveButton(getResources().getString(R.string.call_center),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogClose, int which) {
							// The call is started before the user is deleted. The deletion,
							// dismissal, broadcast and finish that follow still run in this
							// handler after the call screen opens.
							startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:07000000000")));
							if (mSmartTagDAO == null) {
								mSmartTagDAO = SmartTagDAO.getInstance(SmartTagSettingActivity.this);
							}
							mSmartTagDAO.deleteUser();
							dialogClose.dismiss();

							// The broadcast also reaches this activity's own DestroyReceiver, so
							// finish can be reached both from the receiver and from the next line.
							Intent intent = new Intent("com.priralio.smarttag.ACTION_DESTROY");
							SmartTagSettingActivity.this.sendBroadcast(intent);

							SmartTagSettingActivity.this.finish();

						}
					});
			builder.setNegativeButton(getResources().getString(R.string.cancel_button),
					new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog; nothing is stored or deleted.
						public void onClick(DialogInterface dialogClose, int which) {
							dialogClose.dismiss();
						}
					});
			builder.setCancelable(false);

			builder.show();
		}
		else if (v == allBtnTurnOn) {
			// Turning all on shows every Off layout and stores the three _ON values. Turning all
			// off stores the three _OFF values. onCreate reads the same pairs back.
			allSwitchOn.setVisibility(View.GONE);
			allSwitchOff.setVisibility(View.VISIBLE);

			Utility.setALLAlarm(Utility.ALL_ALARM_ON);

			soundSwitchOn.setVisibility(View.GONE);
			soundSwitchOff.setVisibility(View.VISIBLE);
			Utility.setSoundAlarm(Utility.SOUND_ALARM_ON);

			vibSwitchOn.setVisibility(View.GONE);
			vibSwitchOff.setVisibility(View.VISIBLE);
			Utility.setVibAlarm(Utility.VIB_ALARM_ON);

		} else if (v == allBtnTurnOff) {

			allSwitchOn.setVisibility(View.VISIBLE);
			allSwitchOff.setVisibility(View.GONE);
			Utility.setALLAlarm(Utility.ALL_ALARM_OFF);

			soundSwitchOn.setVisibility(View.VISIBLE);
			soundSwitchOff.setVisibility(View.GONE);
			Utility.setSoundAlarm(Utility.SOUND_ALARM_OFF);

			vibSwitchOn.setVisibility(View.VISIBLE);
			vibSwitchOff.setVisibility(View.GONE);
			Utility.setVibAlarm(Utility.VIB_ALARM_OFF);

		} else if (v == soundBtnTurnOn) {
			// The sound change is applied first and then checked against the all row just below.
			soundSwitchOn.setVisibility(View.GONE);
			soundSwitchOff.setVisibility(View.VISIBLE);
			Utility.setSoundAlarm(Utility.SOUND_ALARM_ON);

			// While the all row shows On, the change is undone at once and SOUND_ALARM_OFF is
			// stored again. The sound row can therefore only move to Off while all shows Off.
			if (allSwitchOn.getVisibility() == View.VISIBLE) {
				soundSwitchOn.setVisibility(View.VISIBLE);
				soundSwitchOff.setVisibility(View.GONE);
				Utility.setSoundAlarm(Utility.SOUND_ALARM_OFF);
			}
		} else if (v == soundBtnTurnOff) {
			soundSwitchOn.setVisibility(View.VISIBLE);
			soundSwitchOff.setVisibility(View.GONE);
			Utility.setSoundAlarm(Utility.SOUND_ALARM_OFF);

			// Once sound and vibration both show On, the all row is switched to On and
			// ALL_ALARM_OFF is stored, matching the state that onCreate shows for that value.
			if (vibSwitchOn.getVisibility() == View.VISIBLE) {
				allSwitchOn.setVisibility(View.VISIBLE);
				allSwitchOff.setVisibility(View.GONE);
				Utility.setALLAlarm(Utility.ALL_ALARM_OFF);
			}

		} else if (v == vibBtnTurnOn) {

			// Applied first and then checked against the all row just below, as with sound.
			vibSwitchOn.setVisibility(View.GONE);
			vibSwitchOff.setVisibility(View.VISIBLE);
			Utility.setVibAlarm(Utility.VIB_ALARM_ON);

			// Same rule as the sound row: while all shows On, vibration stays On with VIB_ALARM_OFF stored.
			if (allSwitchOn.getVisibility() == View.VISIBLE) {
				vibSwitchOn.setVisibility(View.VISIBLE);
				vibSwitchOff.setVisibility(View.GONE);
				Utility.setVibAlarm(Utility.VIB_ALARM_OFF);
			}

		} else if (v == vibBtnTurnOff) {
			// Example: all and sound start on their Off layouts, and pressing vibBtnTurnOff
			// changes only vibration. If soundBtnTurnOff is pressed next, vibration already shows
			// On, so that handler moves all to On and stores ALL_ALARM_OFF.
			vibSwitchOn.setVisibility(View.VISIBLE);
			vibSwitchOff.setVisibility(View.GONE);
			Utility.setVibAlarm(Utility.VIB_ALARM_OFF);

			// Mirror of the sound Off handler. Once sound already shows On, all is switched to On,
			// so no row stays on its Off layout while all shows On.
			if (soundSwitchOn.getVisibility() == View.VISIBLE) {
				allSwitchOn.setVisibility(View.VISIBLE);
				allSwitchOff.setVisibility(View.GONE);
				Utility.setALLAlarm(Utility.ALL_ALARM_OFF);
			}
		}
	}

	/*************************************************************************
	 * 
	 * @기능 : ID 값으로 삭제작업 시작되었을 때 종료해야 하므로
	 *************************************************************************/
	private class DestroyReceiver extends BroadcastReceiver {
		/**
		 * Finishes the activity when the destroy action arrives, which happens after a delete
		 * starts from this or any other screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate holds only this action, so every broadcast
			// delivered here passes this check.
			if (intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY")) {
				SmartTagSettingActivity.this.finish();
			}
		}
	}

}
