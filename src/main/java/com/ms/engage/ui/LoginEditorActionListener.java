/*
 * Forwards editor actions from a login text field to LoginView's static handler, together with the
 * login view.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.widget.TextView;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final LoginView loginView;

    public LoginEditorActionListener(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        LoginView.onEditorAction(this.loginView, textView, actionId, keyEvent);
        // Returning false reports the action as unhandled, so default handling still runs.
        return false;
    }
}
