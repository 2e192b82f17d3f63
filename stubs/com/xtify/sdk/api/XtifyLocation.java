// Stand-in for the push SDK's location helper (no registry serves the SDK): one fix from the
// LocationManager, and the SDK's setting for repeated location updates.
package com.xtify.sdk.api;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xtify.sdk.SdkData;

public class XtifyLocation {
	public static final String KEY_REPETITIVE_UPDATES = "repetitiveLocUpdate";

	public interface LocationUpdateListener {
		void onUpdateComplete(boolean success, Location location);
	}

	private final Context context;

	public XtifyLocation(Context context) {
		this.context = context;
	}

	public static void enableRepetitiveLocUpdate(Context context) {
		SdkData.prefs(context).edit().putBoolean(KEY_REPETITIVE_UPDATES, true).commit();
	}

	public static void disableRepetitiveLocUpdate(Context context) {
		SdkData.prefs(context).edit().putBoolean(KEY_REPETITIVE_UPDATES, false).commit();
	}

	/** The next fix, or (false, null) when none comes within the timeout. */
	public void updateLocation(long timeoutMs, final LocationUpdateListener listener) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final Handler handler = new Handler(Looper.getMainLooper());
		final LocationListener fix = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				manager.removeUpdates(this);
				handler.removeCallbacksAndMessages(null);
				listener.onUpdateComplete(true, location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fix, Looper.getMainLooper());
		} catch (RuntimeException e) {
			listener.onUpdateComplete(false, null);
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				manager.removeUpdates(fix);
				listener.onUpdateComplete(false, null);
			}
		}, timeoutMs);
	}
}
