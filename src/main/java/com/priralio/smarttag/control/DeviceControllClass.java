/*
 * Parses a command string of the form "feature?key=value" and applies it to the device: ringer
 * mode and stream volumes, camera lock, launching an app or opening its market page, Wi-Fi on/off
 * or joining a named access point, Bluetooth, window brightness and dialing. Every branch that
 * finishes reports through the listener's onDeviceControlFinish, and a failed access-point join
 * passes a ContentListRequest with errorCode "400". Joining is asynchronous: searchWifiAP scans
 * and calls connectWifi, then checkWifiAP polls once a second, while a Handler and a Wi-Fi state
 * receiver rescan as Wi-Fi comes up. All of these share one singleton's fields, so starting a
 * second join part-way resets count and connectBl for the first.
 */
package com.priralio.smarttag.control;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.model.downloader.ContentListRequest;
import com.priralio.smarttag.ui.listener.IContentListListener;
import com.priralio.smarttag.util.NetworkStater;

import java.util.List;

public class DeviceControllClass {

	/**
	 * Shared instance. getInstance swaps in the caller's Context on every call, so toasts, system
	 * services and the brightness cast to Activity all use whichever context called last.
	 */
	private static DeviceControllClass instance = null;

	private final String BELL_MODE_ON = "bell?mode=on";
	private final String BELL_MODE_VIBRATION = "bell?mode=vibration";
	private final String BELL_MODE_SILENT = "bell?mode=silent";
	private final String ALARM_SETTING = "alarm?Settime=on";
	private final String CAMERA_MODE_LOCK = "camera?mode=lock";
	private final String WIFI_MODE_ENABLE = "wifi?mode=enable";
	private final String WIFI_MODE_DISABLE = "wifi?mode=disable";
	private final String BLUETOOTH_ENABLE = "bluetooth?mode=enable";
	private final String BLUETOOTH_DISABLE = "bluetooth?mode=disable";
	
	/**
	 * Static, so a Camera opened by a lock command stays held across calls until a non-lock camera
	 * command releases it.
	 */
	static Camera camera = null;

	private Context mContext = null;
	
	/**
	 * Becomes true once a join's enableNetwork succeeds. searchWifiAP skips scanning while it is
	 * true.
	 */
	private boolean connectBl= false;
	/**
	 * Counts the handler's checks that found Wi-Fi unavailable. Retries stop after 15 checks 500
	 * ms apart, about 7.5 seconds, and the listener is then not called.
	 */
	private int count = 0;

	private IContentListListener clListener;

	private BroadcastReceiver enableReceiver = null;

	private final int MSG_WIFI_CHECK = 1;
	private Handler handler;

