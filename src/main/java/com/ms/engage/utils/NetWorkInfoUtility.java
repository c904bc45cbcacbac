/*
 * Reports whether the device is online by asking ConnectivityManager for the active network and
 * checking that it has internet capability. A missing context, service, network or capability set
 * gives false.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetWorkInfoUtility {

    /** True when the device has a network that reaches the internet right now. */
    public static boolean isNetWorkAvailableNow(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        // There is no active network when no default network is up, for example in airplane mode.
        Network network = cm.getActiveNetwork();
        if (network == null)
            return false;
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
