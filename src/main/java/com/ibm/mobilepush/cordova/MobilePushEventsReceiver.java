/*
 * Receives push SDK broadcasts. onMessage logs each notification and passes only rich
 * notifications to RichNotificationManger, together with the activity class named in this
 * receiver's manifest meta-data. That class is resolved once per process and cached in a static
 * field behind a double-checked lock. Registration errors are saved in private shared preferences,
 * and onRegistered does nothing.
 */
package com.ibm.mobilepush.cordova;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ibm.mobilepush.cordova.rn.RichNotificationManger;
import com.xtify.sdk.api.XtifyBroadcastReceiver;

public class MobilePushEventsReceiver extends XtifyBroadcastReceiver implements MobilePushConsts {

	private static final String TAG = MobilePushEventsReceiver.class.getName();
	private static final Object SYNC = new Object();
	
	/**
	 * Stays null if the meta-data is missing or the class cannot be loaded, and the lookup is
	 * tried again on the next message.
	 */
	private static Class activityClass = null;

	private static Class getActivityClassInstance() {
		return activityClass;
	}
	
	private static void initActivityClass(Context context) {
		if (getActivityClassInstance() == null) {
			// The second null check inside the lock stops two messages that arrive together from
			// both loading the class.
			synchronized (SYNC) {
				if (getActivityClassInstance() == null) {
					try {
						// Reads the meta-data on this receiver's manifest entry; for example,
						// appPackage "com.example" and activityClass "Main" are joined into
						// com.example.Main.
						final ActivityInfo activityInfo = context.getPackageManager().getReceiverInfo(new ComponentName(context, MobilePushEventsReceiver.class), PackageManager.GET_META_DATA);
						final String activityClassName = activityInfo.metaData.getString("activityClass");
						final String activityClassPackageName = activityInfo.metaData.getString("appPackage");
						Log.d(TAG, "Activity class init: package = " + activityClassPackageName + ", class = " + activityClassName);
						if (activityClassName != null && activityClassPackageName != null) {
							activityClass = Class.forName(activityClassPackageName + "." + activityClassName);
						} else {
							Log.e(TAG, "No activity class found");
						}
					} catch (PackageManager.NameNotFoundException e1) {
						Log.e(TAG, "Failed to find activity class", e1);
					} catch (ClassNotFoundException e) {
						Log.e(TAG, "Failed to initiate activity class", e);
					}
				}
			}
		}
	}
	
	@Override
	protected void onMessage(Context context, Bundle msgExtras) {
		initActivityClass(context);
		Log.d(TAG, "-- Notification recived");
		Log.d(TAG, "Notification Title: " + msgExtras.getString("com.xtify.sdk.NOTIFICATION_TITLE"));
		Log.d(TAG, "Notification Content: " + msgExtras.getString("com.xtify.sdk.NOTIFICATION_CONTENT"));
		String notificationType = msgExtras.getString("com.xtify.sdk.NOTIF_ACTION_TYPE");
		// Putting the constant first makes a missing action type simply fail the test; every other
		// type is only logged.
		if ("com.xtify.sdk.RICH_NOTIF".equals(notificationType) ) {
			RichNotificationManger.processNotifExtras(context, msgExtras, activityClass);
		}
	}

	@Override
	 protected void onRegistered(Context context) {
		
	} 

	@Override
	 protected void onC2dmError(Context context, String errorId) {
		SharedPreferences prefs = context.getSharedPreferences("IBM_MOBILE_PUSH_PLUGIN_DATA", Context.MODE_PRIVATE);
		// commit writes synchronously, and each error overwrites the previous one, so only the
		// latest id is kept.
		prefs.edit().putString("c2dmErrorId", errorId).commit();
	}

}
