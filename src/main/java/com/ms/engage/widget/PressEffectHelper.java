/*
 * Dims a view on press through a touch listener that replaces any the view already had; remove
 * clears that listener and restores full opacity.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed. The touch is not consumed, so clicks still reach the view.
 */
public class PressEffectHelper {

    private static final float PRESSED_ALPHA = 0.5f;

    @SuppressLint("ClickableViewAccessibility")
    public static void attach(View view) {
        if (view == null)
            return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(PRESSED_ALPHA);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        });
    }

    public static void remove(View view) {
        if (view == null)
            return;
        view.setOnTouchListener(null);
        // Reset here too, in case the listener is removed while the view is still dimmed.
        view.setAlpha(1f);
    }
}
