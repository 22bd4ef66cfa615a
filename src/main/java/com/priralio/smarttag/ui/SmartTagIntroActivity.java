package com.priralio.smarttag.ui;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.priralio.smarttag.R;

/* 수행
 * 초기 화면의 Logo 정보를 Time값으로 조정하여 처리
  */

public class SmartTagIntroActivity extends Activity {
	
	
	/*=========================================================
    * 초기 화면 Loading IMAGEVIEW
    ==========================================================*/
	private ImageView temploadingImageView;
	
	
	/*=========================================================
    * NFC ENABLE 확인 Value 
    ==========================================================*/
	private String returnValue = null;// "closeApp"일 경우 앱 종료
	/**
	 * Request code matched in onActivityResult for the NFC settings dialog.
	 */
	private final int WIRELESS_CHECK = 0;
	
	/*=========================================================
    * 이미지를 번갈아 가면서 보여주기 위한 count 변수 
    ==========================================================*/
	private int imageCountInt = 2;
	
	/*=========================================================
    * NFC 관련 값들 저장할 변수
    ==========================================================*/
	private NfcAdapter mAdapter;


	/*
	 * This method will be invoked when the
	 * activity is called for the first time and loaded into memory
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_intro_activity);
		
		/*=========================================================
	    * 초기 화면 Loading IMAGEVIEW
	    ==========================================================*/
		temploadingImageView = (ImageView) findViewById(R.id.temploadingImageView);
		// loading_01 is shown first. imageCountInt starts at 2, so the delayed run moves on to
		// loading_02.
		temploadingImageView.setBackgroundResource(R.drawable.loading_01);
		
		/* postDelayed() 메소드를 이용해서 Delay를 걸어주는 방법
		 * Runnable 안의 run() 가 delaytime 이후에 수행
		 * */
		temploadingImageView.postDelayed(new Runnable() {
			
			// Runs once on the UI thread, 1000 ms after onCreate. It does not post itself again.
			@Override
			public void run() {
				// Keeps the counter within 1 to 22, one value per frame loading_01 to loading_22;
				// for example, 23 wraps back to 1.
				if(imageCountInt > 22) {
					imageCountInt = 1;
				}
				if(imageCountInt == 1) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_01);
				} else if(imageCountInt == 2) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_02);
				} else if(imageCountInt == 3) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_03);
				} else if(imageCountInt == 4) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_04);
				} else if(imageCountInt == 5) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_05);
				} else if(imageCountInt == 6) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_06);
				} else if(imageCountInt == 7) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_07);
				} else if(imageCountInt == 8) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_08);
				} else if(imageCountInt == 9) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_09);
				} else if(imageCountInt == 10) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_10);
				} else if(imageCountInt == 11) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_11);
				} else if(imageCountInt == 12) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_12);
				} else if(imageCountInt == 13) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_13);
				} else if(imageCountInt == 14) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_14);
				} else if(imageCountInt == 15) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_15);
				} else if(imageCountInt == 16) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_16);
				} else if(imageCountInt == 17) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_17);
				} else if(imageCountInt == 18) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_18);
				} else if(imageCountInt == 19) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_19);
				} else if(imageCountInt == 20) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_20);
				} else if(imageCountInt == 21) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_21);
				} else if(imageCountInt == 22) {
					temploadingImageView.setBackgroundResource(R.drawable.loading_22);
				}
				
				imageCountInt++;
			}
		}, 1000);
	}
	

	/*
	 * This method is called at the end 
	 * of onStart().Take a look at the picture in the 
	 * Activity Lifecycle that shows this part of the lifecycle.
	 */
	@Override
	protected void onResume() {
		// Called before super.onResume so the screen appears without a transition animation.
		overridePendingTransition(0, 0);
		super.onResume();
		
		// Checked on every resume, so returning from the settings dialog or the system settings
		// re-evaluates NFC.
		wirelessCheck();
	}
	
	/*
	 * This method is called when the system is about to start
	 * resuming another Activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*=========================================
	 * function sequential
	 * *********** NFC 체크 **********
	 * 1. nfcManager 생성 및 nfcAdapter 생성
	 * 2. 사용 불가일 경우 WirelessDialogActivity 으로 이동
	 * 3. 메뉴에 화면 전환
	 ==========================================*/
	private void wirelessCheck() {
		
		/*=========================================
		 * 1. nfcManager 생성 및 nfcAdapter 생성
		 *=========================================*/
		final NfcManager mNfcManager = (NfcManager) this.getSystemService(NFC_SERVICE);
		// A null adapter means the device has no NFC. It is handled the same way as NFC being
		// switched off.
		mAdapter = mNfcManager.getDefaultAdapter();
		
		/*=========================================
		 * 2. 사용 불가일 경우 WirelessDialogActivity 으로 이동
		 * 	  사용 가능할 경우 메뉴에 화면 전환
		 *=========================================*/
		if (mAdapter == null || mAdapter.isEnabled() == false) {
			
			/*=========================================
			 * 2-1. 사용 불가일 경우 WirelessDialogActivity 으로 이동
			 *=========================================*/
			if(returnValue == null) {
				/*=========================================
				NFC 설정 Dialog 화면으로 이동한다.
				Dialog에서 앱 종료를 선택하면 onActivityResult에서 returnValue가 설정되고
				이후 onResume에서 호출되는 wirelessCheck()에서 Activity를 Finish 한다.
				=========================================*/
				Intent intent = new Intent(SmartTagIntroActivity.this, WirelessDialogActivity.class);
				// onActivityResult runs before the next onResume. If the dialog chose to close the
				// app, the wirelessCheck call from that resume sees returnValue and finishes. Any
				// other outcome with NFC still off opens the dialog again.
				startActivityForResult(intent, WIRELESS_CHECK);
			} else {			
				/*=========================================
					returnValue 초기화 후 종료
				=========================================*/
				returnValue = null;
				// The flag is reset so it is not carried into any later check.
				SmartTagIntroActivity.this.finish();
			}
		} 
		/*=========================================
		 * 2-2. NFC 사용 가능할 경우 메뉴에 화면 전환
		 *=========================================*/
		else {
			/*=========================================
			 * 초기 Application 화면을 일정시간동안 출력하기 위해서 바로 Intent Move 시키지 않고
			 * Handler에 넣어주어 1초 후에 이동 시키겠끔 한다..
			 *=========================================*/
		
			 Handler mHandler = new Handler();
			 // The 1000 ms delay keeps the logo on screen before the main screen opens and this
			 // one finishes.
			 mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// A launch posted by an earlier resume has already opened the main screen.
					if (SmartTagIntroActivity.this.isFinishing()) return;
					Intent intent = new Intent(SmartTagIntroActivity.this, SmartTagMainActivity.class);
					startActivity(intent);
					SmartTagIntroActivity.this.finish();
				}
			}, 1000);
		}		
	}

	
	/* Call When "START ACTIVITY Result" Occured.. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			
			case	WIRELESS_CHECK:
			{
				// Only RESULT_OK carrying returnKey "closeApp" sets the flag. A cancel or any
				// other value leaves it null.
				if(resultCode == RESULT_OK){
					String closeApp = data.getExtras().getString("returnKey");
					if(closeApp.equals("closeApp")) {
						returnValue = "closeApp";
					} 
				} 
				
				break;
			}
		}
	
	}
}
