/*
 * Handles a tap on a message row. Outside selection mode it opens, through the adapter, the
 * message given at construction. In selection mode it toggles the message held in the clicked
 * view's tag and redraws the whole list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageClickListener implements View.OnClickListener {

    final EngageMMessage message;
    final MessageListAdapter adapter;


    MessageClickListener(MessageListAdapter adapter, EngageMMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectionMode) {
            adapter.redirectToWeb(message);
        } else {
            // The view tag must hold an EngageMMessage, or the cast throws.
            MessageListAdapter.toggleMessageSelection(adapter, (EngageMMessage) view.getTag());
            adapter.notifyDataSetChanged();
        }
    }
}
