/*
 * Collects the string constants shared by the plugin: the action names that MobilePushAPI.execute
 * matches, the JSON property names of notification objects, and the SDK's type codes with the
 * hybrid names they are translated to. Because it extends the SDK constant interfaces, any
 * implementer such as MobilePushAPI also sees those inherited constants unqualified.
 */
package com.ibm.mobilepush.cordova;

import com.xtify.sdk.Constants;

public interface MobilePushConsts extends Constants, Constants.Extra, Constants.Feedback, Constants.XtifyNotificationsExtra{
	// Cordova props
	public final static String KEY_CALLBACK = "successCallback";
	
	// Plugin props
	public final static String PROP_FILE = "xtify.properties";
	public final static String KEY_APPKEY = "appkey";
	public final static String KEY_SENDERID = "senderId";
	/**
	 * Preference key that isRegistered reads from the PREFS_NAME private preferences; when no XID
	 * exists, a value stored here is thrown as the error message.
	 */
	public final static String KEY_C2DM_ERROR_ID = "c2dmErrorId";
	public final static String TAG = "MobilePushCordovaPlugin";
	public final static String PREFS_NAME =   "IBM_MOBILE_PUSH_PLUGIN_DATA";
	
	// Manifest props
	public final static String MANIFEST_RECEIVER_METADATA_PROP_ACTIVITY_CLASS_NAME = "activityClass";
	public final static String MANIFEST_RECEIVER_METADATA_PROP_APP_PACKAGE_NAME = "appPackage";
	
	// Hybrid API Methods
	public final static String ACTION_GET_XID = "getXid";
	public final static String ACTION_IS_REGISTERED = "isRegistered";
	public final static String ACTION_SET_NOTIF_ICON = "setIcon";
	/**
	 * The plural and singular inbox reads are the two members of MobilePushAPI's THREADED_ACTIONS.
	 */
	public final static String ACTION_GET_NOTIFS_INBOX = "getRichNotifications";
	public final static String ACTION_GET_NOTIF_INBOX = "getRichNotification";
	public final static String ACTION_DEL_INBOX_MSG = "removeRichNotification";
	public final static String ACTION_MARK_INBOX_MSG_AS_READ = "setRichNotificationUnreadFlag";
	public final static String ACTION_CLEAR_INBOX = "clearInbox";
	public final static String ACTION_SET_LOCATION_TRACKING_ENABLED = "setLocationUpdateEnabled";
	public final static String ACTION_GET_LAST_NOTIFICATION = "getIncomingNotification";
	public final static String ACTION_ADD_TAG = "addTag";
	public final static String ACTION_UNTAG = "unTag";
	public final static String ACTION_ADD_METRIC = "addMetric";
	public final static String ACTION_SET_BADGE = "setBadge";
	public final static String ACTION_GET_BADGE = "getBadge";
	
	// HybridAPI action types
	public final static String HYBRID_ACTION_TYPE_OPEN_APP = "default";
	public final static String HYBRID_ACTION_TYPE_CUSTOM = "custom";
	public final static String HYBRID_ACTION_TYPE_RICH = "rich";
	
	// HybridAPI JSON related
	public final static String HYBRID_JSON_RN_PROP_MESSAGE_ID = "messageId";
	public final static String HYBRID_JSON_RN_PROP_EXPIRATION_DATE = "expirationDate";
	public final static String HYBRID_JSON_RN_PROP_DATE = "receiveDate";
	public final static String HYBRID_JSON_RN_PROP_SUBJECT = "subject";
	public final static String HYBRID_JSON_RN_PROP_CONTENT = "message";
	public final static String HYBRID_JSON_RN_PROP_UNREAD = "unread";
	public final static String HYBRID_JSON_RN_PROP_ACTION = "action";
	/**
	 * Keys inside the nested action object.
	 */
	public final static String HYBRID_JSON_RN_ACTION_PROP_DATA = "data";
	public final static String HYBRID_JSON_RN_ACTION_PROP_TYPE = "type";
	public final static String HYBRID_JSON_RN_ACTION_PROP_LABEL = "label";
	
	//MobilePush consts
	public final static String MP_ACTION_TYPE_SHOW_NOTIF = "com.xtify.sdk.SHOW_NOTIF";
	/**
	 * These SDK action types, with SHOW_NOTIF above, are looked up from a bundle's action type and
	 * mapped to the hybrid types default, custom and rich.
	 */
	public final static String MP_ACTION_TYPE_CUSTOM = "com.xtify.sdk.CUSTOM_ACTION";
	public final static String MP_ACTION_TYPE_RICH_NOTIF = "com.xtify.sdk.RICH_NOTIF";
	
	/**
	 * Action type codes stored with rich notifications; getHybridRnType matches them exactly and
	 * maps them to the lowercase names below, and anything else to the empty string.
	 */
	public final static String MP_RICH_NOTIFICATION_TYPE_WEB = "WEB";
	public final static String MP_RICH_NOTIFICATION_TYPE_CUSTOM = "CST";
	public final static String MP_RICH_NOTIFICATION_TYPE_DIAL = "PHN";
	public final static String MP_RICH_NOTIFICATION_TYPE_NONE = "NONE";
	
	// Hybrid API rich notification types
	public final static String HYBRID_RICH_NOTIFICATION_TYPE_WEB= "web";
	public final static String HYBRID_RICH_NOTIFICATION_TYPE_CUSTOM = "custom";
	public final static String HYBRID_RICH_NOTIFICATION_TYPE_DIAL = "dial";
	public final static String HYBRID_RICH_NOTIFICATION_TYPE_NONE = "none";
}
