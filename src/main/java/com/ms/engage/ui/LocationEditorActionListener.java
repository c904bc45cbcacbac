/*
 * Sends editor actions from a text field to LocationScreen.handleEditorAction along with the
 * screen.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class LocationEditorActionListener implements TextView.OnEditorActionListener {

    public final LocationScreen screen;

    public LocationEditorActionListener(LocationScreen locationScreen) {
        this.screen = locationScreen;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        LocationScreen.handleEditorAction(this.screen, textView, actionId, keyEvent);
        // Returns true for every action, so the IME's default handling never runs.
        return true;
    }
}
