/*
 * Maps horizontal swipes on the camera screen to capture modes, leaving vertical swipes without
 * effect.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.widget.OnSwipeTouchListener;

/**
 * Switches the camera mode on horizontal swipes.
 */
class CameraSwipeTouchListener extends OnSwipeTouchListener {
    final CameraActivity activity;
    CameraSwipeTouchListener(CameraActivity activity, Context c) {
        super(c);
        this.activity = activity;
    }

    /**
     * A swipe to the right selects photo mode and a swipe to the left selects video mode.
     */
    @Override
    public void onSwipeRight() {
        activity.selectPhotoMode();
    }

    @Override
    public void onSwipeLeft() {
        activity.selectVideoMode();
    }

    @Override
    public void onSwipeTop() {
    }

    @Override
    public void onSwipeBottom() {
    }

    /**
     * Returns the inherited gesture detector's result, so a touch counts as consumed only when the
     * detector handles it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
