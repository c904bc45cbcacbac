/*
 * Passes every touch on the compose screen to MAComposeScreen.onComposeTouch.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ComposeScreenTouchListener implements View.OnTouchListener {
    public final MAComposeScreen composeScreen;

    public ComposeScreenTouchListener(MAComposeScreen maComposeScreen) {
        this.composeScreen = maComposeScreen;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MAComposeScreen.onComposeTouch(this.composeScreen, view, motionEvent);
        // Returning true marks each touch as consumed, so the view's own touch handling does not
        // run.
        return true;
    }
}
