// Stand-in for the push SDK's entry point (no registry serves the SDK): registers the device and
// keeps its tags at the push server, one request at a time off the main thread.
package com.xtify.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xtify.sdk.Constants;
import com.xtify.sdk.SdkData;
import com.xtify.sdk.util.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XtifySDK implements Constants.Extra, Constants.Feedback {
	private static final ExecutorService SERVER_CALLS = Executors.newSingleThreadExecutor();

	public static String getXidKey(Context context) {
		return SdkData.getXid(context);
	}

	/** Registers with the server, stores the XID and tells the app, or tells it the error id. */
	public static void start(final Context context, final String appKey, final String senderId) {
		SERVER_CALLS.execute(new Runnable() {
			@Override
			public void run() {
				Intent event = new Intent(Constants.ACTION_XTIFY_EVENT).setPackage(context.getPackageName());
				try {
					HttpHelper.Response res = HttpHelper.post(HttpHelper.BASE_URL + "/2.0/users/register?appKey="
							+ encode(appKey) + "&senderId=" + encode(senderId));
					if (res.getHttpResponseCode() == 200) {
						SdkData.store(context, appKey, res.getResponseMessage().trim());
						event.putExtra(EVENT, EVENT_REGISTERED);
					} else {
						event.putExtra(EVENT, EVENT_ERROR).putExtra(ERROR_ID, AUTHENTICATION_FAILED);
					}
				} catch (Exception e) {
					Log.e("XtifySDK", "registration failed", e);
					event.putExtra(EVENT, EVENT_ERROR).putExtra(ERROR_ID, SERVICE_NOT_AVAILABLE);
				}
				context.sendBroadcast(event);
			}
		});
	}

	public static void addTag(Context context, String tag) {
		changeTag(context, "add", tag);
	}

	public static void unTag(Context context, String tag) {
		changeTag(context, "remove", tag);
	}

	private static void changeTag(final Context context, final String change, final String tag) {
		final String url = HttpHelper.BASE_URL + "/2.0/tags/" + getXidKey(context) + "/" + change + "?appKey="
				+ encode(SdkData.getAppKey(context)) + "&tag=" + encode(tag);
		SERVER_CALLS.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpHelper.post(url);
				} catch (Exception e) {
					Log.e("XtifySDK", "tag " + change + " failed: " + tag, e);
				}
			}
		});
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
