// Stand-in for the hybrid framework's foreground service (not served by any registry): a plain
// Service, so that the app's ForegroundService can be declared and started.
package com.worklight.androidgap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WLForegroundService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