	public static DeviceControllClass getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceControllClass(context);
		}
		instance.mContext = context;
		return instance;
	}

	public DeviceControllClass(Context context) {
		mContext = context;
	}

	/**
	 * Registers once for Wi-Fi state changes and forwards only the enabled state to the handler as
	 * MSG_WIFI_CHECK. The callback posts to the handler field, which the SSID branch assigns
	 * before it calls this method.
	 */
	public void registReceiver() {
		if (enableReceiver == null) {
			enableReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();

					if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
						int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

						switch (wifiState) {
						case WifiManager.WIFI_STATE_ENABLED:
							Message msg = new Message();
							msg.what = MSG_WIFI_CHECK;
							handler.sendMessage(msg);
							Log.v("AIRMH", "CALLED IN RECEIVER");
							break;
						}
					}
				}
			};
			mContext.registerReceiver(enableReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}
	public boolean getRegisted() {		
		return enableReceiver!=null;
	}
	
	/**
	 * Unregistering a receiver the context does not hold throws IllegalArgumentException. It is
	 * only logged, and the field is cleared either way so registReceiver can register again.
	 */
	public void unregstriReceiver(final Context context) {
		if (enableReceiver != null) {
			try {
				context.unregisterReceiver(enableReceiver);
			} catch (IllegalArgumentException e) {
				Log.v("", "Unregist error");
			}
			enableReceiver = null;
		}
	}

	/**
	 * Dispatch tests substrings in a fixed order, so the first matching keyword wins: an action
	 * containing both "bell" and "wifi" is handled as bell. Numeric values are the text after the
	 * first '='. A non-numeric value makes Integer.parseInt throw before the listener is called.
	 * The listener is stored for the asynchronous Wi-Fi callbacks.
	 */
	public void deviceController(final String action, IContentListListener contentListener) {
		clListener = contentListener;
		Log.v("", "Device Control Action : "+action);
		
		// Cleared so that an earlier successful join does not make searchWifiAP skip this one.
		connectBl = false;
		
		if (action.contains("bell")) {
			// 벨 동작 설정
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			if (action.equals(BELL_MODE_ON)) {
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.bell_mode_on), Toast.LENGTH_LONG).show();
			} else if (action.equals(BELL_MODE_VIBRATION)) {
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.vibration_mode_on), Toast.LENGTH_LONG).show();
			} else if (action.equals(BELL_MODE_SILENT)) {
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.silent_mode_on), Toast.LENGTH_LONG).show();
			} else {
				// ring volume value follows '='
				String value = action.substring(action.indexOf("=")+1,action.length());
				Log.v("", "RING MAX VOLUME : "+am.getStreamMaxVolume(AudioManager.STREAM_RING));
				Log.v("", "RING NOW VOLUME : "+am.getStreamVolume(AudioManager.STREAM_RING));
				// For example, "bell?volume=5" sets STREAM_RING to 5, and FLAG_PLAY_SOUND plays a
				// sample at the new level.
				am.setStreamVolume(AudioManager.STREAM_RING, Integer.parseInt(value), AudioManager.FLAG_PLAY_SOUND);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.bell_setting), Toast.LENGTH_LONG).show();
			}
			clListener.onDeviceControlFinish(null,null);
		} else if(action.contains("media")){
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			Log.v("", "MUSIC NOW VOLUME : "+am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			Log.v("", "MUSIC NOW VOLUME : "+am.getStreamVolume(AudioManager.STREAM_MUSIC));
			// Same "=value" parsing as the ring volume, applied to STREAM_MUSIC with the system
			// volume UI shown.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(action.substring(action.indexOf("=")+1,action.length())), AudioManager.FLAG_SHOW_UI);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.media_bell), Toast.LENGTH_LONG).show();
			clListener.onDeviceControlFinish(null,null);
		} else if (action.contains("alarm")) {
			// The exact alarm setting command changes nothing and only reports completion. Any
			// other alarm action sets STREAM_ALARM to its '=' value with no UI or sound.
			if(action.equals(ALARM_SETTING)){
			}else{
				AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				Log.v("", "ALARM MAX VOLUME : "+am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
				Log.v("", "ALARM NOW VOLUME : "+am.getStreamVolume(AudioManager.STREAM_ALARM));			
				am.setStreamVolume(AudioManager.STREAM_ALARM, Integer.parseInt(action.substring(action.indexOf("=")+1,action.length())), 0);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.alram_bell), Toast.LENGTH_LONG).show();
			}
			clListener.onDeviceControlFinish(null,null);
		} else if (action.contains("camera")) {
			// 카메라 설정 함수
			if(camera==null){				
				camera = Camera.open();
			}
			// Any camera action other than the lock command unlocks, releases and forgets the
			// Camera, so the next command opens a fresh one.
			if (action.equals(CAMERA_MODE_LOCK)) {
				camera.lock();			
				Toast.makeText(mContext, mContext.getResources().getString(R.string.camera_lock), Toast.LENGTH_LONG).show();
			} else {
				camera.unlock();
				camera.release();
				camera = null;
				Toast.makeText(mContext, mContext.getResources().getString(R.string.camera_unlock), Toast.LENGTH_LONG).show();
			}			
			clListener.onDeviceControlFinish(null,null);
		} else if (action.contains("app") && !action.toUpperCase().contains("WIFI")) {
			// 앱 설치 및 실행
			String packageName = action.substring(action.indexOf("?")+1,action.indexOf("="));

			// The package name is the text between '?' and '='; for example, "app?a.b=1" gives
			// "a.b". Actions that contain "WIFI" in any case are excluded from this branch, so
			// they reach the Wi-Fi branch even if they contain "app".
			if(checkInstallApp(packageName)){				
				Intent intent= mContext.getPackageManager().getLaunchIntentForPackage(packageName);
				if (intent != null) mContext.startActivity(intent);
			}else{
				// When the package is not installed, an ACTION_VIEW intent opens its market
				// details page instead.
				Uri uri = Uri.parse("market://details?id="+packageName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
			clListener.onDeviceControlFinish(null,null);
		} else if (action.contains("wifi")) {
			// 와이파이 설정
			WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (action.equals(WIFI_MODE_ENABLE)) {
				// If Wi-Fi is already enabling or enabled, no call is made, but the toast and
				// completion still happen.
				if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLING || wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
					
				} else {
					wm.setWifiEnabled(true);
				}
				Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_enable), Toast.LENGTH_LONG).show();
				clListener.onDeviceControlFinish(null,null);
			} else if (action.equals(WIFI_MODE_DISABLE)) {
				wm.setWifiEnabled(false);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_disable), Toast.LENGTH_LONG).show();
				clListener.onDeviceControlFinish(null,null);
			} else if (action.toUpperCase().contains("SSID")) {
				// AP설정
				final String value = action.substring(action.toUpperCase().indexOf("SSID")+5,action.length());
				// The SSID starts five characters after "SSID", which skips the separator:
				// "wifi?ssid=Home" gives "Home". Only the key is matched case-insensitively. If
				// the device is already on that access point, the command finishes at once.
				if (NetworkStater.getInstance(mContext).isEqualToAP(value)) {
					clListener.onDeviceControlFinish(null,null);
				} else {
					count = 0;

					// A new Handler is made for each join and replaces the previous one. The
					// receiver always posts to the latest one, and its messages carry the SSID
					// captured here.
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							
							Log.v("AIRMH", "CALLED IN HANDLER 0 BL : false");
							ConnectivityManager mg = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo ni = mg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							switch (msg.what) {
							case MSG_WIFI_CHECK:
								Log.v("AIRMH", "CALLED IN HANDLER 1");
								// When Wi-Fi is available, it rescans. Otherwise it re-posts the
								// check every 500 ms until count reaches 15.
								if (ni.isAvailable()) {
									searchWifiAP(value);
									Log.v("AIRMH", "CALLED IN HANDLER 2");
								}else {
									Log.v("AIRMH", "CALLED IN HANDLER 3");
									count++;
									if(count<15){
										Message tMsg = new Message();
										tMsg.what = MSG_WIFI_CHECK;
										tMsg.obj = value;
										sendMessageDelayed(tMsg, 500);									
									}
								}
								break;
							default:
								break;
							}
						}
					};
					
					// Registration comes after the handler is assigned, because the receiver's
					// callback posts to it.
					if (!getRegisted()) {					
						registReceiver();
					}
					// The first scan happens immediately. If Wi-Fi is still off, the receiver's
					// enabled event triggers another one through the handler.
					searchWifiAP(value);
				}
			}
		} else if (action.contains("bluetooth")) {
			// 블루투스 설정
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			// The adapter is null on devices without Bluetooth. Bluetooth actions other than
			// enable and disable only report completion.
			if( ba != null ){
				if (action.equals(BLUETOOTH_ENABLE)) {
					ba.enable();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.bluetooth_enable), Toast.LENGTH_LONG).show();
				} else if (action.equals(BLUETOOTH_DISABLE)) {
					ba.disable();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.bluetooth_disable), Toast.LENGTH_LONG).show();	
				}
			}else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.nonbluetooth_device), Toast.LENGTH_LONG).show();
			}
			clListener.onDeviceControlFinish(null,null);
		} else if (action.contains("brightness")) {
			String value = action.substring(action.indexOf("=")+1,action.length());
			// Values above 255 do nothing and never call the listener. Valid values map 0..255
			// onto window brightness 0.0..1.0; for example, 128 gives about 0.50. Only this
			// Activity's window changes, and mContext must be an Activity for the cast to work.
			if(Integer.parseInt(value) <=255){
				int nowBright = 0;
				ContentResolver resolvere = mContext.getContentResolver();
				try {
					// The current system brightness is only logged. If the setting is missing, the
					// logged value stays 0.
					nowBright = android.provider.Settings.System.getInt(resolvere, android.provider.Settings.System.SCREEN_BRIGHTNESS);
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				Log.v("", "BRIGHTNESS NOW VOLUME : "+nowBright);
					Window w = ((Activity)mContext).getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.screenBrightness = Integer.parseInt(value) / 255f;
					w.setAttributes(lp);
					Toast.makeText(mContext, mContext.getResources().getString(R.string.display_setting), Toast.LENGTH_LONG).show();
				clListener.onDeviceControlFinish(null,null);
			}		
			
		} else if (action.contains("tel?number")) {
			String telNumber = action.substring(action.indexOf("=")+1,action.length());
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telNumber));	
			mContext.startActivity(intent);
			clListener.onDeviceControlFinish(null,null);
		}
	}

	/**
	 * Looks for an exact SSID match in the cached scan results and calls connectWifi on the first
	 * match. Success hands off to checkWifiAP. Otherwise it reports errorCode 400 with ap_message3
	 * (found but not enabled) or ap_message1 (not found). If the results are null, it tries once
	 * more after 5 seconds and uses ap_message2 if they are still null.
	 */
	private void searchWifiAP(final String value) {
		final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wifi.getScanResults();
		ScanResult bestSignal = null;
		if (results != null) {
			boolean isPosition = false;
			if(!connectBl){
				for (ScanResult result : results) {
					if (bestSignal == null || WifiManager.compareSignalLevel(bestSignal.level, result.level) < 0){
						bestSignal = result;
					}
					Log.v("AIRMH", "SSID : "+result.SSID);
					Log.v("AIRMH", "BSSID : "+result.BSSID);
					if (result.SSID.equals(value)) {						
						connectBl = connectWifi(result,value);
						if (connectBl) {
							checkWifiAP(value);
							return;
						} else {
							isPosition = true;
							break;
						}
					}
				}
				// This is reached after a failed match (isPosition true, connectBl false) or after
				// no match (isPosition false). Success returned earlier, so the condition is true
				// in both cases.
				if (!isPosition || !connectBl) {
					Toast.makeText(mContext, mContext.getString(isPosition ? R.string.ap_message3 : R.string.ap_message1), Toast.LENGTH_SHORT).show();
					ContentListRequest request = new ContentListRequest(null,null,null);
					request.errorCode = "400";
					clListener.onDeviceControlFinish(null,request);
				}
			}
		}else {
			Handler tempHandler = new Handler();
			tempHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					List<ScanResult> results = wifi.getScanResults();
					if (results != null) {
						if(!connectBl){
							for (ScanResult result : results) {
								Log.v("AIRMH", "SSID2 : "+result.SSID);
								Log.v("AIRMH", "BSSID2 : "+result.BSSID);
								if (result.SSID.equals(value)) {
									connectBl = connectWifi(result,value);
									if (connectBl) {
										checkWifiAP(value);
										return;
									}
								}
							}
							Toast.makeText(mContext, mContext.getString(R.string.ap_message1), Toast.LENGTH_SHORT).show();
							ContentListRequest request = new ContentListRequest(null,null,null);
							request.errorCode = "400";
							clListener.onDeviceControlFinish(null,request);
						}										
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.ap_message2), Toast.LENGTH_SHORT).show();
						ContentListRequest request = new ContentListRequest(null,null,null);
						request.errorCode = "400";
						clListener.onDeviceControlFinish(null,request);
					}

				}
			}, 5000);
		}
	}

	/**
	 * Builds an open configuration (no key management) pinned to the scanned BSSID. If addNetwork
	 * returns -1, it enables an already saved configuration with the same quoted SSID instead. The
	 * result reports only whether enableNetwork accepted the request, not whether the device is
	 * connected.
	 */
	private boolean connectWifi(ScanResult result, String value) {
		Log.v("AIRMH", "connectWifi");
		WifiConfiguration wifiConfig = new WifiConfiguration();
		WifiManager wiman = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// The WifiConfiguration SSID field is quoted: Home becomes "Home" with the quote marks
		// included, and the saved-network lookup compares in the same form.
		wifiConfig.SSID = "\"" + value + "\"";
		wifiConfig.BSSID = result.BSSID;
		wifiConfig.priority = 1;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		boolean enabled = false;
		int netId = wiman.addNetwork(wifiConfig);
		if (netId == -1) {
			List<WifiConfiguration> list = wiman.getConfiguredNetworks();
			for (WifiConfiguration config : list) {
				if (config.SSID != null && config.SSID.equals("\"" + value + "\"")) {
					enabled = wiman.enableNetwork(config.networkId, true);					
					break;
				}
			}
		}else {
			enabled = wiman.enableNetwork(netId, true);
		}
		Log.v("AIRMH", "IN CONNECTWIFI IS : "+enabled);
		return enabled;
	}

	/**
	 * Checks every installed application, including those the GET_UNINSTALLED_PACKAGES flag adds,
	 * and returns true on an exact package-name match.
	 */
	private boolean checkInstallApp(final String appName) {
		boolean checkAppInstalled = false;

		List<ApplicationInfo> appList = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (ApplicationInfo pack : appList) {
			if (pack.packageName.equals(appName)) {
				checkAppInstalled = true;
			}
		}
		return checkAppInstalled;
	}
	
	/**
	 * The number of one-second polls left for checkWifiAP. It is shared across joins and reset to
	 * 10 when a poll sequence ends.
	 */
	private int wifiCheckTime = 10;
	
	private Handler wifiCheckHandler ;
	/**
	 * Polls once a second. If the device is on the target access point and connected, it finishes
	 * with no error. If it is connected elsewhere, it repeats connectWifi for the target. Runs 1
	 * to 10 count 10 down to 0, so the eleventh run, at about 11 seconds, reports 400 with
	 * ap_message3 if the device is still not on the target.
	 */
	private void checkWifiAP(final String addressPointName) {
		
		if(wifiCheckHandler==null){			
			wifiCheckHandler = new Handler();
		}
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Log.v("AIRMH", "connectWifiAP "+wifiCheckTime);
				if(wifiCheckTime>0){
					wifiCheckTime--;
					if(NetworkStater.getInstance(mContext).isEqualToAP(addressPointName) && NetworkStater.getInstance(mContext).isWifiConnected()){
						wifiCheckTime = 10;
						wifiCheckHandler.removeCallbacks(this);
						clListener.onDeviceControlFinish(null,null);
					}else{
						if(NetworkStater.getInstance(mContext).isWifiConnected()){
							Log.v("AIRMH", "reconnect to "+addressPointName);
							final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
							List<ScanResult> results = wifi.getScanResults();
							for (ScanResult result : results) {		
								if (result.SSID.equals(addressPointName)) {		
									connectBl = connectWifi(result,addressPointName);
									break;
								}
							}				
							// The poll is posted again in both branches, so it continues until it
							// succeeds or the counter runs out.
							wifiCheckHandler.postDelayed(this,1000);
						}else{
							wifiCheckHandler.postDelayed(this,1000);
						}
					}					
				}else if(wifiCheckTime ==0){
					wifiCheckTime = 10;
					wifiCheckHandler.removeCallbacks(this);
					if(!NetworkStater.getInstance(mContext).isEqualToAP(addressPointName) || !NetworkStater.getInstance(mContext).isWifiConnected()){
						Toast.makeText(mContext, mContext.getString(R.string.ap_message3), Toast.LENGTH_SHORT).show();						
						ContentListRequest request = new ContentListRequest(null,null,null);
						request.errorCode = "400";
						clListener.onDeviceControlFinish(null,request);
					}
				}
			}
		};
		wifiCheckHandler.postDelayed(r,1000);
	}

}
