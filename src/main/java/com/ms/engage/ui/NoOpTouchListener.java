/*
 * Shared stateless touch listener, with a private constructor so INSTANCE is the only one.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

// Touch listener that never consumes the event
public final class NoOpTouchListener implements View.OnTouchListener {

    public static final NoOpTouchListener INSTANCE = new NoOpTouchListener();

    private NoOpTouchListener() {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view's own touch handling still run.
        return false;
    }
}
