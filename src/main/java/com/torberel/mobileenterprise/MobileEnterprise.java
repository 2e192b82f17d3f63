package com.torberel.mobileenterprise;

import android.os.Bundle;

import com.ibm.mobilepush.cordova.MobilePushDroidGap;

/**
 * The launcher activity: the Cordova page with the push plugin, tagged with the city it runs in.
 */
public class MobileEnterprise extends MobilePushDroidGap {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalityTagUtil.update(getApplicationContext());
		// super.onCreate reads launchUrl from config.xml, so this must follow it.
		loadUrl(launchUrl);
	}
}
