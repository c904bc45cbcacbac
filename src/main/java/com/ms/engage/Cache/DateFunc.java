package com.ms.engage.Cache;

/** Log line and time stamp helpers (see DebugLogger). */
public final class DateFunc {

    public static void logWithTag(StringBuilder sb, Object value, String tag) {
        DebugLogger.d(sb, value, tag);
    }

    public static String takenOnText(StringBuilder sb) {
        return DebugLogger.buildId(sb);
    }
}
