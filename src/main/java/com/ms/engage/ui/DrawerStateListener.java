/*
 * Refreshes MAComposeScreen's right drawer whenever the menu drawer reports new state 8 or 4. It
 * hides the keyboard, rebuilds the drawer options from the screen's colleague and conv, then adds
 * the coworker view; other state changes are ignored.
 */
package com.ms.engage.ui;

import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.util.Objects;

public final class DrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener {
    public final MAComposeScreen activity;

    @Override
    public final void onDrawerStateChange(int oldState, int newState) {
        MAComposeScreen activity = this.activity;
        Objects.requireNonNull(activity);
        if (newState == 8 || newState == 4) {
            Utility.hideKeyboard(activity._instance.get());
            activity.updateRightDrawerOptionsList(activity.colleague, activity.conv);
            activity.addCoworkerView();
        }
    }

    public DrawerStateListener(MAComposeScreen mAComposeScreen) {
        this.activity = mAComposeScreen;
    }
}
