/*
 * Shows the soft keyboard for the document share screen's input view whenever that view is
 * touched.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.utils.KUtility;

class KeyboardTouchListener implements View.OnTouchListener {
    final DocumentShareScreen screen;

    KeyboardTouchListener(DocumentShareScreen documentShareScreen) {
        this.screen = documentShareScreen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KUtility.INSTANCE.showKeyboard((TextView) this.screen.inputView);
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}
