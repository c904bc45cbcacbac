/*
 * Click handler for one message row: in selection mode it toggles that message's selection and
 * refreshes the whole list, and outside selection mode a click does nothing here.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemClickListener5 implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;

    MessageItemClickListener5(MessageListAdapter messageListAdapter, EngageMMessage msg) {
        adapter = messageListAdapter;
        message = msg;
    }

    public void onClick(View view) {
        if (adapter.selectionMode) {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
    }
}
