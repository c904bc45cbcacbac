/*
 * Touch listener that swallows the finger-up ending a long press flagged by audioActive, so no
 * click follows it; every other event is passed to the view.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageAdapterTouchListener implements View.OnTouchListener {
    final MessageListAdapter adapter;

    MessageAdapterTouchListener(MessageListAdapter messageListAdapter) {
        adapter = messageListAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && adapter.audioActive) {
            adapter.audioActive = false;
            return true;
        }
        // Each new touch clears a stale flag, so an ordinary tap is not swallowed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.audioActive = false;
        }
        return v.onTouchEvent(event);
    }
}
