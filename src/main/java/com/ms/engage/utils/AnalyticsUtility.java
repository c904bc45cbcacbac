package com.ms.engage.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage events of the screens. The analytics services are stand-ins that send nothing (see
 * README), so the events are written to the log.
 */
public class AnalyticsUtility {

    private static final String TAG = "Analytics";

    public static void sendScreenName(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public static void sendEventOnScreen(String screenName, String category, String action, String label) {
        Log.d(TAG, "event: " + screenName + " / " + category + " / " + action + " / " + label);
    }

    public static void sendFBEvent(String eventName, Context context) {
        Log.d(TAG, "app event: " + eventName);
    }
}
