/*
 * Sends error-level messages to Android's log under the given tag.
 */
package com.ms.engage.utils;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
