// Stand-in for the push SDK's receiver base (no registry serves the SDK): routes each SDK event.
package com.xtify.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xtify.sdk.Constants;

public abstract class XtifyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String event = extras.getString(Constants.Extra.EVENT);
		if (Constants.Feedback.EVENT_REGISTERED.equals(event))
			onRegistered(context);
		else if (Constants.Feedback.EVENT_ERROR.equals(event))
			onC2dmError(context, extras.getString(Constants.Extra.ERROR_ID));
		else
			onMessage(context, extras);
	}

	protected abstract void onMessage(Context context, Bundle msgExtras);

	protected abstract void onRegistered(Context context);

	protected abstract void onC2dmError(Context context, String errorId);
}
