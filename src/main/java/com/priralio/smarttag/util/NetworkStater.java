/*
 * Answers connectivity, Wi-Fi, airplane-mode, SIM and roaming questions from Android system
 * services through one shared instance that keeps the Context it was first given. Each query
 * fetches its service anew and catches exceptions, returning false or SIM_STATE_UNKNOWN instead of
 * throwing, except isRoaming and listenRoamingState, which have no catch. As a PhoneStateListener
 * it can be registered through listenRoamingState; from then on onServiceStateChanged copies the
 * roaming flag into a private preference, which isRoamingOn reads back, while isRoaming asks
 * TelephonyManager directly.
 */
package com.priralio.smarttag.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkStater extends PhoneStateListener{
	private static final String TAG = "NetworkStater";
	private static final String PHONE_STATER_PREFS = "PHONE_STATER_PREFS";
	private static final String KEY_ROAMING_ON = "KEY_ROAMING_ON";
	
	/**
	 * Created by the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static NetworkStater instance = null;
	
	private Context context;

	/**
	 * 중복생성을 방지하기 위해서 싱글톤으로 생성.
	 */
	public static NetworkStater getInstance(Context context) {
		if( instance == null ) {
			instance = new NetworkStater(context);
		}
		
		return instance;
	}
	
	private NetworkStater(Context context) {
		this.context = context;
		
	}
	
	/**
	 * Compared with NetworkInfo.getType(), whose ConnectivityManager TYPE_MOBILE and TYPE_WIFI
	 * values are 0 and 1.
	 */
	public static final int NETWORK_TYPE_MOBILE = 0;
	public static final int NETWORK_TYPE_WIFI	= 1;
	
	/**
	 * 네트워크 연결여부 반환
	 */
	public boolean isNetworkConnected()
	{
		boolean bIsNetworkConnected = false;
		try {
			ConnectivityManager connMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network this is null and the result stays false; an active network of
			// any other type also gives false.
			NetworkInfo ni = connMan.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.getType() == NetworkStater.NETWORK_TYPE_WIFI || ni.getType() == NetworkStater.NETWORK_TYPE_MOBILE) {
					bIsNetworkConnected = ni.isConnected();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception during isWifiConnected(). - "+e.getLocalizedMessage());
		}
		
		return bIsNetworkConnected;
		
	}
	
	/**
	 * MOBILE망 연결여부.
	 */
	public boolean isMobileConnected() {
		boolean bIsMobileConnected = false;
		try {
			ConnectivityManager connMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connMan.getActiveNetworkInfo();
			if (ni != null) {
				// True only when the active network is mobile; a connected mobile network that is
				// not the active one gives false.
				if (ni.getType() == NetworkStater.NETWORK_TYPE_MOBILE) {
					bIsMobileConnected = ni.isConnected();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception during isMobileEnabled(). - "+e.getLocalizedMessage());
		}
		
		return bIsMobileConnected;
		
	}
	
	/**
	 * Wifi 사용가능여부 체크.
	 */
	public boolean isWifiEnabled() {
		boolean bWifiEnabled = false;
		try {
			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// Reports whether the Wi-Fi radio is on, not whether it is associated with an access
			// point; false if the call throws.
			return wm.isWifiEnabled();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bWifiEnabled;
	}
	/**
	 * wifi망 연결여부
	 */
	public boolean isWifiConnected() {
		boolean bIsWifiConnected = false;
		try {
			ConnectivityManager connMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connMan.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.getType() == NetworkStater.NETWORK_TYPE_WIFI) {
					bIsWifiConnected = ni.isConnected();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception during isMobileEnabled(). - "+e.getLocalizedMessage());
		}
		
		return bIsWifiConnected;
	}
	/**
	 * 접속된 Wifi와 비교하여 AP명과 같은지 체크.
	 * @param apName
	 * @return
	 */
	public boolean isEqualToAP(String apName) {
		boolean bEqual = false;
		// Both checks must pass before the SSID is read, so with Wi-Fi on but no active network
		// the answer is false.
		if( isNetworkConnected() && isWifiEnabled() ) {
			try {
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wInfo = wm.getConnectionInfo();
				// Exact, case-sensitive comparison, so apName must have the same form as the
				// string getSSID returns.
				if( wInfo.getSSID() != null && wInfo.getSSID().equals(apName) ) {
					bEqual = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bEqual;
	}
	
	public boolean isAirplaneModeOn() {
		boolean bOn = false;
		try {
			// A missing setting reads as 0; any non-zero value counts as airplane mode on.
			int isAirMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
			if( isAirMode != 0 ) {
				bOn = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bOn;
	}
	
	public boolean isRoamingOn() {
		boolean bRoamingOn = false;
		try {
			SharedPreferences prefs = context.getSharedPreferences(PHONE_STATER_PREFS, Context.MODE_PRIVATE);
			// Returns the last roaming flag stored by onServiceStateChanged, or false if none has
			// been stored yet, for example before listenRoamingState has been called.
			bRoamingOn = prefs.getBoolean(KEY_ROAMING_ON, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRoamingOn;
	}
	/**
	 * 현재 로밍 상태인지 체크.
	 * @return true : 로밍, false : 자사망
	 */
	public boolean isRoaming() {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.isNetworkRoaming();
	}
	/**
	 * 로밍상태변경에 대해서 등록.
	 */
	public void listenRoamingState() {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers this instance for service-state callbacks, which drive onServiceStateChanged
		// and so keep the stored roaming flag current.
		telMgr.listen(this, LISTEN_SERVICE_STATE);
	}
	
	/**
	 * USIM유무체크.
	 */
	public int getSimState() {
		int nSimState = TelephonyManager.SIM_STATE_UNKNOWN;
		try {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Stays SIM_STATE_UNKNOWN if the lookup throws.
			nSimState = telMgr.getSimState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nSimState;
	}

	private void setRoamingOn(boolean bRoamingOn) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PHONE_STATER_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(KEY_ROAMING_ON, bRoamingOn);
			// commit writes synchronously, so a following isRoamingOn sees the new value.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
		
		try {
			int state = serviceState.getState();
			switch (state)
			{
				case ServiceState.STATE_IN_SERVICE:
				case ServiceState.STATE_POWER_OFF:
					// Only these two states update the stored flag; emergency-only and
					// out-of-service leave the last known value in place.
					boolean roamingState = serviceState.getRoaming();
					// Writes only on change: stored false and getRoaming true stores true, while a
					// repeated true callback writes nothing.
					if( roamingState != isRoamingOn() ) {
						setRoamingOn(roamingState);
					}
					break;
				case ServiceState.STATE_EMERGENCY_ONLY:
				case ServiceState.STATE_OUT_OF_SERVICE:
				default:
					break;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
}
