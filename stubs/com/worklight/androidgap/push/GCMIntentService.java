// Stand-in for the hybrid framework's push intent service (not served by any registry): a plain
// Service, so that the app's GCMIntentService can be declared and started.
package com.worklight.androidgap.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMIntentService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
