/*
 * Uses the adapter's audioActive flag to keep the release that ends a long press from reaching the
 * view.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener6 implements View.OnTouchListener {
    final MessageListAdapter adapter;

    MessageListTouchListener6(MessageListAdapter messageListAdapter) {
        this.adapter = messageListAdapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (adapter.audioActive) {
                adapter.audioActive = false;
                // Returning true keeps this release from view.onTouchEvent, so no click follows
                // the long press.
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press clears any leftover flag.
            adapter.audioActive = false;
        }
        return view.onTouchEvent(event);
    }
}
