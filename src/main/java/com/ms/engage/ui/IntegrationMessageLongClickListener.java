/*
 * Long click listener that marks a long press on the message list so a touch listener can react to
 * the finger lifting afterwards.
 */
package com.ms.engage.ui;

import android.view.View;

class IntegrationMessageLongClickListener implements View.OnLongClickListener {

    /**
     * This params for performing a long press click
     */
    final MessageListRecyclerView listView;

    IntegrationMessageLongClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.listView = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        // This sets the flag that RightGifPreviewTouchListener reads and clears on ACTION_UP.
        listView.longPressed = true;
        // Returning false leaves the long click unconsumed, so the view's default long click
        // handling still runs.
        return false;
    }

}
