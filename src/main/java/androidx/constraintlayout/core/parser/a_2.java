package androidx.constraintlayout.core.parser;

import android.util.Log;

/** The app's outlined debug-log helper. */
public final class a_2 {
    private a_2() {
    }

    public static void e(String message, boolean value, String tag) {
        Log.d(tag, message + value);
    }
}
