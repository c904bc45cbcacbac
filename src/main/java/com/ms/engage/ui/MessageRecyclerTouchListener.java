/*
 * Touch listener for the message recycler view that consumes the finger-up after a long press,
 * using the longPressed flag set by the recycler's long-click listeners, and passes every other
 * event to the view.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageRecyclerTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView recyclerView;

    MessageRecyclerTouchListener(MessageListRecyclerView messageListRecyclerView) {
        recyclerView = messageListRecyclerView;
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
