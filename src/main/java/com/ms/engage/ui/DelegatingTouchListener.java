/*
 * Forwards touch events to a static handler on the activity given at construction, choosing the
 * location view or the login view by mode.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class DelegatingTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (mode) {
            case 0:
                AssociateLocationView.handleTouch((AssociateLocationView) target, view, event);
                // The location path always reports the event as unconsumed, so normal touch
                // handling goes on.
                return false;
            default:
                LoginView loginView = (LoginView) target;
                return LoginView.onDomainTouch(loginView, view, event);
        }
    }

    public DelegatingTouchListener(BaseActivity activity, int i) {
        this.mode = i;
        this.target = activity;
    }
}
