/*
 * Forwards the intent it was launched with, retargeted at SmartTagMainActivity, and then closes
 * itself so it does not remain on the back stack.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MimeTypeActivity extends Activity {
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // setClass changes only the target component; the action, data and extras of the original
        // intent go on to the main screen.
        intent.setClass(this, SmartTagMainActivity.class);
        startActivity(intent);        
        finish();
    }
}
