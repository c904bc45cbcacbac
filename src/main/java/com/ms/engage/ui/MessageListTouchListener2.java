/*
 * Swallows one touch release after the adapter's audioActive flag has been set, and clears the
 * flag as it does so. A new press also clears the flag. Every other event goes to the view's own
 * onTouchEvent.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener2 implements View.OnTouchListener {
    final MessageListAdapter adapter;

    MessageListTouchListener2(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Consume the release once while the flag is set
            if (adapter.audioActive) {
                adapter.audioActive = false;
                return true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.audioActive = false;
        }

        return v.onTouchEvent(event);
    }
}
