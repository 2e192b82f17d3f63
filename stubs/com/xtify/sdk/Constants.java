// Stand-in for the push SDK's constants (no registry serves the SDK): the names this stand-in uses.
package com.xtify.sdk;

public interface Constants {
	/** The broadcast that carries every SDK event to the app's XtifyBroadcastReceiver. */
	String ACTION_XTIFY_EVENT = "com.xtify.sdk.XTIFY_EVENT";
	String SDK_PREFS = "XTIFY_SDK_DATA";

	interface Extra {
		String EVENT = "com.xtify.sdk.EVENT";
		String ERROR_ID = "com.xtify.sdk.ERROR_ID";
	}

	interface Feedback {
		String EVENT_REGISTERED = "REGISTERED";
		String EVENT_ERROR = "ERROR";
		String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
		String AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	}

	interface XtifyNotificationsExtra {
		String NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE";
		String NOTIFICATION_CONTENT = "com.xtify.sdk.NOTIFICATION_CONTENT";
	}
}
