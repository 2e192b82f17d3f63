// Stand-in for the push SDK's notification settings (no registry serves the SDK).
package com.xtify.sdk.api;

import android.content.Context;

import com.xtify.sdk.SdkData;

public class NotificationsPreference {
	public static final String KEY_ICON = "notificationIcon";

	/** The drawable that later notifications show; 0 keeps the app's icon. */
	public static void setIcon(Context context, int iconId) {
		SdkData.prefs(context).edit().putInt(KEY_ICON, iconId).commit();
	}
}
