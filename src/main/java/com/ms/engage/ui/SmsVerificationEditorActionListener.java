/*
 * Whatever the screen's own listener returns is dropped, and false is always returned, so the
 * editor action is never reported as consumed here.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Routes editor actions from the verification input to the screen's handler.
 */
public final class SmsVerificationEditorActionListener implements TextView.OnEditorActionListener {
    public final SMSVerification screen;

    public SmsVerificationEditorActionListener(final SMSVerification screen) {
        this.screen = screen;
    }

    @Override public final boolean onEditorAction(final TextView view, final int n, final KeyEvent keyEvent) {
        // The screen's listener is fetched on every action, so a replacement listener takes effect
        // on the next action.
        this.screen.getEditorActionListener().onEditorAction(view, n, keyEvent);
        return false;
    }
}
