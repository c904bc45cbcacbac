/*
 * Separates the release that ends a long press from a normal tap on a message row.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class SystemMessageTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView listView;

    SystemMessageTouchListener(MessageListRecyclerView messageListRecyclerView) {
        this.listView = messageListRecyclerView;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Android's ACTION_UP is 1. After a long press the release is consumed and the flag is
        // cleared, so the view's onTouchEvent never sees it and no click follows.
        if (motionEvent.getAction() == 1 && this.listView.longPressed) {
            this.listView.longPressed = false;
            return true;
        }
        // ACTION_DOWN is 0. Each new touch clears a leftover long-press flag before the view
        // handles it.
        if (motionEvent.getAction() == 0) {
            this.listView.longPressed = false;
        }
        return view.onTouchEvent(motionEvent);
    }
}
