/*
 * Serves as the native side of a hybrid push plugin: execute maps an action name and a JSON
 * argument array to one static handler and wraps the outcome in a MobilePushPluginResult. Handlers
 * call the push SDK for registration state, tags, icons, location updates and metrics, and call
 * NotificationDBA for the rich-notification inbox. Before that inbox is read,
 * loadNotificationsInbox and loadNonPendingNotification can fill it from server responses over
 * HTTP. Inbox records and the last launching intent bundle become JSON objects with property names
 * from MobilePushConsts, and handler failures surface as MobilePushAPIException, which execute
 * reports as an ERROR status.
 */
package com.ibm.mobilepush.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ibm.mobilepush.cordova.MobilePushPluginResult.Status;
import com.ibm.mobilepush.cordova.rn.NotificationDBA;
import com.ibm.mobilepush.cordova.rn.RNUtils;
import com.ibm.mobilepush.cordova.rn.RichNotification;
import com.xtify.sdk.NotificationsUtility;
import com.xtify.sdk.SdkData;
import com.xtify.sdk.api.NotificationsPreference;
import com.xtify.sdk.api.XtifyLocation;
import com.xtify.sdk.api.XtifySDK;
import com.xtify.sdk.metrics.MetricAction;
import com.xtify.sdk.metrics.XtifyMetricsManager;
import com.xtify.sdk.util.HttpHelper;
import com.xtify.sdk.util.ISO8601;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePushAPI implements MobilePushConsts{
	
	/**
	 * Whitelist for addMetric: only these five metric type strings are accepted, each mapped to
	 * the MetricAction passed to XtifyMetricsManager; any other string makes addMetric throw.
	 */
	private static final Map<String, MetricAction> SUPPORTED_METRIC_TYPE_TO_METRIC_ACTION = new HashMap<String, MetricAction>(); 
	static{
		SUPPORTED_METRIC_TYPE_TO_METRIC_ACTION.put("NRDI", MetricAction.NOTIF_DISP);
		SUPPORTED_METRIC_TYPE_TO_METRIC_ACTION.put("NRA", MetricAction.NOTIF_RICH_ACTION);
		SUPPORTED_METRIC_TYPE_TO_METRIC_ACTION.put("NRS", MetricAction.NOTIF_RICH_SHARED);
		SUPPORTED_METRIC_TYPE_TO_METRIC_ACTION.put("NRDE", MetricAction.RN_DELETED);
		SUPPORTED_METRIC_TYPE_TO_METRIC_ACTION.put("NRIC", MetricAction.RN_INBOX_CLICKED);
	}
	
	/**
	 * Translates the SDK action type found in a launching notification bundle into the action type
	 * reported to the hybrid layer; bundleToNotification omits the type when the bundle value has
	 * no entry here.
	 */
	private static final Map<String, String> ACTION_TYPE_TO_HYBRID_ACTION_TYPE = new  HashMap<String, String>();
	static
	{
		ACTION_TYPE_TO_HYBRID_ACTION_TYPE.put(MP_ACTION_TYPE_SHOW_NOTIF, HYBRID_ACTION_TYPE_OPEN_APP);
		ACTION_TYPE_TO_HYBRID_ACTION_TYPE.put(MP_ACTION_TYPE_CUSTOM, HYBRID_ACTION_TYPE_CUSTOM);
		ACTION_TYPE_TO_HYBRID_ACTION_TYPE.put(MP_ACTION_TYPE_RICH_NOTIF, HYBRID_ACTION_TYPE_RICH);
	}
	
	/**
	 * Translates the action type codes stored with inbox messages into hybrid type names; lookup
	 * is exact and case-sensitive, so "WEB" yields "web" while "web" finds nothing.
	 */
	private static final Map<String, String> MOBILE_PUSH_RN_TYPE_TO_HYBRID_RN_TYPE = new HashMap<String, String>();
	static
	{
		MOBILE_PUSH_RN_TYPE_TO_HYBRID_RN_TYPE.put(MP_RICH_NOTIFICATION_TYPE_WEB, HYBRID_RICH_NOTIFICATION_TYPE_WEB);
		MOBILE_PUSH_RN_TYPE_TO_HYBRID_RN_TYPE.put(MP_RICH_NOTIFICATION_TYPE_CUSTOM, HYBRID_RICH_NOTIFICATION_TYPE_CUSTOM);
		MOBILE_PUSH_RN_TYPE_TO_HYBRID_RN_TYPE.put(MP_RICH_NOTIFICATION_TYPE_DIAL, HYBRID_RICH_NOTIFICATION_TYPE_DIAL);
		MOBILE_PUSH_RN_TYPE_TO_HYBRID_RN_TYPE.put(MP_RICH_NOTIFICATION_TYPE_NONE, HYBRID_RICH_NOTIFICATION_TYPE_NONE);
	}
		
	/**
	 * Never returns null: a null or unmapped code becomes the empty string, so notificationToJSON
	 * always writes a type property; for example "PHN" gives "dial" and "XYZ" gives "".
	 */
	private static final String getHybridRnType(String mpRnType){
		if (mpRnType == null)
			return "";
		String res = MOBILE_PUSH_RN_TYPE_TO_HYBRID_RN_TYPE.get(mpRnType);
		return res != null ? res : ""; 
	}
	
	/**
	 * Holds the actions whose handlers here can block on HTTP: getRichNotification may call
	 * loadNonPendingNotification, and getRichNotifications may call loadNotificationsInbox with
	 * network loading.
	 */
	private static final Set<String> THREADED_ACTIONS = new HashSet<String>();
	
	static
	{
		THREADED_ACTIONS.add(ACTION_GET_NOTIF_INBOX);
		THREADED_ACTIONS.add(ACTION_GET_NOTIFS_INBOX);
	}
	
	/**
	 * Any name not in THREADED_ACTIONS, including an unknown one, gives false.
	 */
	public static boolean isThreadedAction(String action){
		return THREADED_ACTIONS.contains(action);
	}

	
	/**
	 * Dispatches on exact, case-sensitive equality, so action must be non-null, and each branch
	 * reads its own argument positions; for example setRichNotificationUnreadFlag takes a mid at
	 * index 0 and a boolean at index 1. Calls that only change state answer NO_RESULT, and queries
	 * answer OK with a value that may be null. A missing or mistyped argument becomes
	 * JSON_EXCEPTION, a handler failure becomes ERROR with the exception message, and an unmatched
	 * name becomes INVALID_ACTION.
	 */
	public static MobilePushPluginResult execute(Activity activity, String action, JSONArray argsArray){
		Log.d(TAG, "MPA - execute was called with action: " + action);
				
		MobilePushPluginResult result;			
		
		try
		{ 
		if (action.equals(ACTION_GET_XID)){
			result = new MobilePushPluginResult(Status.OK, getXid(activity), null);
		}
		else if (action.equals(ACTION_IS_REGISTERED)){
			result = new MobilePushPluginResult(Status.OK, isRegistered(activity), null);
		}
		else if (action.equals(ACTION_SET_NOTIF_ICON)){
			setIcon(activity, argsArray.getString(0));
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else if (action.equals(ACTION_GET_NOTIFS_INBOX)){
			result = new MobilePushPluginResult(Status.OK, getRichNotifications(activity, argsArray.getBoolean(0)), null);
		}
		else if (action.equals(ACTION_GET_NOTIF_INBOX)){
			result = new MobilePushPluginResult(Status.OK, getRichNotification(activity, argsArray.getString(0)), null);
		}
		else if (action.equals(ACTION_DEL_INBOX_MSG)){
			removeRichNotification(activity, argsArray.getString(0));
			// removeRichNotification returns nothing, so true is reported whenever the delete
			// returns without throwing.
			result = new MobilePushPluginResult(Status.OK, true, null);
		}
		else if (action.equals(ACTION_MARK_INBOX_MSG_AS_READ)){
			setRichUnreadFlag(activity, argsArray.getString(0), argsArray.getBoolean(1));
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else if (action.equals(ACTION_CLEAR_INBOX)){
			clearInbox(activity);
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else if (action.equals(ACTION_SET_LOCATION_TRACKING_ENABLED)){
			setLocationUpdateEnabled(activity, argsArray.getBoolean(0));
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else if (action.equals(ACTION_GET_LAST_NOTIFICATION)){
			result = new MobilePushPluginResult(Status.OK, getIncomingNotification(activity), null);
		}
		else if (action.equals(ACTION_ADD_TAG)){
			addTag(activity, argsArray.getString(0));
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else if (action.equals(ACTION_UNTAG)){
			unTag(activity, argsArray.getString(0));
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else if (action.equals(ACTION_ADD_METRIC)){
			addMetric(activity, argsArray.getString(0), argsArray.getString(1));
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else if (action.equals(ACTION_SET_BADGE) || action.equals(ACTION_GET_BADGE)){
			// Badge actions are accepted and answered with NO_RESULT so they do not fall through
			// to INVALID_ACTION.
			Log.d(TAG, "MPAPI - ignoring " + action);
			result = new MobilePushPluginResult(Status.NO_RESULT, null, null);
		}
		else{
			Log.d(TAG, "MPAPI - invalid action " + action);
			result = new MobilePushPluginResult(Status.INVALID_ACTION, null, null);
		} 
	} catch(final MobilePushAPIException mpe){
		mpe.printStackTrace();
		result = new MobilePushPluginResult(Status.ERROR, null, mpe.getMessage());	
	} catch(JSONException e){
		e.printStackTrace();
		result = new MobilePushPluginResult(Status.JSON_EXCEPTION,  null, e.getMessage());
	}	
		
	return result;
	}
	
	public static void setIcon(Activity activity, String icon){
		Log.d(TAG, "MPAPI - setIcon was called with: "  + icon);

		// getIdentifier returns 0 when the app package has no drawable with that name, and that 0
		// is passed to the SDK unchanged.
		int iconId = activity.getApplicationContext().getResources().getIdentifier(icon, "drawable", activity.getApplicationContext().getPackageName());
		NotificationsPreference.setIcon(activity.getApplicationContext(), iconId);
	}
	
	public static String getXid(Activity activity){
		return XtifySDK.getXidKey(activity.getApplicationContext());
	}
	
	/**
	 * Registration is judged by the presence of an XID. The error id saved under KEY_C2DM_ERROR_ID
	 * is read only when no XID exists, so a leftover error never hides a completed registration;
	 * with neither present the result is false.
	 */
	public static boolean isRegistered(Activity activity) throws MobilePushAPIException{
		Log.d(TAG, "MPAPI - isRegistered was called.");
		
		boolean registered = false;
		
		SharedPreferences prefsPrivate = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String c2dmErrorID = prefsPrivate.getString(KEY_C2DM_ERROR_ID, null);
		if (XtifySDK.getXidKey(activity.getApplicationContext()) != null){
			registered = true;
		}
		else if (c2dmErrorID !=null){
			throw new MobilePushAPIException(c2dmErrorID);
		}
		return registered;
	}
	
	/**
	 * With includeNonPending true, the server list is inserted into the local store before all
	 * stored notifications are read; with false only the local store is read. Every exception from
	 * loading or conversion, checked or not, is wrapped in MobilePushAPIException.
	 */
	public static JSONArray getRichNotifications(Activity activity, boolean includeNonPending) throws MobilePushAPIException{
		Log.d(TAG, "MPAPI - getRichNotifications was called with: "  + includeNonPending);
		JSONArray array;
		
		try{
			NotificationDBA notificationEntity = loadNotificationsInbox(activity, includeNonPending);
			ArrayList<RichNotification> richNotifList = notificationEntity.getAllNotifs();
			array = notificationsToJSONArray(richNotifList);
		} catch (JSONException e) {
				throw new MobilePushAPIException(e);
		} catch (IOException e) {
				throw new MobilePushAPIException(e);
		} catch (ParseException e) {
			throw new MobilePushAPIException(e);
		} catch (Exception e) {
				throw new MobilePushAPIException(e);
		}
		return array;
	}
		
	/**
	 * Looks in the local store first, with no network access. Only on a miss is the message
	 * fetched by mid from the server, inserted locally and looked up again. The result is null
	 * when neither source has the mid, and execute passes that on as OK with a null value.
	 */
	public static JSONObject getRichNotification(Activity activity, String mid) throws MobilePushAPIException{
		Log.d(TAG, "MPAPI - getRichNotification was called with: "  +mid);
		JSONObject object;
		
		try{
			NotificationDBA notificationEntity = loadNotificationsInbox(activity, false);
			RichNotification notification = notificationEntity.getNotifByMid(mid);
			if (notification != null){
				object = notificationToJSON(notification);
			}
			else{
				notification = loadNonPendingNotification(activity, mid).getNotifByMid(mid);
				object = notification != null ? notificationToJSON(notification) : null;
			}
		} catch (JSONException e) {
			throw new MobilePushAPIException(e);
		} catch (IOException e) {
			throw new MobilePushAPIException(e);
		} catch (ParseException e) {
			throw new MobilePushAPIException(e);
		} catch (Exception e) {
			throw new MobilePushAPIException(e);
		}
		return object;
	}

	public static void removeRichNotification(Activity activity, String mid) throws MobilePushAPIException{
		Log.d(TAG, "MPAPI - removeRichNotification was called with: "  +mid);
		
		try{
			NotificationDBA notificationEntity = loadNotificationsInbox(activity, false);
			notificationEntity.deleteNotif(mid);
		} catch (JSONException e) {
			throw new MobilePushAPIException(e);
		} catch (IOException e) {
			throw new MobilePushAPIException(e);
		} catch (Exception e) {
			throw new MobilePushAPIException(e);
		}		
	}
	
	/**
	 * Returns the mid it was given; execute ignores this value and answers NO_RESULT.
	 */
	public static String setRichUnreadFlag(Activity activity, String mid, boolean isUnread) throws MobilePushAPIException{
		Log.d(TAG, "MPAPI - setRichUnreadFlag was called with: "  + mid + " , " + isUnread);
		
		try{
			NotificationDBA notificationEntity = loadNotificationsInbox(activity, false);
			notificationEntity.setUnreadFlag(mid, isUnread);
		} catch (JSONException e) {
			throw new MobilePushAPIException(e);
		} catch (IOException e) {
			throw new MobilePushAPIException(e);
		} catch (Exception e) {
			throw new MobilePushAPIException(e);
		}
		return mid;
	}
	
	public static void clearInbox(Activity activity) throws MobilePushAPIException {
		Log.d(TAG, "MPAPI - clearInbox was called.");

		try {
			NotificationDBA notificationEntity = loadNotificationsInbox(activity, false);
			notificationEntity.removeAllNotifs();
		} catch (JSONException e) {
			throw new MobilePushAPIException(e);
		} catch (IOException e) {
			throw new MobilePushAPIException(e);
		} catch (Exception e) {
			throw new MobilePushAPIException(e);
		}
	}
	
	public static void setLocationUpdateEnabled(Activity activity, boolean isEnable){		
		Log.d(TAG, "MPAPI - setLocationUpdateEnabled was called with: "  +isEnable);

		if (isEnable){
			XtifyLocation.enableRepetitiveLocUpdate(activity.getApplicationContext());
		}
		else{
			XtifyLocation.disableRepetitiveLocUpdate(activity.getApplicationContext());
		}	
	}
	
	/**
	 * The stored bundle is cleared before conversion, so it is consumed even if conversion then
	 * throws. With no stored bundle the result is an empty JSON object, not null.
	 */
	public static JSONObject getIncomingNotification(Activity activity) throws MobilePushAPIException{
		Log.d(TAG, "MPAPI - clearInbox getIncomingNotification was called.");
		
		Bundle notifBundle = MobilePushCordovaPluginUtils.getLastIntentBundle();
		MobilePushCordovaPluginUtils.clearLastIntentBundle();		
				
		try {
			return bundleToNotification(notifBundle);
		} catch (JSONException e) {
			throw new MobilePushAPIException(e);
		}		
	}
	
	public static void addTag(Activity activity, String tag){
		Log.d(TAG, "MPAPI - addTag was called with: " + tag);
		XtifySDK.addTag(activity.getApplicationContext(), tag);
	}
	
	public static void unTag(Activity activity, String tag){
		Log.d(TAG, "MPAPI - unTag was called with: " + tag);
		XtifySDK.unTag(activity.getApplicationContext(), tag);
	}
	
	public static void addMetric(Activity activity, String metricType, String metricValue) throws MobilePushAPIException{
		Log.d(TAG, "MPAPI - addMetric was called with: " + metricType + " , " + metricValue);
		
		MetricAction action = SUPPORTED_METRIC_TYPE_TO_METRIC_ACTION.get(metricType);
		if (action == null){
			throw new MobilePushAPIException("Usupported metric type: " + metricType);
		}
		XtifyMetricsManager.addMetric(activity.getApplicationContext(), action, metricValue);		
	}
			
	/**
	 * Always opens the local store; with includeNonPending true it also fetches the user's
	 * rich-notification list and inserts each parsed entry. Only an HTTP 200 response is used: any
	 * other status, or a body that parses to null, leaves the store as it was without raising an
	 * error.
	 */
	private static NotificationDBA loadNotificationsInbox(Activity activity, boolean includeNonPending) throws Exception {
		NotificationDBA notificationEntity = new NotificationDBA(activity.getApplicationContext());

		if(includeNonPending) {
			String url = NotificationsUtility.getUserRNUrl(activity.getApplicationContext()) + "&includePending=true";
			HttpHelper.Response res = HttpHelper.get(url);

			if(res.getHttpResponseCode() == 200) {
				Log.d(TAG, "MPAPI - loadNotificationsInbox received: " + res.getResponseMessage());
				ArrayList<RichNotification> rnList = RNUtils.getRnFronJsonString(res.getResponseMessage());
				if (rnList != null) {
					for (RichNotification rn : rnList) {
						notificationEntity.insertNotif(rn);
					}
				}
			}
		}

		return notificationEntity;
	}
	
	/**
	 * Fetches the details of one message, addressed by the current XID, the app key and the mid,
	 * and inserts each parsed entry into the local store it returns. A non-200 status silently
	 * returns the store unchanged, so the caller's following lookup sees only what was already
	 * stored.
	 */
	public static NotificationDBA loadNonPendingNotification(Context context, String mid) throws Exception {
		NotificationDBA notificationEntity = new NotificationDBA(context.getApplicationContext());
		
		String url = "https://sdk.api.xtify.com/2.0/rn/" + SdkData.getXid(context.getApplicationContext()) + "/details?appKey=" + SdkData.getAppKey(context.getApplicationContext()) +
		"&mid=" + mid;

		HttpHelper.Response res = HttpHelper.get(url);
		
		if(res.getHttpResponseCode() == 200) {
			Log.d(TAG, "MPAPI - loadNonPendingNotification received: " + res.getResponseMessage());
			ArrayList<RichNotification> rnList = RNUtils.getRnFronJsonString(res.getResponseMessage());
			if (rnList != null) {
				for (RichNotification rn : rnList) {
					notificationEntity.insertNotif(rn);
				}
			}
		}
		
		return notificationEntity;
	}

	/**
	 * Keeps list order, and each element goes through notificationToJSON, so a single unparseable
	 * date aborts the whole conversion with ParseException.
	 */
	private static JSONArray notificationsToJSONArray(ArrayList<RichNotification> richNotifList) throws JSONException, ParseException {
		JSONArray notifications = new JSONArray();
		Iterator<RichNotification> itr = richNotifList.iterator();
		while(itr.hasNext()) {
			RichNotification rn = itr.next();
			
			notifications.put(notificationToJSON(rn));
		}
		return notifications;
	}
	
	/**
	 * Builds a nested object. The action part holds data, label and type; the outer object holds
	 * action, message, receiveDate, messageId, subject, unread and, only for a non-blank stored
	 * string, expirationDate. Null fields are left out by setJSONParam instead of being written as
	 * null, while type is always present because getHybridRnType never returns null.
	 */
	private static JSONObject notificationToJSON(RichNotification rn) throws JSONException, ParseException{
		JSONObject notification = new JSONObject();
		JSONObject action = new JSONObject();
		
		setJSONParam(action, HYBRID_JSON_RN_ACTION_PROP_DATA, rn.getActionData());
		setJSONParam(action, HYBRID_JSON_RN_ACTION_PROP_LABEL, rn.getActionLabel());
		setJSONParam(action, HYBRID_JSON_RN_ACTION_PROP_TYPE, getHybridRnType(rn.getActionType()));
		
		setJSONParam(notification, HYBRID_JSON_RN_PROP_ACTION, action);
		setJSONParam(notification, HYBRID_JSON_RN_PROP_CONTENT, rn.getContent());
		setJSONParam(notification, HYBRID_JSON_RN_PROP_DATE, ISO8601.toDate(rn.getDate()));
		// A whitespace-only expiration string is treated as absent, so it never reaches ISO8601
		// parsing.
		if (rn.getExpirationDate() != null && rn.getExpirationDate().trim().length() > 0){
			setJSONParam(notification, HYBRID_JSON_RN_PROP_EXPIRATION_DATE, ISO8601.toDate(rn.getExpirationDate()));
		}
		setJSONParam(notification, HYBRID_JSON_RN_PROP_MESSAGE_ID, rn.getMid());
		setJSONParam(notification, HYBRID_JSON_RN_PROP_SUBJECT, rn.getSubject());
		setJSONParam(notification, HYBRID_JSON_RN_PROP_UNREAD, rn.isUnread());
		
		return notification;
	}
	
	/**
	 * Skips null values, so the key is simply missing from the output.
	 */
	private static void setJSONParam(final JSONObject object,  final String key, final Object value) throws JSONException{
		if (value != null) {
			object.put(key, value);
		}
	}

	/**
	 * A null bundle yields an empty object. Otherwise subject, message and an action object are
	 * added, and the action type only for the three SDK types in
	 * ACTION_TYPE_TO_HYBRID_ACTION_TYPE. For example, a custom-action bundle yields type "custom",
	 * and an unknown type yields no type key.
	 */
	private static JSONObject bundleToNotification(Bundle notifBundle) throws JSONException{
		JSONObject notification = new JSONObject();
		JSONObject action = new JSONObject();
		if (notifBundle != null){
			notification.put(HYBRID_JSON_RN_PROP_SUBJECT, notifBundle.getString("com.xtify.sdk.NOTIFICATION_TITLE"));
			notification.put(HYBRID_JSON_RN_PROP_CONTENT, notifBundle.getString("com.xtify.sdk.NOTIFICATION_CONTENT"));
			
			action.put(HYBRID_JSON_RN_ACTION_PROP_DATA, notifBundle.get("com.xtify.sdk.NOTIF_ACTION_DATA"));
			String actionType = ACTION_TYPE_TO_HYBRID_ACTION_TYPE.get(notifBundle.getString("com.xtify.sdk.NOTIF_ACTION_TYPE"));
			if (actionType != null)
				action.put(HYBRID_JSON_RN_ACTION_PROP_TYPE, actionType);
			notification.put(HYBRID_JSON_RN_PROP_ACTION, action);
		}		 		
		return notification;
	}
}
