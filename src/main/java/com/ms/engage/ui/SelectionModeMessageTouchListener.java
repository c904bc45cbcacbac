/*
 * Touch filter for message rows that swallows the finger lift ending a long press. An ACTION_UP
 * while longPressed is set clears the flag and is consumed. ACTION_DOWN resets the flag, and every
 * other event goes to the view's onTouchEvent.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class SelectionModeMessageTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView recyclerView;

    SelectionModeMessageTouchListener(MessageListRecyclerView conversationThreadRecyclerView) {
        this.recyclerView = conversationThreadRecyclerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && recyclerView.longPressed) {
            recyclerView.longPressed = false;
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            recyclerView.longPressed = false;
        }
        return v.onTouchEvent(event);
    }
}
