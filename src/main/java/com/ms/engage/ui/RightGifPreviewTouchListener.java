package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class RightGifPreviewTouchListener implements View.OnTouchListener {

    /**
     * This params are for the performing a long click action
     */
    final MessageListRecyclerView listView;

    RightGifPreviewTouchListener(MessageListRecyclerView messageListRecyclerView) {
        this.listView = messageListRecyclerView;
    }

    // Consumes the ACTION_UP that ends a long press
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // After a long press, the release is consumed and the flag cleared, so the view never sees
        // it as an ordinary click.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && listView.longPressed) {
            listView.longPressed = false;
            return true;
        }

        // A new press clears any leftover flag, for example from a gesture that ended without
        // ACTION_UP.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            listView.longPressed = false;

        // All other events go to the view's own handling.
        return view.onTouchEvent(motionEvent);
    }

}
