/*
 * Launches MobileEnterprise against the test push server from ServerTest. The first test checks
 * the WebView's last loaded URL, that "MobilePush" maps to MobilePushCordovaPlugin, and that the
 * server holds tags for the device's XID. The second recreates the activity and expects the plugin
 * utilities to report a restart.
 */
package com.torberel.mobileenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ibm.mobilepush.cordova.MobilePushCordovaPlugin;
import com.ibm.mobilepush.cordova.MobilePushCordovaPluginUtils;
import com.xtify.sdk.api.XtifySDK;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends ServerTest {

	@Test
	public void startLoadsPageAndPluginAndRegistersDevice() {
		// launch returns once the SDK prefs hold an xid or the plugin prefs hold c2dmErrorId, or
		// after 400 polls of 25 ms, about 10 s, so the XID can be read here.
		MobileEnterprise activity = PushApp.launch(new Intent()).get();
		CordovaWebView view = (CordovaWebView) activity.findViewById(100);
		assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) view).getLastLoadedUrl());
		assertTrue(view.pluginManager.getPlugin("MobilePush") instanceof MobilePushCordovaPlugin);
		String xid = XtifySDK.getXidKey(activity);
		assertNotNull("the server knows the XID", server.tags(xid));
	}

	@Test
	public void recreatedActivityIsARestart() {
		ActivityController<MobileEnterprise> controller = PushApp.launch(new Intent());
		// Destroys the activity and builds a new one from its saved state.
		controller.recreate();
		assertTrue(MobilePushCordovaPluginUtils.isActivityRestarted(controller.get()));
	}
}
