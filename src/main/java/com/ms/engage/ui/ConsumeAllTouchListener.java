/*
 * A single shared touch listener that reports every touch as handled, so the view it is set on
 * passes none of its touches on.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeAllTouchListener implements View.OnTouchListener {
    public static final ConsumeAllTouchListener INSTANCE = new ConsumeAllTouchListener();

    private ConsumeAllTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
