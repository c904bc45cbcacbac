/*
 * Sets the adapter's audioActive flag on a long press and returns false, so the long press is not
 * consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener implements View.OnLongClickListener{
    final MessageListAdapter adapter;

    MessageLongClickListener(MessageListAdapter messageListAdapter){
        adapter = messageListAdapter;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.audioActive = true;
        return false;
    }
}
