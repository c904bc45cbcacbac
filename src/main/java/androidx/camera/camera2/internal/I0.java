package androidx.camera.camera2.internal;

import android.content.Context;

/** The app's outlined string helper. */
public final class I0 {
    private I0() {
    }

    /** Appends the string resource and then s to the builder. */
    public static void d(Context context, int resId, StringBuilder builder, String s) {
        builder.append(context.getString(resId)).append(s);
    }
}
