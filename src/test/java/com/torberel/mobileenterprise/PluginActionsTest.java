/*
 * Calls the MobilePush plugin's actions through PushApp.exec and checks their effect. Some checks
 * read the action's result, others the SDK preferences or the tags the test server records for the
 * XID. Tag changes reach the server asynchronously, so those tests poll with PushApp.await before
 * asserting. The last test swaps in CityGeocoder so that each simulated location resolves to a
 * chosen city, then checks the city tag.
 */
package com.torberel.mobileenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.xtify.sdk.Constants;
import com.xtify.sdk.api.XtifySDK;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class PluginActionsTest extends ServerTest {

	private static PluginResult.Status status(PluginResult result) {
		// getStatus gives the ordinal, and values() maps it back to the enum constant.
		return PluginResult.Status.values()[result.getStatus()];
	}

	@Test
	public void registeredDeviceAnswersItsXid() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		String xid = XtifySDK.getXidKey(activity);
		// The XID comes back as a JSON string, quotes included.
		assertEquals("\"" + xid + "\"", PushApp.exec(activity, "getXid", "[]").getMessage());
		assertEquals("true", PushApp.exec(activity, "isRegistered", "[]").getMessage());
	}

	@Test
	public void failedRegistrationIsAnErrorOfIsRegistered() throws Exception {
		// With the server stopped before launch, registration fails and launch returns once
		// c2dmErrorId is stored.
		server.stop();
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		PluginResult result = PushApp.exec(activity, "isRegistered", "[]");
		assertEquals(PluginResult.Status.ERROR, status(result));
		assertEquals("\"SERVICE_NOT_AVAILABLE\"", result.getMessage());
	}

	@Test
	public void tagsAreAddedAndRemovedAtTheServer() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		String xid = XtifySDK.getXidKey(activity);
		PushApp.exec(activity, "addTag", "[\"vip\"]");
		// await gives up silently after about 10 s, so the assertEquals that follows is what
		// reports a failure.
		PushApp.await(() -> server.tags(xid).contains("vip"));
		assertEquals(Set.of("vip"), server.tags(xid));
		PushApp.exec(activity, "unTag", "[\"vip\"]");
		PushApp.await(() -> server.tags(xid).isEmpty());
		assertEquals(Collections.emptySet(), server.tags(xid));
	}

	@Test
	public void settingsAndMetricsReachTheSdk() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		SharedPreferences sdk = activity.getSharedPreferences(Constants.SDK_PREFS, 0);
		assertEquals(PluginResult.Status.NO_RESULT, status(PushApp.exec(activity, "addMetric", "[\"NRIC\",\"m7\"]")));
		// The code NRIC is queued as one line holding RN_INBOX_CLICKED and the message id.
		assertEquals("RN_INBOX_CLICKED m7\n", sdk.getString("metricsQueue", ""));
		// An unsupported code gives ERROR and leaves the queue as it was.
		PluginResult unsupported = PushApp.exec(activity, "addMetric", "[\"XYZ\",\"1\"]");
		assertEquals(PluginResult.Status.ERROR, status(unsupported));
		assertEquals("RN_INBOX_CLICKED m7\n", sdk.getString("metricsQueue", ""));
		PushApp.exec(activity, "setLocationUpdateEnabled", "[true]");
		assertTrue(sdk.getBoolean("repetitiveLocUpdate", false));
		PushApp.exec(activity, "setLocationUpdateEnabled", "[false]");
		assertFalse(sdk.getBoolean("repetitiveLocUpdate", true));
	}

	@Test
	public void badgeUnknownActionAndMissingArgument() throws Exception {
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		assertEquals(PluginResult.Status.NO_RESULT, status(PushApp.exec(activity, "setBadge", "[3]")));
		assertEquals(PluginResult.Status.ERROR, status(PushApp.exec(activity, "noSuchAction", "[]")));
		// "[]" has no element 0 for the tag, so the plugin answers JSON_EXCEPTION.
		assertEquals(PluginResult.Status.JSON_EXCEPTION, status(PushApp.exec(activity, "addTag", "[]")));
		CordovaWebView view = (CordovaWebView) activity.findViewById(100);
		// execute returns true for an action it handles and false for an unknown one.
		assertTrue(view.pluginManager.getPlugin("MobilePush").execute("setBadge", new JSONArray("[3]"), new CallbackContext("2", view)));
		assertFalse(view.pluginManager.getPlugin("MobilePush").execute("noSuchAction", new JSONArray(), new CallbackContext("3", view)));
	}

	/** The address lookup of this test: the fix is in the city that the test names. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static, and set by openIn before each launch; the shadow reads it at each lookup.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setLocality(city);
			// The coordinates are ignored: every lookup gives one address in the named city.
			return List.of(address);
		}
	}

	/**
	 * Sets the city before launching, because MobileEnterprise.onCreate calls
	 * LocalityTagUtil.update, and then simulates a GPS fix.
	 */
	private static void openIn(String city, double latitude, double longitude) {
		CityGeocoder.city = city;
		PushApp.launch(new Intent());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void startTagsTheCityAndReplacesItAfterAMove() throws Exception {
		// Granted before any launch, so the locality lookup may read the location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.ACCESS_FINE_LOCATION);
		String xid = XtifySDK.getXidKey(PushApp.launch(new Intent()).get());
		openIn("Paris", 48.85, 2.35);
		PushApp.await(() -> server.tags(xid).contains("city:Paris"));
		assertEquals(Set.of("city:Paris"), server.tags(xid));
		openIn("Lyon", 45.76, 4.84);
		PushApp.await(() -> server.tags(xid).contains("city:Lyon"));
		// Exactly one tag: the Lyon tag replaces the Paris tag rather than adding to it.
		assertEquals(Set.of("city:Lyon"), server.tags(xid));
	}
}
