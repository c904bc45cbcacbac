package com.ms.engage.communication;

import android.content.Context;

/**
 * Utility class for string resource operations.
 */
public final class StringResUtil {

    /**
     * Appends a string from resources to a StringBuilder and returns the builder's content.
     */
    public static String appendResourceString(Context context, int resId, StringBuilder builder) {
        // This changes the caller's builder, and the returned string includes any text the builder
        // already held.
        builder.append(context.getString(resId));
        return builder.toString();
    }
}
