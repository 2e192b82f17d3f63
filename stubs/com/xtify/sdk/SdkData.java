// Stand-in for the push SDK's stored data (no registry serves the SDK): the XID and app key.
package com.xtify.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkData {
	static final String KEY_XID = "xid";
	static final String KEY_APP_KEY = "appKey";

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constants.SDK_PREFS, Context.MODE_PRIVATE);
	}

	public static String getXid(Context context) {
		return prefs(context).getString(KEY_XID, null);
	}

	public static String getAppKey(Context context) {
		return prefs(context).getString(KEY_APP_KEY, null);
	}

	public static void store(Context context, String appKey, String xid) {
		prefs(context).edit().putString(KEY_APP_KEY, appKey).putString(KEY_XID, xid).commit();
	}
}
