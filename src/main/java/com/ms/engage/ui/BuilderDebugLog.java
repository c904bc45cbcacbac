package com.ms.engage.ui;

import android.util.Log;

/** The app's outlined debug-log helper. */
public final class BuilderDebugLog {
    private BuilderDebugLog() {
    }

    /** Logs the builder's text followed by value. */
    public static void logAppended(StringBuilder builder, Object value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }
}
