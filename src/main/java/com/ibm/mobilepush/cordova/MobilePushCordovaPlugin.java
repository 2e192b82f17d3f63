/*
 * Bridges Cordova plugin calls to MobilePushAPI. execute either runs an action inline or hands it
 * to Cordova's thread pool when MobilePushAPI marks it as threaded. executeAction then runs it
 * against the current activity and sends the converted result through the callback context.
 * createPluginResult maps each status, and the runtime type of an OK value, to the matching
 * PluginResult constructor.
 */
package com.ibm.mobilepush.cordova;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePushCordovaPlugin extends CordovaPlugin implements MobilePushConsts {

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		Log.d("MobilePushCordovaPlugin", "Cordova3PluginImpl - execute was called with action: " + action);
		final boolean rv;
		// For a threaded action this returns true at once, before the action has run, so even an
		// unknown threaded action counts as handled here; its real result arrives later through
		// callbackContext.
		if (MobilePushAPI.isThreadedAction(action)) {
			//asynchronous run
			rv = true;
			// The Runnable captures the final parameters, and the callback is fired from the pool
			// thread rather than the caller's thread.
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					executeAction(action, args, callbackContext); 
				}
			});
		} else {
			//synch run.
			rv = executeAction(action, args, callbackContext);
		}
		return rv;
	}

	/**
	 * The result is always sent before returning, so the callback fires on both the synchronous
	 * and the threaded path.
	 */
	private boolean executeAction(final String action, final JSONArray args, final CallbackContext callbackContext) {
		MobilePushPluginResult mobilePushResult = MobilePushAPI.execute(cordova.getActivity(), action, args);
		PluginResult result = createPluginResult(mobilePushResult);
		callbackContext.sendPluginResult(result);
		// Returns false only for an unknown action, so Cordova reports every known action as
		// handled, errored or not.
		return mobilePushResult.getStatus() != MobilePushPluginResult.Status.INVALID_ACTION;
	}

	private PluginResult createPluginResult(MobilePushPluginResult mobilePushPluginResult) {
		PluginResult result;
		// INVALID_ACTION has no branch of its own and falls through to the final else, which gives
		// an ERROR result reading "Bad result type: INVALID_ACTION".
		if (mobilePushPluginResult.getStatus() == MobilePushPluginResult.Status.ERROR) {
			result = new PluginResult(PluginResult.Status.ERROR, mobilePushPluginResult.getErrorMessage());
		} else if (mobilePushPluginResult.getStatus() == MobilePushPluginResult.Status.JSON_EXCEPTION) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, mobilePushPluginResult.getErrorMessage());
		} else if (mobilePushPluginResult.getStatus() == MobilePushPluginResult.Status.NO_RESULT) {
			result = new PluginResult(PluginResult.Status.NO_RESULT);
		} else if (mobilePushPluginResult.getStatus() == MobilePushPluginResult.Status.OK) {
			final Object value = mobilePushPluginResult.getValue();
			// A null OK value gives an empty OK result. For example, an Integer 3 goes through the
			// int constructor, while a Long or Double matches no branch and becomes an ERROR "Bad
			// value type".
			if (value != null) {
				if (value instanceof Boolean) {
					result = new PluginResult(PluginResult.Status.OK, ((Boolean) value).booleanValue());
				} else if (value instanceof JSONArray) {
					result = new PluginResult(PluginResult.Status.OK, (JSONArray) value);
				} else if (value instanceof JSONObject) {
					result = new PluginResult(PluginResult.Status.OK, (JSONObject) value);
				} else if (value instanceof Integer) {
					result = new PluginResult(PluginResult.Status.OK, ((Integer) value).intValue());
				} else if (value instanceof Float) {
					result = new PluginResult(PluginResult.Status.OK, ((Float) value).floatValue());
				} else if (value instanceof String) {
					result = new PluginResult(PluginResult.Status.OK, (String) value);
				} else if (value instanceof byte[]) {
					result = new PluginResult(PluginResult.Status.OK, (byte[]) value);
				} else {
					result = new PluginResult(PluginResult.Status.ERROR, "Bad value type: " + value.getClass());
				}
			} else {
				result = new PluginResult(PluginResult.Status.OK);
			}
		} else {
			result = new PluginResult(PluginResult.Status.ERROR, "Bad result type: " + mobilePushPluginResult.getStatus());
		}
		return result;
	}

}
