/*
 * In selection mode a click toggles the message's selection and redraws the list. Otherwise it
 * sends an acknowledgement request for the message through the adapter, passing the view captured
 * at construction rather than the clicked one.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;
    final View view;

    MessageItemClickListener(MessageListAdapter adapter, EngageMMessage message, View view) {
        this.adapter = adapter;
        this.message = message;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if(adapter.selectionMode)
        {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
        else
        {
            MessageListAdapter.sendAckRequest(adapter, message, view);

        }
    }
}
