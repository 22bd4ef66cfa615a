/*
 * Screen that only sets the service information layout; it keeps no state and has no handlers.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.os.Bundle;

import com.priralio.smarttag.R;

/**
 * Shows the service information.
 */
public class SmartTagServiceInfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smarttag_service_info_activity);
	}
}
