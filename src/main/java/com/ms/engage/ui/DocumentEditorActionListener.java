/*
 * Turns the keyboard's "next" action in a text field on the document share screen into a space
 * key-down event sent to that screen's input view.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DocumentEditorActionListener implements TextView.OnEditorActionListener {

    final DocumentShareScreen screen;

    DocumentEditorActionListener(DocumentShareScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onEditorAction(TextView widget, int actionId, KeyEvent event) {
        // On "next", feed a space key press to the input view
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            screen.inputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        }
        // Returning true marks every editor action as handled, not just "next", so the default
        // editor behaviour never runs for this field.
        return true;
    }
}
