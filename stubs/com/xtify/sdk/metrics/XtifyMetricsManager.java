// Stand-in for the push SDK's metrics manager (no registry serves the SDK): queues each metric as
// a line "ACTION value" in the SDK's preferences, where a sender would pick them up.
package com.xtify.sdk.metrics;

import android.content.Context;
import android.content.SharedPreferences;

import com.xtify.sdk.SdkData;

public class XtifyMetricsManager {
	public static final String KEY_QUEUE = "metricsQueue";

	public static synchronized void addMetric(Context context, MetricAction action, String value) {
		SharedPreferences prefs = SdkData.prefs(context);
		prefs.edit().putString(KEY_QUEUE, prefs.getString(KEY_QUEUE, "") + action + " " + value + "\n").commit();
	}
}
