/*
 * Shared touch handler that swallows every touch on the view it is set on.
 */
package com.ms.engage.ui.learns.adapters;

import android.view.MotionEvent;
import android.view.View;

public final class AllReviewsTouchListener implements View.OnTouchListener {
    public static final AllReviewsTouchListener INSTANCE = new AllReviewsTouchListener();

    private AllReviewsTouchListener() {
    }

    /**
     * Returning true consumes each event, so the view's own click and scroll handling never runs.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
