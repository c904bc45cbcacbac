package com.ms.engage.Cache;

import android.util.Log;

import java.util.List;

/** Log lines of a message and a number, and the element counted from the end of a list. */
public final class CacheLogger {

    public static void log(String msg, int value, String tag) {
        Log.d(tag, msg + value);
    }

    public static void logWithValue(String msg, int value, String tag) {
        log(msg, value, tag);
    }

    public static void logValue(String msg, int value, String tag) {
        log(msg, value, tag);
    }

    public static void logInt(String msg, int value, String tag) {
        log(msg, value, tag);
    }

    /** fromEnd 1 is the last element. */
    public static Object getFromEnd(List<?> list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }
}
