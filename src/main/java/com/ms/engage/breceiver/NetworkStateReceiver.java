/*
 * Passes connectivity-change broadcasts on to the running push service, along with the network
 * info carried in the intent, unless the device is in airplane mode.
 */
package com.ms.engage.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Utility;

public class NetworkStateReceiver extends BroadcastReceiver {

	public NetworkStateReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NetworkStateReceiver", "onReceive() BEGIN : intent " + intent);

		// The extra may be absent, in which case networkInfo is null and is passed on as null.
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		boolean isAirPlaneModeOn = Utility.isAirplaneMode(context);
		Log.e("NetworkStateReceiver", "onReceive() Utility.isAirplaneMode(context) " + isAirPlaneModeOn);

		// The service flag must be set, an instance must exist, and airplane mode must be off;
		// otherwise the broadcast is only logged.
		if (PushService.isRunning && PushService.getPushService() != null && !isAirPlaneModeOn) {
			PushService.getPushService().onNetworkStateChanged(networkInfo);
		}
		Log.d("NetworkStateReceiver", "onReceive() END");
	}
}
