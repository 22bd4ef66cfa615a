/*
 * Keeps the application context in a static field set when the Application is created, so code
 * with no Context of its own can fetch it through getContext; it is null before that.
 */
package com.priralio.smarttag;

import android.app.Application;
import android.content.Context;

/**
 * The application of smart tag. Keeps the application context for the classes that have none.
 */
public class SmartTagApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	public static Context getContext() {
		return mContext;
	}
}
