/*
 * Shows the stored etc list in a multiple-choice ListView and deletes the checked rows after a
 * confirmation dialog. onCreate registers a receiver that closes the screen when the app's destroy
 * broadcast arrives, and onDestroy unregisters it. Each onResume turns on NFC foreground dispatch,
 * rebinds the views and reloads the list from SmartTagDAO into SmartTagEtcDeleteListAdapter;
 * onPause turns dispatch off again. The delete button collects the ids at the checked positions,
 * and the dialog's confirm button passes them with the adapter to the DAO, then clears all
 * selection state if the returned count is positive.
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
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.adapter.SmartTagEtcDeleteListAdapter;
import com.priralio.smarttag.ui.database.SmartTagDAO;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartTagEtcDeleteListActivity extends Activity implements View.OnClickListener {
    private final String TAG = SmartTagEtcDeleteListActivity.class.getSimpleName();

    /**
     * Null on a device without NFC, so both onResume and onPause check it before use.
     */
    private NfcAdapter mAdapter; 
    private PendingIntent mPendingIntent; 

    private View                            includeTitleTabView;
    private ListView                        mListView;
    private LinearLayout                    makeTagLayout, readTagLayout;
    private SmartTagEtcDeleteListAdapter    mListDeleteAdapter;
    private ImageView                       makeTagButton, readTagButton;
    private CheckBox                        etclistDeleteAllClickCheckbox;
    private Button                          smartTagSettingButton, etcListDeleteButton, etcListCancelButton;
    private SmartTagDAO                     mSmartTagDAO;
    /**
     * Registered in onCreate, then unregistered and set to null in onDestroy.
     */
    private DestroyReceiver destroyReceiver;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smarttag_etc_list_delete_activity);

        IntentFilter filter = new IntentFilter();
        destroyReceiver = new DestroyReceiver();
        // Any broadcast sent with this action makes DestroyReceiver finish this activity.
        filter.addAction("com.priralio.smarttag.ACTION_DESTROY");
        registerReceiver(destroyReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAdapter = NfcAdapter.getDefaultAdapter(this); 
        // The pending intent targets this same class with SINGLE_TOP, so a tag scanned while the
        // screen is in front is delivered to the running instance instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0); 

        if (mAdapter != null) {
            // Null filters and tech lists route every discovered tag to this activity while it is
            // in the foreground; onPause undoes this.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null); // 포그라운드 디스패치 시작
        }

        // Views, listeners and the adapter are looked up and rebuilt on every resume, not once in
        // onCreate.
        smartTagSettingButton   = (Button) findViewById(R.id.smarttagSettingButton);
        smartTagSettingButton.setOnClickListener(this);

        includeTitleTabView = findViewById(R.id.includeTitleTabView);
        makeTagLayout       = (LinearLayout) includeTitleTabView.findViewById(R.id.makeTagLayout); 
        makeTagButton       = (ImageView) includeTitleTabView.findViewById(R.id.makeTagButton);
        // Highlights the make-tag tab; the read-tag tab is only given a click listener, which
        // opens SmartTagMainActivity.
        makeTagLayout.setSelected(true);
        makeTagButton.setSelected(true);

        readTagLayout       = (LinearLayout) includeTitleTabView.findViewById(R.id.readTagLayout);
        readTagButton       = (ImageView) includeTitleTabView.findViewById(R.id.readTagButton);
        readTagLayout.setOnClickListener(this);

        etcListDeleteButton = (Button) findViewById(R.id.etcListDeleteButton);
        etcListCancelButton = (Button) findViewById(R.id.etcListCancelButton);
        etcListDeleteButton.setOnClickListener(this);
        etcListCancelButton.setOnClickListener(this);

        etclistDeleteAllClickCheckbox = (CheckBox)findViewById(R.id.etclistDeleteAllClickCheckbox);
        etclistDeleteAllClickCheckbox.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.etcInfoDeleteListView);
        mListDeleteAdapter = new SmartTagEtcDeleteListAdapter(this, getLayoutInflater(), mListView);
        // Multiple choice mode makes the ListView track checked rows, which the delete handler
        // reads back through getCheckedItemPositions.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mListDeleteAdapter);

        mSmartTagDAO = SmartTagDAO.getInstance(this);
        // Reloading here means the list shows the current database contents each time the screen
        // returns to the front.
        ArrayList<HashMap<String, String>> etcListInfo = mSmartTagDAO.getEtcListInfo();
        mListDeleteAdapter.setEtcListDataSet(etcListInfo);
        mListDeleteAdapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        // Stays null for actions that do not navigate; only the settings button and the read tab
        // set it.
        Intent intent = null;
        if(v == smartTagSettingButton) {
            intent = new Intent(this, SmartTagSettingActivity.class);
        } else if(v == etclistDeleteAllClickCheckbox) {
            // Passes the checkbox's new state to the adapter's select-all flag, then redraws the
            // rows.
            mListDeleteAdapter.setAllClick(etclistDeleteAllClickCheckbox.isChecked());
            mListDeleteAdapter.notifyDataSetChanged();
        } else if (v == readTagLayout) {
            intent = new Intent(this, SmartTagMainActivity.class);
        } else if(v == etcListDeleteButton) {
            // Positions that were never checked are absent, and get returns false for them. For
            // example, with rows 0 and 2 checked out of 3, the loop collects the items at 0 and 2.
            SparseBooleanArray checkedItemArray = mListView.getCheckedItemPositions();
            // Final because the confirm listener below captures it; an empty selection still opens
            // the dialog and passes an empty list.
            final ArrayList<String> deleteId = new ArrayList<String>();

            for(int i=0;i<mListDeleteAdapter.getCount();i++) {
                if(checkedItemArray.get(i)) {
                    deleteId.add(mListDeleteAdapter.getItem(i));
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.etc_tag_list_delete));
            // The dialog is not cancelable, so this listener is what closes it on the back key;
            // returning false leaves the key event unconsumed.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Fetches the singleton again when the field is null, so the delete call never
                    // runs on a null DAO.
                    if(mSmartTagDAO == null) {
                        mSmartTagDAO = SmartTagDAO.getInstance(SmartTagEtcDeleteListActivity.this);
                    }
                    int count = mSmartTagDAO.deleteEtcList(deleteId, mListDeleteAdapter);
                    // Only a positive count resets the screen; with zero the dialog just closes
                    // and the selection stays as it was.
                    if(count > 0) {
                        Toast.makeText(SmartTagEtcDeleteListActivity.this, getResources().getString(R.string.etc_tag_delete_complete), Toast.LENGTH_LONG).show();
                        // Clears the select-all flag, disables delete and unchecks the header box
                        // so no selection state outlives the removed rows.
                        mListDeleteAdapter.setAllClick(false);
                        cheangeDeleteButtonState(false);
                        etclistDeleteAllClickCheckbox.setChecked(false);
                        mListDeleteAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }

            });
            builder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (v == etcListCancelButton) {
            // Cancel takes the same path as the hardware back key, including the tab reset in
            // onBackPressed.
            onBackPressed();
        }

        if(intent != null) {
            startActivity(intent);
            // Zero enter and exit animations make the screen switch look instant.
            overridePendingTransition(0,0);
        }
    }

    /**
     * Enables or disables the delete button; within this class it is called only with false after
     * a successful delete.
     */
    public void cheangeDeleteButtonState(boolean isEnable) {
        etcListDeleteButton.setEnabled(isEnable);
    }

    /**
     * setChecked does not fire the checkbox's OnClickListener, so this changes only the box and
     * leaves the adapter's select-all flag alone.
     */
    public void changeAllDeleteButtonState(boolean isCheck) {
        etclistDeleteAllClickCheckbox.setChecked(isCheck);
    }

    @Override 
    protected void onPause() { 
        super.onPause(); 

        if (mAdapter != null) { 
            // Pairs with the enable in onResume; foreground dispatch has to be turned off before
            // the activity leaves the foreground.
            mAdapter.disableForegroundDispatch(this); 
        } 
    } 

    /** Called at Activity Before End */
    protected void onDestroy(){
        super.onDestroy();

        // Setting the field to null makes a second call skip unregisterReceiver, which throws for
        // a receiver that is no longer registered.
        if (destroyReceiver != null) {
            destroyReceiver.clearAbortBroadcast();
            unregisterReceiver(destroyReceiver);
            destroyReceiver = null;
        }
    }

    /** Destroy Receiver **/
    private class DestroyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the test matches every broadcast delivered
            // here.
            if (intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY"))
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v(TAG, "onBackPressed Click");
        // Restores the make-tag highlight and clears the read-tag highlight before the screen
        // closes.
        makeTagLayout.setSelected(true);
        makeTagButton.setSelected(true);
        readTagLayout.setSelected(false);
        readTagButton.setSelected(false);
        finish();
    }
}
