package com.ms.engage.communication;

import android.util.Log;

import java.util.HashMap;

/**
 * Debug logger utilities.
 */
public final class DebugLogger {

    /**
     * Logs a debug message with map contents.
     */
    public static void logMap(String prefix, HashMap<?, ?> map, String tag) {
        // Concatenation renders the map through its toString, and a null map prints as "null".
        Log.d(tag, prefix + map);
    }
}
