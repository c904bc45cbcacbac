/*
 * Adds or removes one message in its adapter's selection when a view is clicked, then asks the
 * adapter to refresh.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectListener implements View.OnClickListener {
    final EngageMMessage message;
    final MessageListAdapter adapter;

    MessageSelectListener(MessageListAdapter adapter, EngageMMessage msg) {
        this.adapter = adapter;
        this.message = msg;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Toggle the message in the selection
        if (adapter.selectedMessages.contains(message)) {
            adapter.selectedMessages.remove(message);
        } else {
            adapter.selectedMessages.add(message);
        }
        // The refresh follows either change so the list shows the new selection.
        MessageListAdapter.postRefreshMessage(adapter);
    }
}
