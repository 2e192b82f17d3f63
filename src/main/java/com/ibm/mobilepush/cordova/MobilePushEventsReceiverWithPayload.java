/*
 * Extends the events receiver to show messages that have no notification action type as plain
 * notifications. processNotifExtras marks the extras with the show-notification action and packs
 * every "data."-prefixed extra into a JSON object stored as the action data. It then posts the
 * notification through the SDK's utility while holding a partial wake lock. Messages that do carry
 * an action type go to the parent onMessage, and the target activity class is cached here
 * separately from the parent's copy.
 */
package com.ibm.mobilepush.cordova;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.xtify.sdk.NotificationsUtility;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePushEventsReceiverWithPayload extends MobilePushEventsReceiver {

    private static final String NAME = "com.xtify.sdk.rn.RN_WL";
	private static final String TAG = MobilePushEventsReceiverWithPayload.class.getName();

    /**
     * Compared against lowercased extras keys, so "DATA.x" and "data.x" both qualify.
     */
    private static String PAYLOAD_PREFIX="data.";

    /**
     * One reference-counted wake lock is shared by every call in the process; the synchronized
     * getter makes sure it is created only once.
     */
    private static volatile PowerManager.WakeLock lockStatic = null;

	private static final Object SYNC = new Object();

	/**
	 * This field hides the parent's private field, so the two classes resolve and cache the
	 * activity class separately.
	 */
	private static Class activityClass = null;

	private static Class getActivityClassInstance() {
		return activityClass;
	}

	private static void initActivityClass(Context context) {
		if (getActivityClassInstance() == null) {
			synchronized (SYNC) {
				if (getActivityClassInstance() == null) {
					try {
						// Looks up MobilePushEventsReceiver's manifest entry, not this class's, so
						// the meta-data must be declared on that entry; if the entry is missing,
						// the error is logged and the class stays null.
						final ActivityInfo activityInfo = context.getPackageManager().getReceiverInfo(new ComponentName(context, MobilePushEventsReceiver.class), PackageManager.GET_META_DATA);
						final String activityClassName = activityInfo.metaData.getString("activityClass");
						final String activityClassPackageName = activityInfo.metaData.getString("appPackage");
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
        // A message without an action type is treated as a payload-only push; anything else, rich
        // notifications included, takes the parent path.
        if( msgExtras.getString("com.xtify.sdk.NOTIF_ACTION_TYPE") == null){
            processNotifExtras(context, msgExtras, MobilePushEventsReceiverWithPayload.activityClass);
        } else {
            super.onMessage(context, msgExtras);

        }
    }
    
    /**
     * For extras {data.orderId: "42", title: "Hi"} the result is {"orderId":"42"}. Only the prefix
     * length is cut off the original key, so the rest keeps its case. If "data.a" and "DATA.a"
     * both exist, both map to "a" and the key iterated later wins.
     */
    private static JSONObject collectPayload(Bundle msgExtras) throws JSONException {
        JSONObject res = new JSONObject();
        Set<String> keys = msgExtras.keySet();
        for( String key : keys ) {
            if (key.toLowerCase().startsWith(PAYLOAD_PREFIX)) {
                String payloadKey = key.substring(PAYLOAD_PREFIX.length());
                String payloadValue = msgExtras.getString(key);
                res.put(payloadKey, payloadValue);
            }
        }
        return res;
    }

    /**
     * Synchronized on the class, so the lock is created once even when several broadcasts arrive
     * together.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if( lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
            // Reference counting means every acquire needs its own release; overlapping calls keep
            // the device awake until the last release.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    /**
     * Marks the extras as a plain notification carrying the collected
     * "data." payload and shows it.
     *
     * @param context
     *            The context.
     * @param extras
     *            The extras bundle of the received message.
     * @param cls
     *            The activity to open when the notification tray is touched
     */
    public static void processNotifExtras(Context context, Bundle extras, Class cls) {
        // The application context is used so that the cached lock is not tied to a short-lived
        // receiver context.
        final PowerManager.WakeLock lock = getLock(context.getApplicationContext());
        lock.acquire();
        try {

            // This overwrites the action type in the caller's bundle, so the SDK shows the message
            // as a plain notification and the activity later finds a non-null action type.
            extras.putString("com.xtify.sdk.NOTIF_ACTION_TYPE", "com.xtify.sdk.SHOW_NOTIF");
            JSONObject payload = collectPayload(extras);
            extras.putString("com.xtify.sdk.NOTIF_ACTION_DATA", payload.toString());
            // SINGLE_TOP reuses the activity already on top, so a tap is delivered through
            // onNewIntent instead of creating a new instance.
            int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
            // Post In-App or Notification Tray notification
            NotificationsUtility.showNotification(context, extras, flags, cls);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            //Release the wake lock acquired above.
            lock.release();
        }

    }

	@Override
	 protected void onC2dmError(Context context, String errorId) {
		super.onC2dmError(context, errorId);
	}
    
}
