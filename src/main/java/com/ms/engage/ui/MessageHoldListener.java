/*
 * Long click listener that sets the message list's longPressed flag and returns false, so the long
 * click is not consumed and default handling still runs.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageHoldListener implements View.OnLongClickListener{

    /**
     * This params for performing a long pressed action
     */
    final MessageListRecyclerView listView;

    MessageHoldListener(MessageListRecyclerView messageListRecyclerView){
        this.listView = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View v) {
        // A later touch listener reads this flag to swallow the ACTION_UP that ends the press.
        listView.longPressed = true;
        return false;
    }

}
