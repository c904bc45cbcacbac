package android.support.v4.media;

import android.util.Log;

/** The app's outlined debug-log helper. */
public final class c_2 {
    private c_2() {
    }

    public static void a(String message, String value, String tag) {
        Log.d(tag, message + value);
    }
}
