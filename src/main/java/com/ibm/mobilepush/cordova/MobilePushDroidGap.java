/*
 * Host Cordova activity that forwards its create, save-state, new-intent and pause callbacks to
 * MobilePushCordovaPluginUtils. This keeps the push lifecycle state up to date without extra code
 * in the app's own activity.
 */
package com.ibm.mobilepush.cordova;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.DroidGap;

/**
 * Use this class to extend android main DroidGap activity.
 */
public class MobilePushDroidGap extends DroidGap {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // super runs first, so the Cordova activity is set up before the push hook reads its
	    // intent.
	    super.onCreate(savedInstanceState);
	    MobilePushCordovaPluginUtils.onCreate(this, savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		MobilePushCordovaPluginUtils.onSaveInstanceState(this, outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MobilePushCordovaPluginUtils.onNewIntent(this, intent);
	}
	
	@Override
	protected void onPause() {
		// The push bundle is cleared after Cordova's pause handling, so a later resume without a
		// new push intent finds no bundle.
		super.onPause();
		MobilePushCordovaPluginUtils.onPause(this);
	}
	
}
