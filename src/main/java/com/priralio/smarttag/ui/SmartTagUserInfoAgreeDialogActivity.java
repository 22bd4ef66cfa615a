/*
 * Shows the terms-agreement dialog: three consent checkboxes, an all-agree box, buttons that open
 * each terms text, and confirm and cancel buttons. Views are bound and listeners attached in
 * onResume. The three individual boxes share one checked-change handler that enables confirm and
 * ticks the all-agree box only when all three are checked. The all-agree box has its own handler
 * that ticks or clears the three, and because each setChecked call can fire the other handler, the
 * two keep the boxes in step. Confirm records the agreement through SmartTagDAO and cancel returns
 * a close request; both hand back a "returnKey" extra with RESULT_OK and finish.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.database.SmartTagDAO;

public class SmartTagUserInfoAgreeDialogActivity extends Activity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private final String TAG = "SmartTagUserInfoAgreeDialogActivity";
    private SmartTagDAO mSmartTagDAO = null;
    private CheckBox userInfoAgreeCheckBox; // 계정 정보수집 동의 체크박스
    private CheckBox serviceAgreeCheckbox;  // 서비스 이용약관 동의 체크박스
    private CheckBox locationAgreeCheckbox; // 위치기반 서비스 이용약관 체크박스
    private CheckBox allagreeCheckBox;      // 전체동의
    
    private Button confirmButton;           // 확인 버튼
    private Button cancelButton;            // 취소 버튼
    private Button serviceInfoShowButton;   // n.tag 서비스 이용약관 읽기 버튼
    private Button userInfoShowButton;      // n.tag 개인정보 수집/이용 동의서 읽기 버튼
    private Button locationInfoShowButton;  // n.tag 위치기반 서비스 이용약관
    private Bundle extraBundle;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smarttag_user_info_agree_dialog_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        userInfoAgreeCheckBox = (CheckBox) findViewById(R.id.userInfoAgreeCheckbox);
        serviceAgreeCheckbox = (CheckBox) findViewById(R.id.serviceAgreeCheckbox);
        locationAgreeCheckbox = (CheckBox) findViewById(R.id.locationInfoAgreeCheckbox);
        allagreeCheckBox = (CheckBox) findViewById(R.id.allagreeCheckBox);
        confirmButton = (Button) findViewById(R.id.userInfoAgreeConfirmButton);
        cancelButton = (Button) findViewById(R.id.userInfoAgreeCancelButton);
        serviceInfoShowButton = (Button) findViewById(R.id.serviceInfoShowButton);
        userInfoShowButton = (Button) findViewById(R.id.userInfoShowButton);
        locationInfoShowButton = (Button) findViewById(R.id.locationInfoShowButton);
        
        // Clicks on the checkboxes also reach onClick but match none of its branches; their state
        // is handled by the checked-change listeners.
        userInfoAgreeCheckBox.setOnClickListener(this);
        serviceAgreeCheckbox.setOnClickListener(this);
        locationAgreeCheckbox.setOnClickListener(this);
        allagreeCheckBox.setOnClickListener(this);
        userInfoAgreeCheckBox.setOnCheckedChangeListener(this);
        serviceAgreeCheckbox.setOnCheckedChangeListener(this);
        locationAgreeCheckbox.setOnCheckedChangeListener(this);
        
        // Runs whenever the all-agree box changes, whether from a tap or from onCheckedChanged
        // setting it.
        allagreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(allagreeCheckBox.isChecked()) {
                    userInfoAgreeCheckBox.setChecked(true);
                    serviceAgreeCheckbox.setChecked(true);
                    locationAgreeCheckbox.setChecked(true);
                    confirmButton.setEnabled(true);
                } else {
                    // Clears the three boxes only when all three are still checked, which means
                    // the user unchecked the all-agree box itself. When a single box was
                    // unchecked, onCheckedChanged has already cleared the all-agree box, and this
                    // check leaves the other two boxes as they are.
                    if(userInfoAgreeCheckBox.isChecked() && serviceAgreeCheckbox.isChecked() && locationAgreeCheckbox.isChecked()) {
                        userInfoAgreeCheckBox.setChecked(false);
                        serviceAgreeCheckbox.setChecked(false);
                        locationAgreeCheckbox.setChecked(false);
                    }
                        
                    confirmButton.setEnabled(false);
                }
            }
        });
        
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        serviceInfoShowButton.setOnClickListener(this);
        userInfoShowButton.setOnClickListener(this);
        locationInfoShowButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: all three are checked and the user clears the location box. This branch
        // disables confirm and unchecks all-agree, whose handler then sees only two ticks and
        // clears nothing.
        if (userInfoAgreeCheckBox.isChecked() && serviceAgreeCheckbox.isChecked() && locationAgreeCheckbox.isChecked()) {
            confirmButton.setEnabled(true);
            allagreeCheckBox.setChecked(true);
        } else {
            confirmButton.setEnabled(false);
            allagreeCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "OnClick");
        String returnStr = null;

        if (v == confirmButton) {
            if (mSmartTagDAO == null) {
                mSmartTagDAO = SmartTagDAO.getInstance(this);
            }

            // If the insert does not report a positive result, returnKey stays null but RESULT_OK
            // is still returned, so the caller has to tell the two cases apart by the key.
            if (mSmartTagDAO.insertUserInfoAgree() > 0) {
                returnStr = "goUserInfoInput";
            }

            extraBundle = new Bundle();
            extraBundle.putString("returnKey", returnStr);

            intent = new Intent();
            intent.putExtras(extraBundle);

            setResult(Activity.RESULT_OK, intent);

            finish();
        } else if (v == cancelButton) {
            // The caller reads "closeApp" under the same key as the confirm path, with the same
            // RESULT_OK code.
            returnStr = "closeApp";

            extraBundle = new Bundle();
            extraBundle.putString("returnKey", returnStr);

            intent = new Intent();
            intent.putExtras(extraBundle);

            setResult(Activity.RESULT_OK, intent);

            finish();
        } else if (v == serviceInfoShowButton) {
            onDialogCreate("0");    // 서비스 이용약관 읽기 dialog 호출
        } else if (v == userInfoShowButton) {
            onDialogCreate("1");    // 개인정보 수집/이용 동의서 읽기 dialog 호출
        } else if (v == locationInfoShowButton) {
            onDialogCreate("2");    // 위치기반서비스 이용약관 dialog 호출
        }
    }

    /**
     * 자세히 읽기 버튼 클릭시 관련 내용을 dialog로 보여주는 함수
     * 
     * @param state
     *        버튼 클릭시 정보에 따라 title 및 표시되는 html내용을 다르게 하기 위한 변수
     */
    private void onDialogCreate(String state) {
        String title = null;    // 다이얼로그 제목
        // A fresh layout is inflated on each call, so every dialog gets its own WebView showing
        // one bundled HTML file from the assets folder.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        View mView = inflater.inflate(R.layout.yak_layout, null);
        WebView wv = (WebView) mView.findViewById(R.id.yakWebView);

        // Any state other than "0", "1" or "2" leaves the title null and the WebView empty.
        if (state.equals("0")) {
            title = getResources().getString(R.string.service_yack_title);
            wv.loadUrl("file:///android_asset/smarttag_usage.html");
        } else if (state.equals("1")) {
            title = getResources().getString(R.string.userinfo_yack_title);
            wv.loadUrl("file:///android_asset/smarttag_personal.html");
        } else if (state.equals("2")) {
            title = getResources().getString(R.string.location_yack_title);
            wv.loadUrl("file:///android_asset/smarttag_location.html");
        }

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setTitle(title);    // 다이얼로그 제목
        alt_bld.setView(mView);     // 다이얼로그 내용

        alt_bld.setOnKeyListener (new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  // back 버튼을 누를 경우 dialog를 dismiss
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's default back
                // handling still runs after the dismiss.
                return false;
            }
        });

        alt_bld.setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();   // 확인 버튼 클릭시 dialog를 dismiss
            }
        });

       AlertDialog alert = alt_bld.create();
       alert.show();
    }
}
