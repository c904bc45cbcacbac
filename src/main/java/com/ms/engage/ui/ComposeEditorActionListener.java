/*
 * Editor action listener for the compose screen. When the IME Done action fires, it hides the
 * keyboard and reports the event as handled. Any other action returns false, so the default editor
 * behaviour still runs.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ms.engage.utils.Utility;

public final class ComposeEditorActionListener implements TextView.OnEditorActionListener {
    public final MAComposeScreen screen;

    @Override public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
        final MAComposeScreen screen = this.screen;
        boolean handled;
        // Only Done hides the keyboard and consumes the event.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The keyboard is hidden through the activity held by the screen's _instance
            // reference, not through the view argument.
            Utility.hideKeyboard(screen._instance.get());
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    public ComposeEditorActionListener(final MAComposeScreen screen) {
        this.screen = screen;
    }
}
