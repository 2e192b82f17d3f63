package com.ibm.mobilepush.cordova.rn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.ibm.mobilepush.cordova.MobilePushAPI;
import com.xtify.sdk.NotificationsUtility;

public class RichNotificationManger {

	private static final String NAME = "com.xtify.sdk.rn.RN";
	private static final String TAG = RichNotificationManger.class.getName();

	/**
	 * A rich push carries the message id as its action data. The message is fetched from the
	 * server into the inbox off the main thread, under a wake lock, and then the notification is
	 * shown; touching it opens cls with the push extras.
	 */
	public static void processNotifExtras(Context context, final Bundle extras, final Class cls) {
		// The thread outlives this call, so it holds the application context rather than the
		// caller's.
		final Context appContext = context.getApplicationContext();
		PowerManager mgr = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock lock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
		// Keeps the CPU running while the fetch runs after the caller returns. The finally block
		// below is the only release.
		lock.acquire();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Loads the message before showing the notification, so the inbox already
					// holds it when the notification is touched. If the load throws, no
					// notification is shown.
					MobilePushAPI.loadNonPendingNotification(appContext, extras.getString("com.xtify.sdk.NOTIF_ACTION_DATA"));
					NotificationsUtility.showNotification(appContext, extras, Intent.FLAG_ACTIVITY_SINGLE_TOP, cls);
				} catch (Exception e) {
					Log.e(TAG, "Failed to load the rich notification", e);
				} finally {
					// PushApp.push treats this release as the sign that the push was handled.
					lock.release();
				}
			}
		}).start();
	}
}
