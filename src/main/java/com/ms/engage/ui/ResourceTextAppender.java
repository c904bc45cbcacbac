package com.ms.engage.ui;

import android.content.Context;

/** The app's outlined string helper. */
public final class ResourceTextAppender {
    private ResourceTextAppender() {
    }

    /** Appends the string resource and then s to the builder. */
    public static void appendStringAndText(Context context, int resId, StringBuilder builder, String s) {
        builder.append(context.getString(resId)).append(s);
    }
}
