/*
 * Passes every touch on the view to the compose screen's keyboard handler, then returns false so
 * the view still processes the touch normally.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class MAComposeTouchListener implements View.OnTouchListener {
    public final MAComposeScreen activity;

    public MAComposeTouchListener(MAComposeScreen mAComposeScreen) {
        this.activity = mAComposeScreen;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MAComposeScreen.showKeyboardOnTouch(this.activity, view, motionEvent);
        return false;
    }
}
