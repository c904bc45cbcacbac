package androidx.camera.core.impl;

import android.util.Log;

/** The app's outlined debug-log helper. */
public final class d_2 {
    private d_2() {
    }

    /** Logs the builder's text followed by value. */
    public static void b(StringBuilder builder, Object value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }
}
