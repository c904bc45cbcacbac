/*
 * Calls Utility.refresh when a broadcast reports, through its boolean "state" extra, that a
 * service is running.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ms.engage.utils.Utility;

public class ServiceStateReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("", "intent " + intent);
		// A null intent or a null bundle ends the method after logging, without a refresh.
		if (intent != null) {
			Bundle b = intent.getExtras();
			Log.d("", "intent.getExtras() " + b);
			if (b != null) {
				Log.d("", "b.keySet() " + b.keySet());
				// A missing "state" key reads as false, so such intents never trigger a refresh.
				boolean isServiceRunning = b.getBoolean("state");
				Log.e("", "b.keySet() " + isServiceRunning);
				if (isServiceRunning) {
					Utility.refresh(context, null, null, null);
				}
			}
		}
	}
}
