/*
 * Writes one debug log entry: the message directly followed by the value, with no separator.
 */
package com.ms.engage.utils;

import android.util.Log;

/** The app's outlined debug-log helper. */
public final class StringValueDebugLog {
    private StringValueDebugLog() {
    }

    public static void logMessageWithValue(String message, String value, String tag) {
        Log.d(tag, message + value);
    }
}
