/*
 * Logs whether a network is available on each broadcast, then calls Utility.refresh with only the
 * context and its other three arguments null.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.engage.utils.Utility;

public class ScreenOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ScreenOffReceiver", "onReceive(): BEGIN");
		Log.d("ScreenOffReceiver", "onReceive(): is network available " + Utility.isNetworkAvailable(context));
		Utility.refresh(context, null, null, null);
		Log.d("ScreenOffReceiver", "onReceive(): END" );
	}
}
