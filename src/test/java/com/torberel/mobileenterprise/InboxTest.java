/*
 * Drives the plugin's inbox actions against the test push server. postMessage puts a message on
 * the server only. getRichNotifications with true merges the server's messages into the local
 * inbox, and with false reads the local inbox alone. The tests also cover single lookups, the
 * unread flag, removal and clearing. They check that a rich push fills the inbox and posts a
 * notification whose intent reopens the app, and how a data push arrives.
 */
package com.torberel.mobileenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class InboxTest extends ServerTest {
	/**
	 * Carries no mid: the server assigns one on each post, so posting SALE twice gives two
	 * distinct messages.
	 */
	private static final String SALE = "{\"subject\":\"Sale\",\"content\":\"Half price\",\"actionType\":\"WEB\","
			+ "\"actionData\":\"http://shop.example\",\"actionLabel\":\"Open\"}";

	private static JSONArray inbox(MobileEnterprise activity, boolean includeNonPending) throws Exception {
		// The argument text is "[true]" or "[false]", and the result message is parsed as a JSON
		// array.
		return new JSONArray(PushApp.exec(activity, "getRichNotifications", "[" + includeNonPending + "]").getMessage());
	}

	private static List<Notification> shown(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void listMergesServerMessagesIntoTheLocalInbox() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		String first = postMessage(SALE);
		// The message is only on the server so far, so the local read finds nothing.
		assertEquals(0, inbox(activity, false).length());
		JSONArray merged = inbox(activity, true);
		assertEquals(1, merged.length());
		JSONObject message = merged.getJSONObject(0);
		assertEquals(first, message.getString("messageId"));
		assertEquals("Half price", message.getString("message"));
		// The stored code WEB is expected in lower case as action.type.
		assertEquals("web", message.getJSONObject("action").getString("type"));
		assertTrue(message.getBoolean("unread"));
		String second = postMessage("{\"subject\":\"Later\",\"actionType\":\"PHN\"}");
		// After the first merge the inbox holds one message; the second reaches it only at the
		// next merge.
		assertEquals(1, inbox(activity, false).length());
		merged = inbox(activity, true);
		// Newest first, so the later post is at index 0.
		assertEquals(second, merged.getJSONObject(0).getString("messageId"));
		assertEquals(first, merged.getJSONObject(1).getString("messageId"));
	}

	@Test
	public void oneMessageComesFromTheInboxThenTheServer() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		String local = postMessage(SALE);
		// Merges only the first message; serverOnly, posted after, stays on the server.
		inbox(activity, true);
		String serverOnly = postMessage("{\"subject\":\"New\"}");
		assertEquals("Sale", new JSONObject(PushApp.exec(activity, "getRichNotification", "[\"" + local + "\"]").getMessage()).getString("subject"));
		assertEquals("New", new JSONObject(PushApp.exec(activity, "getRichNotification", "[\"" + serverOnly + "\"]").getMessage()).getString("subject"));
		// For a mid neither side knows, the result is the plain string OK rather than a JSON
		// object.
		assertEquals("no message: a bare OK", "OK", PushApp.exec(activity, "getRichNotification", "[\"m404\"]").getStrMessage());
	}

	@Test
	public void readFlagRemovalAndClearingChangeTheInbox() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		String read = postMessage(SALE);
		String kept = postMessage(SALE);
		inbox(activity, true);
		// The arguments are the mid and the new unread value, in that order.
		PushApp.exec(activity, "setRichNotificationUnreadFlag", "[\"" + read + "\",false]");
		JSONArray refreshed = inbox(activity, true);
		// read was posted first, so it sits at index 1 in the newest-first list.
		assertEquals(read, refreshed.getJSONObject(1).getString("messageId"));
		// The merge inserts the server copy with unread true, but insertNotif skips the existing
		// mid, so the local 0 stays.
		assertFalse("the read flag survives a server refresh", refreshed.getJSONObject(1).getBoolean("unread"));
		assertTrue(refreshed.getJSONObject(0).getBoolean("unread"));
		PushApp.exec(activity, "removeRichNotification", "[\"" + read + "\"]");
		JSONArray left = inbox(activity, false);
		assertEquals(1, left.length());
		assertEquals(kept, left.getJSONObject(0).getString("messageId"));
		PushApp.exec(activity, "clearInbox", "[]");
		assertEquals(0, inbox(activity, false).length());
	}

	@Test
	public void richPushFillsTheInboxAndItsNotificationOpensTheApp() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		PushApp.exec(activity, "setIcon", "[\"icon\"]");
		String mid = postMessage(SALE);
		// A RICH_NOTIF push carries the mid in NOTIF_ACTION_DATA. PushApp.push waits until the
		// latest wake lock is released, which processNotifExtras does only after loading the
		// message and showing the notification.
		PushApp.push(activity, new JSONObject().put("com.xtify.sdk.NOTIF_ACTION_TYPE", "com.xtify.sdk.RICH_NOTIF")
				.put("com.xtify.sdk.NOTIF_ACTION_DATA", mid).put("com.xtify.sdk.NOTIFICATION_TITLE", "Sale")
				.put("com.xtify.sdk.NOTIFICATION_CONTENT", "Half price"));
		assertEquals(mid, inbox(activity, false).getJSONObject(0).getString("messageId"));
		assertEquals(1, shown(activity).size());
		Notification notification = shown(activity).get(0);
		assertEquals(activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName()),
				notification.getSmallIcon().getResId());
		// The intent that touching the notification would start, carrying the push extras.
		Intent touched = shadowOf(notification.contentIntent).getSavedIntent();

		MobileEnterprise opened = PushApp.launch(touched).get();
		JSONObject incoming = new JSONObject(PushApp.exec(opened, "getIncomingNotification", "[]").getMessage());
		assertEquals("Sale", incoming.getString("subject"));
		assertEquals("Half price", incoming.getString("message"));
		assertEquals(mid, incoming.getJSONObject("action").getString("data"));
		assertEquals("rich", incoming.getJSONObject("action").getString("type"));
		// A second read gives {}, so the incoming notification is handed out only once.
		assertEquals("{}", PushApp.exec(opened, "getIncomingNotification", "[]").getMessage());

		// Launched from the same intent but paused, the activity is expected to report no incoming
		// notification.
		ActivityController<MobileEnterprise> paused = PushApp.launch(touched).pause();
		assertEquals("{}", PushApp.exec(paused.get(), "getIncomingNotification", "[]").getMessage());
	}

	@Test
	public void dataPushShowsItsPayload() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		PushApp.push(activity, new JSONObject().put("data.order", "42").put("com.xtify.sdk.NOTIFICATION_TITLE", "Shipped"));
		Intent touched = shadowOf(shown(activity).get(0).contentIntent).getSavedIntent();
		MobileEnterprise opened = PushApp.launch(touched).get();
		JSONObject incoming = new JSONObject(PushApp.exec(opened, "getIncomingNotification", "[]").getMessage());
		assertEquals("Shipped", incoming.getString("subject"));
		assertEquals("default", incoming.getJSONObject("action").getString("type"));
		// The data. key arrives as "order" inside a JSON string in action.data.
		assertEquals("42", new JSONObject(incoming.getJSONObject("action").getString("data")).getString("order"));
	}
}
