/*
 * Opens the soft keyboard on the share screen's message input when a touch is released, never
 * consuming the event so the view still handles it.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.utils.KUtility;

import java.util.Objects;

public final class KeyboardShowTouchListener implements View.OnTouchListener {
    public final ShareScreen shareScreen;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ShareScreen shareScreen = this.shareScreen;
        // Fails at once if built with a null screen.
        Objects.requireNonNull(shareScreen);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            KUtility.INSTANCE.showKeyboard(shareScreen.messageInput);
        }
        return false;
    }

    public KeyboardShowTouchListener(ShareScreen shareScreen) {
        this.shareScreen = shareScreen;
    }
}
