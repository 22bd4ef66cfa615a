/*
 * Collects the user's gender and birth date and stores them through SmartTagDAO. onCreate only
 * sets the layout. onResume looks up the views and registers this activity as listener for the
 * radio group, date picker and confirm button, so the views are re-bound on every resume. The
 * confirm click reads the chosen gender and the picker date and turns the date into an eight-digit
 * yyyyMMdd string. A date later than today is rejected with a toast; otherwise the record is
 * inserted, and the activity closes only when the insert reports a positive result.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.database.SmartTagDAO;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmartTagUserInfoActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DatePicker.OnDateChangedListener{
    private final String TAG = "SmartTagUserInfoActivity";
    private SmartTagDAO mNfcTagDAO = null;
    private RadioGroup radioGroup;
    private RadioButton maleRadio, femaleRadio;
    private Button confirmButton;
    private ImageView iconImage;
    private String selectedRadioButton = null;
    private DatePicker yyyymmddDatePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smarttag_user_info_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        iconImage = (ImageView) findViewById(R.id.markImage2);
        iconImage.setImageResource(android.R.drawable.ic_menu_more);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        maleRadio = (RadioButton) findViewById(R.id.male);
        femaleRadio = (RadioButton) findViewById(R.id.female);
        yyyymmddDatePicker = (DatePicker) findViewById(R.id.yyyymmddDatePicker);
        // Re-initialising with the picker's own current values keeps the shown date and only
        // attaches this activity as its date-change listener.
        yyyymmddDatePicker.init(yyyymmddDatePicker.getYear(), yyyymmddDatePicker.getMonth(), yyyymmddDatePicker.getDayOfMonth(), this);
        yyyymmddDatePicker.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.userInfoConfirmButton);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onDateChanged(DatePicker v, int year, int month, int day) {
        Log.v(TAG, "onDateChanged");

        if (v == yyyymmddDatePicker) {
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Builds yyyyMMdd by padding month and day to two digits: month 3 becomes "03" and day 12
     * stays "12". The caller must pass a 1-based month.
     */
    private String changeFormatYYYYMMDD(int year, int month, int day) {
        String returnDate = Integer.toString(year);
        String changeMonth = Integer.toString(month);

        if(changeMonth.length() == 1) {
            changeMonth = 0 + changeMonth;
        }
        returnDate += changeMonth;

        String changeDay = Integer.toString(day);

        if(changeDay.length() == 1) {
            changeDay = 0 + changeDay;
        }
        returnDate += changeDay;

        return returnDate;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            Log.v(TAG, "in OnClick");

            // Clearing focus lets the picker commit a value still being typed before it is read
            // below.
            yyyymmddDatePicker.clearFocus();

            if (mNfcTagDAO == null) {
                mNfcTagDAO = SmartTagDAO.getInstance(this);
            }

            // If neither button is checked, the field keeps whatever onCheckedChanged last stored,
            // which is null until a choice is made.
            if (maleRadio.isChecked()) {
                selectedRadioButton = "M";
            } else if (femaleRadio.isChecked()) {
                selectedRadioButton = "F";
            }

            Log.v(TAG, "selectedRadioButton : " + selectedRadioButton);
            
            // DatePicker months run from 0 to 11, so one is added before formatting.
            String yyyymmdd = changeFormatYYYYMMDD(yyyymmddDatePicker.getYear(), yyyymmddDatePicker.getMonth() + 1, yyyymmddDatePicker.getDayOfMonth());
            Log.d(TAG, "YYYYMMDD : " + yyyymmdd);
            
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date(System.currentTimeMillis());
            String checkYYYYMMDDHH = dateFormat.format(date);
            // Both values are fixed-width yyyyMMdd digits, so comparing them as numbers orders
            // them the same way as the dates. Because the test is strictly greater, today itself
            // is accepted.
            Long currentTime = Long.parseLong(checkYYYYMMDDHH);
            
            if(Long.parseLong(yyyymmdd) > currentTime) {
                Toast.makeText(this, getResources().getString(R.string.birthday_error), Toast.LENGTH_LONG).show();
            } else {
            
                // On a non-positive result the activity stays open, so the user can confirm again.
                long result = mNfcTagDAO.insertUserInfo("Y", selectedRadioButton, yyyymmdd);
    
                if (result > 0) {
                    finish();
                }
            }
        } else if(v == yyyymmddDatePicker) {
            yyyymmddDatePicker.clearFocus();

            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == radioGroup) {
            // Any id other than male, including -1 when the group is cleared, is stored as "F".
            if (checkedId == R.id.male) {
                selectedRadioButton = "M";
            } else {
                selectedRadioButton = "F";
            }
        }
    }   
}
