/*
 * Shows the soft keyboard for a DocumentShareScreen's input field each time a watched view gains
 * focus, and does nothing when focus is lost. The listener holds the screen so it can reach
 * inputField when the event fires.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.utils.KUtility;

class DocumentShareFocusListener implements View.OnFocusChangeListener {
    final DocumentShareScreen screen;

    DocumentShareFocusListener(final DocumentShareScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            KUtility.INSTANCE.showKeyboard((TextView) this.screen.inputField);
    }
}
