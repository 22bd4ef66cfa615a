package com.priralio.smarttag.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.util.Utility;

/* 수행
 * 서버 접속을 할 수 있는 입력페이지 제공
 * IP , port 입력시 해당 정보를 이용하여 테스트 가능               
*/

public class SmartTagHiddenMenuActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/*
	 * serverGroup - RadioGroup common - 기본 서버 RadioButton input - 서버주소 입력을
	 * 받아서 처리 RadioButton inputUrlEdit - 서버 주소를 Insert 하는 EditText
	 */
	private RadioGroup serverGroup;
	private RadioButton common, input;
	private EditText inputUrlEdit;

	/*
	 * 확인 버튼 inputButton -
	 */
	private Button inputButton;

	/*
	 * EditText Focus 변경 관련 InputMethodManager inputManager -
	 */
	private InputMethodManager inputManager;

	/*
	 * Receiver 관련 변수들 DestroyReceiver destroyReceiver -
	 */
	private DestroyReceiver destroyReceiver;

	/*
	 * This method will be invoked when the activity is
	 * called for the first time and loaded into memory
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.smarttag_hidden_activity);

		/*
		 * Receiver 등록
		 */
		IntentFilter destroyFilter = new IntentFilter();
		this.destroyReceiver = new DestroyReceiver();
		destroyFilter.addAction("com.priralio.smarttag.ACTION_DESTROY");
		registerReceiver(this.destroyReceiver, destroyFilter);

		Toast.makeText(SmartTagHiddenMenuActivity.this,
				getString(R.string.hidden_message), Toast.LENGTH_LONG).show();
		this.inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		/*
		 * 기본 서버 / 사용자 지정 서버 Checked Listener 등록
		 */
		serverGroup = (RadioGroup) findViewById(R.id.serverGroup);
		serverGroup.setOnCheckedChangeListener(this);

		/*
		 * 기본 서버 / 사용자 지정 서버 값 할당 및 초기화
		 */
		common = (RadioButton) findViewById(R.id.rdb_common_use);
		input = (RadioButton) findViewById(R.id.rdb_input_use);

		inputButton = (Button) findViewById(R.id.btn_server_access);
		inputButton.setOnClickListener(this);

		inputUrlEdit = (EditText) findViewById(R.id.edt_server_ip_address);
		// The address field starts locked. It becomes editable only when the input-server button
		// is checked.
		inputUrlEdit.setFocusable(false);
		inputUrlEdit.setFocusableInTouchMode(false);

		// COMMON_USE_URL selects the normal server and INPUT_URL the input server with its stored
		// address. Any other value leaves neither button checked and the field locked.
		int serverCheckValue = Utility.serverURLCheck();

		/*
		 * Server URL Check
		 */
		if (serverCheckValue == Utility.COMMON_USE_URL) {
			// Normal Server
			common.setChecked(true);
			inputUrlEdit.setEnabled(false);
			inputUrlEdit.setFocusable(false);
			inputUrlEdit.setFocusableInTouchMode(false);
		} else if (serverCheckValue == Utility.INPUT_URL) {
			// Input Server
			input.setChecked(true);
			inputUrlEdit.setEnabled(true);
			inputUrlEdit.setText(Utility.getInputServerIp());
			inputUrlEdit.setFocusable(true);
			inputUrlEdit.setFocusableInTouchMode(true);
		}

	}

	/*
	 * This method is called when the Activity is finished
	 * and prepared to be removed from memory
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.destroyReceiver != null) {
			this.destroyReceiver.clearAbortBroadcast();
			unregisterReceiver(this.destroyReceiver);
			this.destroyReceiver = null;
		}
	}

	/*
	 * This callback method indicates that the state of one
	 * radio button in a group has changed. The newly selected radio button is
	 * provided as a parameter.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// When switching away from input, the keyboard is hidden first, because the field is about
		// to stop taking focus.
		if (checkedId == R.id.rdb_input_use) {
			this.inputUrlEdit.setEnabled(true);
			this.inputUrlEdit.setFocusable(true);
			this.inputUrlEdit.setFocusableInTouchMode(true);
		} else {
			this.inputManager.hideSoftInputFromWindow(getWindow()
					.getDecorView().getWindowToken(), 0);
			this.inputUrlEdit.setEnabled(false);
			this.inputUrlEdit.setFocusable(false);
			this.inputUrlEdit.setFocusableInTouchMode(false);
		}

	}

	/*
	 * This callback method indicates View Click Event.
	 */
	@Override
	public void onClick(View v) {

		if (v == inputButton) {

			// Anything other than the common server, including no selection, takes the input path.
			if (!common.isChecked()) {

				String inputUrl = this.inputUrlEdit.getText().toString();

				// An empty address leaves the saved server settings unchanged, yet the screen
				// still closes below.
				if (!inputUrl.equals("")) {
					Utility.setServerURL(Utility.INPUT_URL);
					Utility.setInputServerURL(inputUrl);
				}

			} else {
				Utility.setServerURL(Utility.COMMON_USE_URL);
			}

			SmartTagHiddenMenuActivity.this.finish();
		}

	}

	/**********************************************************
	 * Inner Class :: 일반적인 DESTROY RECEIVER CLASS
	 **********************************************************/
	private class DestroyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY")) {
				SmartTagHiddenMenuActivity.this.finish();
			}
		}
	}
}
