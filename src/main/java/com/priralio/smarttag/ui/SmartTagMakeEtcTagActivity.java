/*
 * Edits or creates a tag entry that holds a title, URL and memo, saves it through SmartTagDAO, and
 * can write it to a physical NFC tag. onResume loads the entry from the launching intent, where an
 * empty id means a new entry, and restores any text kept by onPause. It then fills the fields and
 * wires up the listeners. Writing takes two steps: the write button builds tagTextValue and the
 * three flags and opens a progress dialog, then onNewIntent writes them when a tag intent arrives
 * while that dialog shows, unless a 10-second timer cancels first. Saving branches on
 * contentCheck, a duplicate check and the default-tag ribbon state, and sometimes asks before
 * replacing the current default.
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
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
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
import com.priralio.smarttag.ui.core.NfcTag;
import com.priralio.smarttag.ui.database.SmartTagDAO;
import com.priralio.smarttag.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartTagMakeEtcTagActivity extends Activity implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener {
	
	/**
	 * Log tag used by every Log.v call below.
	 */
	private final String TAG = "SmartTagMakeEtcTagActivity";
	
	private LinearLayout makeTagLayout, readTagLayout, etcTouchLayout;
	private TextView etcBubbleText, etcTagByteShowTextView;
	private ImageView makeTagButton, readTagButton;
	private EditText titleInputEditText, urlInputEditText, memoInputEditText;
	private Button writeTagButton, saveTagButton, cancalButton2;
	
	private View includeTitleTabView;
	private String id, title, url, memo, tagInfo;
	/**
	 * Starts true and is only switched to false in onResume, when the intent's id is null or
	 * empty. It also decides whether the options menu shows and whether the buttons start enabled.
	 */
	private boolean contentCheck = true;  //true : saved tag edit, false : create new etc tag
	
	
	private SmartTagDAO mSmartTagDAO;
	
	/**
	 * onResume copies these over the intent values so text typed before a pause survives. id and
	 * taginfo are only taken from here when the intent lacks them.
	 */
	private String onTempId, onTempTitle, onTempUrl, onTempMemo, onTempTaginfo;  //onPause시 저장 데이터
	
	private String titleInputStr = null, urlInputStr = null, memoInputStr = null;
	
	
	/**
	 * Set by the write button for each field that goes onto the tag. onNewIntent passes them to
	 * Utility.setNfcWriteItems, and writeTag or the timeout clears them.
	 */
	private boolean titleInputbl = false;
	private boolean urlInputbl = false;
	private boolean memoInputbl = false;
	/**
	 * Field name to text for the pending write. The write button builds it, onNewIntent reads it,
	 * and the timeout sets it back to null.
	 */
	private HashMap<String, String> tagTextValue = null;
	
	//SmartTag Setting Button
	private Button smartTagSettingButton;
	
	private ImageView makeEtcDefalutTag;
	
	/**
	 * Ribbon state when the screen loaded, "ON" or "OFF", set in onResume from taginfo and the id
	 * returned by getEtcTagDetail.
	 */
	private String defaultTagFirstState = null;
	
	/**
	 * Stays null until the ribbon is tapped; the save branches read null as no change requested.
	 * The first tap sets the opposite of defaultTagFirstState, and later taps flip this value
	 * itself.
	 */
	private String defaultTagChangeState = null;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so a broadcast from elsewhere can
	 * close this screen.
	 */
	private DestroyReceiver destroyReceiver;
	
	/**
	 * Adapter and pending intent for foreground dispatch, which returns tag intents to this
	 * activity through onNewIntent while it is resumed.
	 */
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	
	/**
	 * Adds a single delete item. Returning contentCheck shows the menu only when an existing entry
	 * was loaded.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, getResources().getString(R.string.deletebutton));
		return contentCheck;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The item is matched by its title text rather than its id, so this string must equal the
		// one added in onCreateOptionsMenu. Every item returns true, but only delete opens the
		// confirmation.
		if(item.getTitle().toString().equals(getResources().getString(R.string.deletebutton))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.etc_tag_select_delete));
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {   //백 버튼 예외처리
        		
    			public boolean onKey(DialogInterface dialog, int keyCode,
    					KeyEvent event) {
    				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    					dialog.dismiss();
    				return false;
    			}
    		});
            builder.setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                	// The DAO is fetched if it is still null, as in the other handlers.
                	if(mSmartTagDAO == null) {
	                    mSmartTagDAO = SmartTagDAO.getInstance(SmartTagMakeEtcTagActivity.this); 
	                }
                	
                	// Deletes by the id from the intent, then closes the screen.
                	mSmartTagDAO.selectedDeleteEtcList(id);
                	
                	Toast.makeText(SmartTagMakeEtcTagActivity.this, getResources().getString(R.string.etc_tag_delete_complete), 
            				Toast.LENGTH_LONG).show();
                	finish();
                    
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                }
            });
            builder.show();
		}
		
		
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.smarttag_make_etc_tag_activity);
		
		// Only the layout and the close receiver are set up here. View lookup and data loading
		// happen in onResume, so they run again each time the screen returns.
		IntentFilter filter = new IntentFilter();
		destroyReceiver = new DestroyReceiver();
		filter.addAction("com.priralio.smarttag.ACTION_DESTROY");
		registerReceiver(destroyReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		Log.v(TAG, "MQS TEST onResume Called");
		super.onResume();
		
        // 어댑터 생성. 
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		// 현재 activity 에 전달될 인텐트 설정.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        
		// NFC 어댑터가 있으면 foreground dispatch 를 활성화합니다.
        if (mAdapter != null) {
			// Null filters and tech lists send any discovered tag to this activity while it is
			// resumed; onPause turns this off again.
			mAdapter.enableForegroundDispatch(this, mPendingIntent, null,null);
        }
		
		
		if(mSmartTagDAO == null) {
			mSmartTagDAO = SmartTagDAO.getInstance(this); 
		}
		
		// The intent extras are read again on every resume.
		contentIntent = getIntent();
		id = contentIntent.getStringExtra("id");
		title = contentIntent.getStringExtra("title");
		url = contentIntent.getStringExtra("url");
		memo = contentIntent.getStringExtra("memo");
		tagInfo = contentIntent.getStringExtra("taginfo");
		if(id == null || id.equals("")) {
			contentCheck = false;
		}
		
		smartTagSettingButton = (Button)findViewById(R.id.smarttagSettingButton);
		smartTagSettingButton.setOnClickListener(this);
		
		// The ribbon image toggles the default-tag choice through the ImageView branch of onClick.
		makeEtcDefalutTag = (ImageView)findViewById(R.id.makeEtcDefalutTag);
		makeEtcDefalutTag.setOnClickListener(this);
		makeEtcDefalutTag.setClickable(true);
		
		// A taginfo of "0", or no taginfo, starts the ribbon OFF. Otherwise it is ON only when
		// this id equals the id from getEtcTagDetail; for example, taginfo "1" with id "7" and a
		// returned "7" gives ON.
		if(tagInfo != null) {
			if(tagInfo.equals("0")) {  //not saved  tag
				defaultTagFirstState = "OFF";
				makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_disabled));
			}
			else {   //saved tag
				String nowDefaultTagId = mSmartTagDAO.getEtcTagDetail();
				if(id.equals(nowDefaultTagId)) {
					defaultTagFirstState = "ON";
					makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_selector));
				}
				else {
					defaultTagFirstState = "OFF";
					makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_disabled));
				}
			}
		}
		else {
			defaultTagFirstState = "OFF";
			makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_disabled));
		}
		
		includeTitleTabView = findViewById(R.id.includeTitleTabView);
		
		makeTagLayout = (LinearLayout)includeTitleTabView.findViewById(R.id.makeTagLayout);
		makeTagButton = (ImageView)includeTitleTabView.findViewById(R.id.makeTagButton);
		// The make tab shows as selected on this screen; the read tab leads to
		// SmartTagMainActivity through onClick.
		makeTagLayout.setSelected(true);
		makeTagButton.setSelected(true);
		
		etcTouchLayout = (LinearLayout)findViewById(R.id.etcTouchLayout);
		etcTouchLayout.setOnClickListener(this);
		
		readTagLayout = (LinearLayout)includeTitleTabView.findViewById(R.id.readTagLayout);
		readTagButton = (ImageView)includeTitleTabView.findViewById(R.id.readTagButton);
		readTagLayout.setOnClickListener(this);
		
		etcBubbleText = (TextView)findViewById(R.id.etcBubbleText);
		etcTagByteShowTextView = (TextView)findViewById(R.id.etcTagByteShowTextView);
		writeTagButton = (Button)findViewById(R.id.writeTagButton);
		saveTagButton = (Button)findViewById(R.id.saveTagButton);
		cancalButton2 = (Button)findViewById(R.id.cancalButton2);
		
		
		titleInputEditText = (EditText)findViewById(R.id.titleInputEditText);
		urlInputEditText = (EditText)findViewById(R.id.urlInputEditText);
		memoInputEditText = (EditText)findViewById(R.id.memoInputEditText);
		
		//onPause Temp data check
		if(id == null && onTempId != null) {
			id = onTempId;
		}
		
		if(tagInfo == null && onTempTaginfo != null) {
			tagInfo  = onTempTaginfo;
		} 
		
		if(onTempTitle != null) {
			title = onTempTitle;
		} 
		
		if(onTempUrl != null) {
			url = onTempUrl;
		} 
		
		if(onTempMemo != null) {
			memo = onTempMemo;
		} 
		
		titleInputEditText.setText(title);
		titleInputEditText.setSelection(titleInputEditText.length());
		String tempUrl = "";
		if(url != null && !url.equals("")) {
			if(url.contains("http://") || url.contains("https://")) {
				urlInputEditText.setText(url);
				urlInputEditText.setSelection(urlInputEditText.length());
				tempUrl = url;
			}
			else {
				urlInputEditText.setText("http://"+ (url == null ? "" : url));
				tempUrl = "http://"+ (url == null ? "" : url);
				urlInputEditText.setSelection(urlInputEditText.length());
			}
		}
		else {
			urlInputEditText.setText("http://");
			urlInputEditText.setSelection(urlInputEditText.length());
		}
		memoInputEditText.setText(memo);
		memoInputEditText.setSelection(memoInputEditText.length());
		
		
		// Initial byte count of the title, URL and memo joined together. The text watcher later
		// recomputes it from the raw field texts.
		String addStr = (title == null ? "" : title)+tempUrl+(memo == null ? "" : memo);
		etcTagByteShowTextView.setText(Utility.getByteLength(addStr)+"byte");
		
		titleInputEditText.setPrivateImeOptions("defaultInputmode=korea;");
	    memoInputEditText.setPrivateImeOptions("defaultInputmode=korea;");
	    
	    // Each field gets a watcher that updates the button state and the byte count from all
	    // three fields.
	    addTextChangedListener(titleInputEditText);
	    addTextChangedListener(urlInputEditText);
	    addTextChangedListener(memoInputEditText);
	    
	    titleInputEditText.setOnTouchListener(this);
	    titleInputEditText.setOnEditorActionListener(this);
	    urlInputEditText.setOnTouchListener(this);
	    urlInputEditText.setOnEditorActionListener(this);
	    memoInputEditText.setOnTouchListener(this);
	    memoInputEditText.setOnEditorActionListener(this);
	    
	    titleInputEditText.setOnClickListener(this);
	    urlInputEditText.setOnClickListener(this);
	    memoInputEditText.setOnClickListener(this);
	    
	    writeTagButton.setOnClickListener(this);
		saveTagButton.setOnClickListener(this);
		cancalButton2.setOnClickListener(this);
		
		
		// An existing entry starts with both buttons enabled and the hint hidden. For a new entry
		// the layout's state stays until the title watcher changes it.
		if(contentCheck) {
			writeTagButton.setEnabled(true);
			saveTagButton.setEnabled(true);
			etcBubbleText.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Foreground dispatch has to be disabled while the activity is paused; onResume enables it
		// again.
		if(mAdapter != null) {
			mAdapter.disableForegroundDispatch(this);
		}
		
		Log.v(TAG, "onPause Called");
		// Keeps the on-screen text for onResume. id and taginfo are stored only when non-null, so
		// an earlier kept value is not overwritten with null.
		if(id != null) {
			onTempId = id;
		}
		onTempTitle = titleInputEditText.getText().toString();
		onTempUrl = urlInputEditText.getText().toString();
		onTempMemo = memoInputEditText.getText().toString();
		
		if(tagInfo != null) {
			onTempTaginfo = tagInfo;
		} 
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Guarded and set to null so the receiver is unregistered only once.
		if(destroyReceiver != null) {
			destroyReceiver.clearAbortBroadcast();
			unregisterReceiver(destroyReceiver);
			destroyReceiver = null;
		}
	}

	/**
	 * Reports every touch that reaches the activity as handled; only events that no view took
	 * arrive here.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return true;
    }
	
	
	/**
	 * Progress dialog for a pending write. onNewIntent writes only while it is showing, which ties
	 * a tag scan to an earlier write request.
	 */
	private ProgressDialog dialog;
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A tag intent with no pending write is ignored. Dismissing the dialog here also makes the
		// timer from onClick do nothing, because it checks isShowing.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			HashMap<String, Boolean> inputCheckflag = new HashMap<String, Boolean>();
			inputCheckflag.put("titleInputbl", titleInputbl);
			inputCheckflag.put("urlInputbl", urlInputbl);
			inputCheckflag.put("memoInputbl", memoInputbl);
			NdefMessage mMessage = Utility.setNfcWriteItems(tagTextValue, inputCheckflag);
			writeTag(intent, mMessage);
		}
	}
	
	/**
	 * Writes through NfcTag.writeToNfcTag, shows a success or failure toast, and finishes either
	 * way, then clears the flags.
	 */
	private void writeTag(Intent intent, NdefMessage mMessage) {
		boolean result = NfcTag.writeToNfcTag(intent, mMessage);
		if(result) {
			Toast.makeText(this, getResources().getString(R.string.tag_write_success),
					Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.tag_write_fail),
					Toast.LENGTH_LONG).show();
			finish();
		}
		
		titleInputbl = false;
		urlInputbl = false;
		memoInputbl = false;
	}
	/**
	 * Launching intent, read in onResume for the extras.
	 */
	private Intent contentIntent;
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// All three field texts are read on every click, so each branch, and any dialog callback
		// fired later, uses the text from the latest click.
		titleInputStr = titleInputEditText.getText().toString();
		urlInputStr = urlInputEditText.getText().toString();
		memoInputStr = memoInputEditText.getText().toString();
		
		HashMap<String, String> myCardInfo = new HashMap<String, String>();
		
		// Opens SmartTagMainActivity; the end of this method then finishes this screen.
		if(v == readTagLayout) {
			intent = new Intent(this, SmartTagMainActivity.class);
		}
		else if(v == writeTagButton) {  //Tag write button
			// An empty title blocks a write with a toast. The title watcher also disables this
			// button when the title is blank or only whitespace.
			if(titleInputStr.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.make_etc_tag_error_toast),
						Toast.LENGTH_LONG).show();
			}
			else {
				
				// The dialog marks a write as pending; the write itself happens when the next tag
				// intent reaches onNewIntent.
				dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(getString(R.string.tag_write_dialog_message));
				dialog.show(); 
				Runnable dissmissRunnable = new Runnable() {
					@Override
					public void run() {
						if(dialog.isShowing()) {
							dialog.dismiss();
							titleInputbl = false;
				    		urlInputbl = false;
				    		memoInputbl = false;
				    		tagTextValue = null;
				    		Utility.showToast(SmartTagMakeEtcTagActivity.this, getResources()
				    				.getString(R.string.tag_write_cancel), Toast.LENGTH_LONG);
						}
					}
				};
				// If no tag arrives within 10 seconds, the dialog still shows and is closed here,
				// and the map and flags are cleared so a later scan writes nothing.
				v.postDelayed(dissmissRunnable, 10 * 1000);
				
				// Rebuilds the map and flags from scratch, so a field emptied since an earlier
				// request is not written.
				if(!titleInputStr.equals("") || !urlInputStr.equals("") || !memoInputStr.equals("")) {
					tagTextValue = null;
					tagTextValue = new HashMap<String, String>();
					titleInputbl = false;
					urlInputbl = false;
					memoInputbl = false;
					if(!titleInputStr.equals("")) {
						tagTextValue.put("title", titleInputStr);
						titleInputbl = true;
					}
					if(!urlInputStr.equals("")) {
						urlInputStr = urlInputStr.replaceFirst("^http://", "");
						if(!urlInputStr.equals("")) {
							tagTextValue.put("url", (urlInputStr.startsWith("https://") ? "" : "http://")+urlInputStr);
							urlInputbl = true;
						}
					}
					if(!memoInputStr.equals("")) {
						tagTextValue.put("memo", memoInputStr);
						memoInputbl = true;
					}
				}
			}
		}
		else if(v == saveTagButton) {  //save button
			// Uses the same normalisation as the write path, except that an empty result is saved
			// as an empty URL instead of being skipped.
			if(!urlInputStr.equals("")) {
				urlInputStr = urlInputStr.replaceFirst("^http://", "");
				if(!urlInputStr.equals("")) {
					urlInputStr = (urlInputStr.startsWith("https://") ? "" : "http://")+urlInputStr;
				}
			}
			myCardInfo.put("title", titleInputStr);
			myCardInfo.put("url", urlInputStr);
			myCardInfo.put("memo", memoInputStr);
			// Editing an existing entry: a duplicate found by etcTagOverlapCheck is rejected
			// unless etcTagOverlapCheckId names this same id.
			if(contentCheck) {
				if(mSmartTagDAO == null) {
					mSmartTagDAO = SmartTagDAO.getInstance(this); 
				}
				//overlap check
				if(mSmartTagDAO.etcTagOverlapCheck(myCardInfo)) {
					String tempSameId = mSmartTagDAO.etcTagOverlapCheckId(myCardInfo);
					if(!tempSameId.equals(id)) {
						Utility.showToast(this, getResources().getString(R.string.overlap_saved_tag_message), 0);
					}
					else {
						// When the match is this same record, the ribbon decides the write. Null
						// updates the text, ON may have to replace the current default, and OFF
						// passes "0" to updateDefaultTag.
						if(defaultTagChangeState != null) {
							if(defaultTagChangeState.equals("ON")) {  //'default TAG' setting
								//default tag 존재여부 체크 후  존재 할 시 팝업
								ArrayList<String> temp = mSmartTagDAO.getDefaultTagInfo();
								// If getDefaultTagInfo returns any entry, the user is asked about
								// replacing it. Yes deletes the current default and saves this
								// entry with "1"; no saves it with null.
								if(temp.size() > 0) {
									//defaultTag exist
									AlertDialog.Builder builder = new AlertDialog.Builder(this);
						            builder.setMessage(getResources().getString(R.string.setting_default_tag_message));
						            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {   //백 버튼 예외처리
						        		
						    			public boolean onKey(DialogInterface dialog, int keyCode,
						    					KeyEvent event) {
						    				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						    					dialog.dismiss();
						    				return false;
						    			}
						    		});
						            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int whichButton) {
						                	dialog.dismiss();
						                	mSmartTagDAO.deleteDefaultTag();
						                	mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,"1");
						                	Utility.showToast(SmartTagMakeEtcTagActivity.this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
						                	finish();
						                }
						            });
						            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						                public void onClick(DialogInterface dialog, int whichButton) {
						                	dialog.dismiss();
						                	mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,null);
						                	Utility.showToast(SmartTagMakeEtcTagActivity.this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
						                	finish();
						                }
						            });
						            builder.show();
								}
								else {
									//defaultTag not exist
									mSmartTagDAO.updateDefaultTag(id, "1");
									Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
									finish();
								}
							}
							else {  //'default TAG' unsetting
								mSmartTagDAO.updateDefaultTag(id, "0");
								Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
								finish();
							}
						}
						else {
							mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,null);
							Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
							finish();
						}
					}
				}
				else {
					// The content changed, so the text is saved with updateEtcTagInfo. The fifth
					// argument is "1" only when the ribbon is ON and either no default exists or
					// the user confirms the replacement; otherwise it is null.
					ArrayList<String> defaultTagInfo = mSmartTagDAO.getDefaultTagInfo();
					if(defaultTagInfo.size() > 0) {  //defaultTagInfo exist
						
						if(defaultTagChangeState != null) {
							if(defaultTagChangeState.equals("ON")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
					            builder.setMessage(getResources().getString(R.string.setting_default_tag_message));
					            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {   //백 버튼 예외처리
					        		
					    			public boolean onKey(DialogInterface dialog, int keyCode,
					    					KeyEvent event) {
					    				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					    					dialog.dismiss();
					    				return false;
					    			}
					    		});
					            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
					                	dialog.dismiss();
					                	mSmartTagDAO.deleteDefaultTag();
					                	mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,"1");
					                	Utility.showToast(SmartTagMakeEtcTagActivity.this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
					                	finish();
					                }
					            });
					            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
					                	dialog.dismiss();
					                	mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,null);
					                	Utility.showToast(SmartTagMakeEtcTagActivity.this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
					                	finish();
					                }
					            });
					            builder.show();
							}
							else {
								mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,null);
								Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
								finish();
							}
						}
						else {
							mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,null);
							Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
							finish();
						}
					}
					else {   //defaultTagInfo not exist

						if(defaultTagChangeState != null) {
							if(defaultTagChangeState.equals("ON")) {
								mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,"1");
							}
							else {
								mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,null);
							}
						}
						else
						mSmartTagDAO.updateEtcTagInfo(id, titleInputStr, urlInputStr, memoInputStr,null);
						Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
						finish();
					}
				}
			}
			else { 
				//NEW TAG SAVE  case
					if(!titleInputStr.equals("") || !urlInputStr.equals("") || !memoInputStr.equals("")) {
						// Reached only when at least one field is non-empty; with all three empty,
						// the click does nothing.
						mSmartTagDAO = SmartTagDAO.getInstance(this); 
						// A duplicate shows the overlap message unless its id equals this screen's
						// id, in which case the screen just closes.
						if(mSmartTagDAO.etcTagOverlapCheck(myCardInfo)) {
							String tempSameId = mSmartTagDAO.etcTagOverlapCheckId(myCardInfo);
							if(!tempSameId.equals(id)) {
								Utility.showToast(this, getResources().getString(R.string.overlap_saved_tag_message), 0);
							}
							else {
								finish();
							}
						}
						else {
							// Stays "0" unless the ribbon was turned ON, then becomes "1". It is
							// the second argument to realInsertTagInfo on the paths that show no
							// dialog.
							String defaultValue = "0";

							if(defaultTagChangeState != null) {
								if(defaultTagChangeState.equals("ON")) {
									defaultValue = "1";
									//default tag 존재여부 체크 후  존재 할 시 팝업
									ArrayList<String> temp = mSmartTagDAO.getDefaultTagInfo();
									if(temp.size() > 0) {
										//defaultTag exist
										final HashMap<String, String> tempMyCardInfo = new HashMap<String, String>();
										tempMyCardInfo.put("title", titleInputStr);
										tempMyCardInfo.put("url", urlInputStr);
										tempMyCardInfo.put("memo", memoInputStr);
										
										AlertDialog.Builder builder = new AlertDialog.Builder(this);
							            builder.setMessage(getResources().getString(R.string.setting_default_tag_message));
							            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {   //백 버튼 예외처리
							        		
							    			public boolean onKey(DialogInterface dialog, int keyCode,
							    					KeyEvent event) {
							    				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
							    					dialog.dismiss();
							    				return false;
							    			}
							    		});
							            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {
							                	dialog.dismiss();
							                	mSmartTagDAO.deleteDefaultTag();
							                	// Yes deletes the current default first and inserts
							                	// with the ribbon state read when the button is
							                	// pressed; no inserts with "0".
							                	mSmartTagDAO.realInsertTagInfo("1", defaultTagChangeState.equals("ON") ? "1" : "0" ,null, tempMyCardInfo);
							                	Utility.showToast(SmartTagMakeEtcTagActivity.this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
							                	finish();
							                }
							            });
							            builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int whichButton) {
							                	dialog.dismiss();
							                	mSmartTagDAO.realInsertTagInfo("1", "0",null, tempMyCardInfo);
							                	Utility.showToast(SmartTagMakeEtcTagActivity.this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
							                	finish();
							                }
							            });
							            builder.show();
									}
									else {
										//defaultTag not exist
										mSmartTagDAO.realInsertTagInfo("1", defaultValue,null, myCardInfo);
										Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
										finish();
									}
								}
								else {
									mSmartTagDAO.realInsertTagInfo("1", defaultValue,null, myCardInfo);
									Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
									finish();
								}
							}
							else {
								mSmartTagDAO.realInsertTagInfo("1", defaultValue,null, myCardInfo);
								Utility.showToast(this, getResources().getString(R.string.save_ok), Toast.LENGTH_LONG);
								finish();
							}
						}
					}
			}
			
		}
		else if(v == cancalButton2) {
			finish();
		}
		else if(v instanceof ImageView) {
			// The first tap flips the loaded state, and later taps flip the changed state. For
			// example, a loaded default (first state "ON") becomes "OFF" after one tap and "ON"
			// after the next.
			if(defaultTagChangeState == null) {  //no change event
				if(defaultTagFirstState.equals("ON")) {
					defaultTagChangeState = "OFF";
					makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_disabled));
				}
				else {
					defaultTagChangeState = "ON";
					makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_selector));
				}
			}
			else {  //change event
				if(defaultTagChangeState.equals("ON")) {
					defaultTagChangeState = "OFF";
					makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_disabled));
				}
				else {
					defaultTagChangeState = "ON";
					makeEtcDefalutTag.setImageDrawable(getResources().getDrawable(R.drawable.ribbon_bt_selector));
				}
			}
			
			Log.v(TAG, "DEFAULT TAG STATE defaultTagChangeState : "+defaultTagChangeState);
			Log.v(TAG, "DEFAULT TAG STATE defaultTagFirstState : "+defaultTagFirstState);
		}
		else if(v == smartTagSettingButton) {
			intent = new Intent(this, SmartTagSettingActivity.class);
		}
		
		// Starts the target chosen above. The settings screen opens on top of this one, while the
		// read tab replaces it.
		if(intent != null) {
			startActivity(intent);
			if(v != smartTagSettingButton) {
				finish();
			}
		}
	}
	
	private void addTextChangedListener(EditText v) {
		Log.v(TAG, "addTextChangedListener");
		v.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	Log.v(TAG, "Called beforeTextChanged");
            }
             
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	Log.v(TAG, "Called onTextChanged");
            	String tempTitle = titleInputEditText.getText().toString();
				String tempUrl = urlInputEditText.getText().toString();
				String tempMemo = memoInputEditText.getText().toString();
            	
            	if(!tempTitle.trim().equals("")) {
					writeTagButton.setEnabled(true);
					saveTagButton.setEnabled(true);
					etcBubbleText.setVisibility(View.GONE);
				}
				else {
					writeTagButton.setEnabled(false);
					saveTagButton.setEnabled(false);
					etcBubbleText.setVisibility(View.VISIBLE);
				}
				String addStr = tempTitle+tempUrl+tempMemo;
				etcTagByteShowTextView.setText(Integer.toString(Utility.getByteLength(addStr))+"byte");
            }
             
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Resets the tab highlight to the make tab before closing.
		makeTagLayout.setSelected(true);
		makeTagButton.setSelected(true);
		readTagLayout.setSelected(false);
		readTagButton.setSelected(false);
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch to the touched view's own handling.
		int action=event.getAction();
        switch(action) {
        case MotionEvent.ACTION_UP:
        	if(v == etcTouchLayout) {
        	}
        	else {
        		if(v instanceof EditText) {
        		}
        	}
        	break;
        }
		return false;
	}

	@Override 
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// On Next from the title or URL field, the cursor of the following field goes to its end.
		// Returning false lets the default Next handling move the focus.
		if(actionId == EditorInfo.IME_ACTION_NEXT) {
			if(v == titleInputEditText) {
        		int len = urlInputEditText.length();
        		urlInputEditText.setSelection(len);
        	}
        	else if(v == urlInputEditText) {
        		int len = memoInputEditText.length();
        		memoInputEditText.setSelection(len);
        	}
		}
		
		return false;
	}
	
	
	/**
	 * Closes this activity when the ACTION_DESTROY broadcast registered in onCreate arrives.
	 */
	private class DestroyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.priralio.smarttag.ACTION_DESTROY")) {
				finish();
			}
		}
	}
	
}
