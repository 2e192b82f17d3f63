package com.torberel.mobileenterprise;

import android.content.Intent;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: opens MobileEnterprise under Robolectric against the push server that
 * -Dxtify.server names, then runs the words of -Dactions in turn: an action name with its JSON
 * arguments, or "push" with the extras of a push to deliver. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		JSONTokener words = new JSONTokener(System.getProperty("actions", ""));
		// nextClean returns 0 at the end of the input. back() returns the first character of the
		// word to the tokener for nextTo.
		while (words.nextClean() != 0) {
			words.back();
			// The name runs to the next whitespace, and one JSON value must follow each name, as
			// in: getXid [] push {"data.order":"42"}.
			String action = words.nextTo(" \t\r\n");
			Object args = words.nextValue();
			if (action.equals("push")) {
				// The value after "push" must be a JSON object, or this cast throws.
				PushApp.push(activity, (JSONObject) args);
				System.out.println("push " + args + " -> handled");
			} else {
				PluginResult result = PushApp.exec(activity, action, args.toString());
				System.out.println(action + " " + args + " -> " + PluginResult.Status.values()[result.getStatus()]
						+ " " + result.getMessage());
			}
		}
	}
}
