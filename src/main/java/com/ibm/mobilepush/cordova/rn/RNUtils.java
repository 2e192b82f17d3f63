package com.ibm.mobilepush.cordova.rn;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNUtils {

	/**
	 * The server answers a JSON array of messages; a key the server leaves out becomes null, and a
	 * message is unread unless it says otherwise.
	 */
	public static ArrayList<RichNotification> getRnFronJsonString(String json) throws JSONException {
		ArrayList<RichNotification> list = new ArrayList<RichNotification>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject rn = array.getJSONObject(i);
			// getString throws when a message has no mid, so one such message fails the whole
			// list. The other keys are optional.
			list.add(new RichNotification(rn.getString("mid"), rn.optString("subject", null),
					rn.optString("content", null), rn.optString("date", null), rn.optString("expirationDate", null),
					rn.optString("actionType", null), rn.optString("actionData", null),
					rn.optString("actionLabel", null), rn.optBoolean("unread", true)));
		}
		return list;
	}
}
