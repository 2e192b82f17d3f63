/*
 * Keeps process-wide static state for the host activity's push lifecycle. onCreate records whether
 * the activity is being recreated from saved state and stores the extras of a launch intent that
 * carries a notification action type. It also starts the push SDK from a bundled properties asset
 * when no registration key exists yet. onNewIntent replaces the stored extras, onPause clears
 * them, and onSaveInstanceState writes the flag that the next onCreate reads, so the activity's
 * lifecycle hooks must forward to these methods.
 */
package com.ibm.mobilepush.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xtify.sdk.api.XtifySDK;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class MobilePushCordovaPluginUtils implements MobilePushConsts {

	/**
	 * When this key is present in the saved state with the value true, the next onCreate counts as
	 * a restart.
	 */
	private static final String KEY_IS_ACTIVITY_RESTARTED = "isActivityRestarted";

	/**
	 * Static, so one bundle is shared by every activity and thread; only extras that contain a
	 * notification action type are ever stored.
	 */
	protected static Bundle lastIntentBundle = null;
	protected static boolean activityRestarted = false;

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		Log.d("MobilePushCordovaPlugin", "onCreate called");
		// On a fresh launch savedInstanceState is null and the flag is false; after a rotation,
		// onSaveInstanceState has stored true, so the flag becomes true.
		activityRestarted = savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_ACTIVITY_RESTARTED);

		if (activity.getIntent() != null && activity.getIntent().getExtras() != null
				&& activity.getIntent().getExtras().getString("com.xtify.sdk.NOTIF_ACTION_TYPE") != null) {
			Log.d("MobilePushCordovaPlugin", "onCreate - found mobile push bundle: " + activity.getIntent().getExtras());
			lastIntentBundle = activity.getIntent().getExtras();
		}
		Log.d("MobilePushCordovaPlugin", "onCreate activity restarted? " + activityRestarted);
		// A null registration key means the SDK has not been started on this install, so it is
		// started now; otherwise this step is skipped.
		if (XtifySDK.getXidKey(activity.getApplicationContext()) == null) {
			Log.d("MobilePushCordovaPlugin", "onCreate - registering sdk");
			registerSDK(activity);
		} else {
			Log.d("MobilePushCordovaPlugin", "onCreate - sdk already registered");
		}
	}

	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		Log.d("MobilePushCordovaPlugin", "onSaveInstanceState called");
		outState.putBoolean(KEY_IS_ACTIVITY_RESTARTED, true);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Log.d("MobilePushCordovaPlugin", "onSaveInstanceState called");
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().getString("com.xtify.sdk.NOTIF_ACTION_TYPE") != null) {
			Log.d("MobilePushCordovaPlugin", "onSaveInstanceState - found mobile push bundle: " + intent.getExtras());
			lastIntentBundle = intent.getExtras();
		}
	}

	/**
	 * Because of this clear, the bundle can only be read between the onCreate or onNewIntent that
	 * delivered it and the next pause.
	 */
	public static void onPause(Activity activity) {
		clearLastIntentBundle();
	}

	/**
	 * Returns the flag set by the most recent onCreate, whichever activity is passed in.
	 */
	public static boolean isActivityRestarted(Activity activity) {
		return activityRestarted;
	}

	public static Bundle getLastIntentBundle() {
		return lastIntentBundle;
	}
	
	public static void clearLastIntentBundle() {
		lastIntentBundle = null;
	}

	private static void registerSDK(Activity activity) {
		HashMap<String, String> properties = readPropertiesFile(activity.getApplicationContext());
		if (properties != null) {
			Log.d("MobilePushCordovaPlugin", "registerSDK - registering sdk: appkey = " +
					properties.get("appkey") + ", senderId = " + properties.get("senderId"));
			XtifySDK.start(activity.getApplicationContext(), properties.get("appkey")
					, properties.get("senderId"));
		} else {
			Log.e("MobilePushCordovaPlugin", "registerSDK - no properties file was found");
		}
	}

	/**
	 * On success, returns a map with exactly the keys appkey and senderId, each null if the file
	 * lacks it. Any exception while opening or parsing the asset yields null, which registerSDK
	 * logs instead of starting the SDK.
	 */
	private static HashMap<String, String> readPropertiesFile(Context context) {
		HashMap<String, String> map = null;
		InputStream is;
		try {
			is = context.getResources().getAssets().open("xtify.properties");
			Properties prop = new Properties();
			prop.load(is);
			map = new HashMap<String, String>();
			map.put("appkey", prop.getProperty("appkey"));
			map.put("senderId", prop.getProperty("senderId"));
			is.close();
		} catch (Exception e) {
			Log.e("MobilePushCordovaPlugin", "Error while reading xtify.properties file.", e);
			map = null;
		}
		return map;
	}


}
