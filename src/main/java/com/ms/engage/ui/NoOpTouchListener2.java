package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener2 implements View.OnTouchListener {
    public static final NoOpTouchListener2 INSTANCE = new NoOpTouchListener2();

    private NoOpTouchListener2() {
    }

    /**
     * Returning true consumes every touch, so the view's own touch and click handling never runs.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
