/*
 * Writes a debug log line of a message followed by a boolean's text.
 */
package com.ms.engage.ui;

import android.util.Log;

/** The app's outlined debug-log helper. */
public final class BooleanValueDebugLog {
    private BooleanValueDebugLog() {
    }

    public static void logMessageWithValue(String message, boolean value, String tag) {
        // The value is appended directly, e.g. "ready: " and true log "ready: true".
        Log.d(tag, message + value);
    }
}
