/*
 * Passes editor actions from the location search field to the screen's static handler and always
 * returns true, so every action is treated as consumed.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class LocationSearchActionListener implements TextView.OnEditorActionListener {
    public final LocationSelection screen;

    public LocationSearchActionListener(LocationSelection screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
        LocationSelection.handleEditorAction(screen, v, actionId, e);
        return true;
    }
}
