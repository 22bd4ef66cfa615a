/*
 * Asks the user to turn on wireless or NFC. One button opens the system settings and the other
 * returns a close request, and either button finishes the dialog. Closing and pressing back both
 * return RESULT_OK with returnKey "closeApp"; opening settings sets no result.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.priralio.smarttag.R;

public class WirelessDialogActivity extends Activity implements View.OnClickListener {
    private Button wirelessSettingButton;
    private Button finishAppButton;
    private Intent intent;
    private Bundle extraBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wireless_dialog);

        wirelessSettingButton = (Button) findViewById(R.id.wirelessSetting);
        finishAppButton = (Button) findViewById(R.id.closeApp);

        wirelessSettingButton.setOnClickListener(this);
        finishAppButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == wirelessSettingButton) {
            // Devices on Jelly Bean or later have a dedicated NFC settings screen, and older ones
            // get the general settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }

            startActivity(intent);
        } else {
            extraBundle = new Bundle();
            extraBundle.putString("returnKey", "closeApp");

            intent = new Intent();
            intent.putExtras(extraBundle);

            setResult(Activity.RESULT_OK, intent);
        }

        // The settings path finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        finish();
    }

    @Override
    public void onBackPressed() {
        extraBundle = new Bundle();
        extraBundle.putString("returnKey", "closeApp");

        intent = new Intent();
        intent.putExtras(extraBundle);

        setResult(Activity.RESULT_OK, intent);

        finish();
    }
}
