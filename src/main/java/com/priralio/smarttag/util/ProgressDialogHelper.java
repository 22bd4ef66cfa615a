/*
 * Shows a full-screen loading dialog with a transparent background over an Activity and animates
 * it by swapping an ImageView background through 22 drawable frames. show builds a fresh dialog
 * each time, dismissing any previous one first, and dismiss tears it down; isShown reports whether
 * the current dialog is visible, and the frame runnable checks it to decide whether to keep going.
 */
package com.priralio.smarttag.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.priralio.smarttag.R;

/**
 * 로딩 다이얼로그 생성.
 */
public class ProgressDialogHelper {
	private final String TAG = "ProgressDialogHelper";
	/**
	 * Null when no dialog exists; replaced by show and cleared by dismiss.
	 */
	private Dialog progress;
	
	private Activity activity;
	private ImageView mIvAnimation;
	/**
	 * Next frame to display, 1 to 22; starts at 2 because show sets frame 1 directly. It is not
	 * reset between show calls, so a later dialog continues from wherever the previous one
	 * stopped.
	 */
	private int imageCountInt = 2;
	
	public ProgressDialogHelper(Activity context) {
		activity = context;
	}
	
	public boolean isShown() {
		if (progress == null) return false;
		return progress.isShowing();
	}
	
	public void show(DialogInterface.OnCancelListener listener)
	{
		// With no window the call does nothing, so no dialog appears and the listener is never
		// attached.
		if(activity.getWindow() != null) {
			if( progress != null ) {
				progress.dismiss();
				progress = null;
			}
			
			try {
                                // Inflate Layout
				LayoutInflater inflater = activity.getLayoutInflater();
				View dialogLayout = inflater.inflate(R.layout.smarttag_main_dialog, null);
				
				progress = new Dialog(activity,  R.style.full_screen_dialog);
				
				mIvAnimation = (ImageView)dialogLayout.findViewById(R.id.loadingImageView);
				mIvAnimation.setBackgroundResource(R.drawable.loading_01);
				
				// The runnable changes the frame every second while the dialog is shown.
				mIvAnimation.postDelayed(new Runnable(){
					@Override
					public void run() {
						// Wraps after the last frame: at 23 it becomes 1, so frames cycle 1, 2,
						// ... 22, 1.
						if(imageCountInt > 22) imageCountInt = 1;
						if(imageCountInt == 1) mIvAnimation.setBackgroundResource(R.drawable.loading_01);
						else if(imageCountInt == 2) mIvAnimation.setBackgroundResource(R.drawable.loading_02);
						else if(imageCountInt == 3) mIvAnimation.setBackgroundResource(R.drawable.loading_03);
						else if(imageCountInt == 4) mIvAnimation.setBackgroundResource(R.drawable.loading_04);
						else if(imageCountInt == 5) mIvAnimation.setBackgroundResource(R.drawable.loading_05);
						else if(imageCountInt == 6) mIvAnimation.setBackgroundResource(R.drawable.loading_06);
						else if(imageCountInt == 7) mIvAnimation.setBackgroundResource(R.drawable.loading_07);
						else if(imageCountInt == 8) mIvAnimation.setBackgroundResource(R.drawable.loading_08);
						else if(imageCountInt == 9) mIvAnimation.setBackgroundResource(R.drawable.loading_09);
						else if(imageCountInt == 10) mIvAnimation.setBackgroundResource(R.drawable.loading_10);
						else if(imageCountInt == 11) mIvAnimation.setBackgroundResource(R.drawable.loading_11);
						else if(imageCountInt == 12) mIvAnimation.setBackgroundResource(R.drawable.loading_12);
						else if(imageCountInt == 13) mIvAnimation.setBackgroundResource(R.drawable.loading_13);
						else if(imageCountInt == 14) mIvAnimation.setBackgroundResource(R.drawable.loading_14);
						else if(imageCountInt == 15) mIvAnimation.setBackgroundResource(R.drawable.loading_15);
						else if(imageCountInt == 16) mIvAnimation.setBackgroundResource(R.drawable.loading_16);
						else if(imageCountInt == 17) mIvAnimation.setBackgroundResource(R.drawable.loading_17);
						else if(imageCountInt == 18) mIvAnimation.setBackgroundResource(R.drawable.loading_18);
						else if(imageCountInt == 19) mIvAnimation.setBackgroundResource(R.drawable.loading_19);
						else if(imageCountInt == 20) mIvAnimation.setBackgroundResource(R.drawable.loading_20);
						else if(imageCountInt == 21) mIvAnimation.setBackgroundResource(R.drawable.loading_21);
						else if(imageCountInt == 22) mIvAnimation.setBackgroundResource(R.drawable.loading_22);
						
						imageCountInt +=1;
						// After dismiss, progress is null so isShown is false and the chain ends;
						// a tick already queued still runs once.
						if (isShown()) mIvAnimation.postDelayed(this, 1000);
					}
					
				}, 1000);
				
				// 다이얼로그를 화면 전체 크기로 설정.
				WindowManager.LayoutParams lp = progress.getWindow().getAttributes();
				lp.copyFrom(progress.getWindow().getAttributes());
				// Width and height come from the default display size in pixels.
				lp.width = activity.getWindowManager().getDefaultDisplay().getWidth();
                                lp.height = activity.getWindowManager().getDefaultDisplay().getHeight();
                                
				progress.getWindow().setAttributes(lp);
				// Transparent window background so only the inflated layout is drawn.
				progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
				progress.setContentView(dialogLayout);
				progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bKeyReturn = false;
						// The search key is consumed on both down and up; every other key,
						// including back, returns false and gets the dialog's default handling.
						if(event.getAction() == KeyEvent.ACTION_DOWN) {
							// 검색키에 대해서는 처리.
							if(keyCode == KeyEvent.KEYCODE_SEARCH) {
								bKeyReturn = true;
							} else {
								bKeyReturn = false;
							}
						} else if(event.getAction() == KeyEvent.ACTION_UP) {
							// 검색키에 대해서는 처리.
							if(keyCode == KeyEvent.KEYCODE_SEARCH) {
								bKeyReturn = true;
							} else {
								bKeyReturn = false;
							}
						}
						return bKeyReturn;
					}
				});
                                // Cancelling with the back key reaches the caller's listener;
                                // touches outside the dialog do not cancel it.
                                progress.setOnCancelListener(listener);
				progress.setCanceledOnTouchOutside(false);
				progress.show();
			} catch(Exception e) {
				// Any failure is only logged at verbose level and not rethrown, so the caller is
				// not told that no dialog appeared.
				String Error=e.getMessage();
				Log.v(TAG, "Dialog Error : " + Error);
			}
		}	
	}
	
	public void dismiss()
	{
		try {
			if( progress != null ) {
				progress.dismiss();
				// Clearing the reference makes isShown false, which also stops the frame runnable.
				progress = null;
			}
		} catch ( Exception e ) {
			String Error = e.getMessage();
			Log.v(TAG, "Dialog Error : " + Error );
		}
		
	}
	
}
