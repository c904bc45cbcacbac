package com.ms.engage.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a Toast. A call from a background thread is posted to the main thread.
 */
public class MAToast {

    public static void makeText(Context context, CharSequence text, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(context, text, duration).show();
        else
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
    }

    public static void makeText(Context context, int resId, int duration) {
        makeText(context, context.getText(resId), duration);
    }
}
