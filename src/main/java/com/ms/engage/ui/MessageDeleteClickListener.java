/*
 * Toggles one message's selection in the list adapter and redraws the list, but only while the
 * adapter is in selection mode.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageDeleteClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;

    MessageDeleteClickListener(MessageListAdapter messageListAdapter, EngageMMessage engageMMessage) {
        this.adapter = messageListAdapter;
        this.message = engageMMessage;
    }

    @Override
    public void onClick(View view) {
        // Clicks made outside selection mode are ignored here.
        if (adapter.selectionMode) {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
    }
}
