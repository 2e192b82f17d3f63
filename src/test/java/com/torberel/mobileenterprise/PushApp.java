package com.torberel.mobileenterprise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.xtify.sdk.Constants;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The host's part: starts the app under Robolectric, runs its actions and delivers its pushes. */
public class PushApp {

	/** Opens the activity and waits for the registration that its start sends to the server. */
	public static ActivityController<MobileEnterprise> launch(Intent intent) {
		ActivityController<MobileEnterprise> controller = Robolectric.buildActivity(MobileEnterprise.class, intent).setup();
		Context context = controller.get().getApplicationContext();
		// Ends on either outcome: a stored error id or a stored xid. A failed registration
		// therefore returns too.
		await(() -> context.getSharedPreferences("IBM_MOBILE_PUSH_PLUGIN_DATA", 0).contains("c2dmErrorId")
				|| context.getSharedPreferences(Constants.SDK_PREFS, 0).contains("xid"));
		return controller;
	}

	/** Sends the action through the plugin that Cordova loaded from config.xml, as cordova.exec does. */
	public static PluginResult exec(MobileEnterprise activity, String action, String args) throws Exception {
		CordovaWebView view = (CordovaWebView) activity.findViewById(100);
		AtomicReference<PluginResult> result = new AtomicReference<PluginResult>();
		view.pluginManager.getPlugin("MobilePush").execute(action, new JSONArray(args), new CallbackContext("1", view) {
			@Override
			public void sendPluginResult(PluginResult pluginResult) {
				// Only the first result is kept; later ones sent on the same callback are ignored.
				result.compareAndSet(null, pluginResult);
			}
		});
		// The result may be sent from another thread after work posted to the main looper, hence
		// polling rather than reading it at once.
		await(() -> result.get() != null);
		return result.get();
	}

	/** Delivers a push with these extras to the app's push receiver and waits until it is handled. */
	public static void push(Context context, JSONObject extras) throws Exception {
		Bundle bundle = new Bundle();
		for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
			String key = keys.next();
			// Every extra is delivered as a String, whatever its JSON type.
			bundle.putString(key, extras.getString(key));
		}
		// setPackage limits the broadcast to this app's receivers.
		context.sendBroadcast(new Intent(Constants.ACTION_XTIFY_EVENT).setPackage(context.getPackageName()).putExtras(bundle));
		await(() -> {
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			// Relies on the handler taking a wake lock. If this push takes none, an earlier
			// released lock ends the wait at once; with no lock at all, the wait runs to its
			// limit.
			return lock != null && !lock.isHeld();
		});
	}

	/**
	 * Never fails on timeout. After 400 tries of 25 ms, about 10 s, it returns and the caller's
	 * asserts decide.
	 */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			// Runs main-looper work before each check, or work posted there would never happen.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
