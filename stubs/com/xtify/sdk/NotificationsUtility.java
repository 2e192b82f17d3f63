// Stand-in for the push SDK's notification helper (no registry serves the SDK).
package com.xtify.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.xtify.sdk.api.NotificationsPreference;
import com.xtify.sdk.util.HttpHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationsUtility implements Constants.XtifyNotificationsExtra {
	private static final String CHANNEL = "xtify";
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	/** The server's list of this XID's rich notifications; it already holds a query string. */
	public static String getUserRNUrl(Context context) {
		return HttpHelper.BASE_URL + "/2.0/rn/" + SdkData.getXid(context) + "?appKey=" + SdkData.getAppKey(context);
	}

	/** Shows the extras' title and content; touching it starts the activity with the extras and flags. */
	public static void showNotification(Context context, Bundle extras, int flags, Class activity) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = SdkData.prefs(context).getInt(NotificationsPreference.KEY_ICON, 0);
		int id = NEXT_ID.getAndIncrement();
		Intent intent = new Intent(context, activity).putExtras(extras).addFlags(flags);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
				.setContentTitle(extras.getString(NOTIFICATION_TITLE))
				.setContentText(extras.getString(NOTIFICATION_CONTENT))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
		manager.notify(id, builder.build());
	}
}
