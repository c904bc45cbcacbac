/*
 * Shared touch handler that blocks all touches on the rating view it is set on.
 */
package com.ms.engage.ui.learns.fragments;

import android.view.MotionEvent;
import android.view.View;

public final class ShowRatingTouchListener implements View.OnTouchListener {
    public static final ShowRatingTouchListener INSTANCE = new ShowRatingTouchListener();

    private ShowRatingTouchListener() {
    }

    /**
     * Returning true consumes every event, keeping the rating from reacting to touches.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
