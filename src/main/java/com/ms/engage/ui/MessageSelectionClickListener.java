/*
 * Toggles the message stored as the clicked view's tag in the adapter's selectedMessages, then
 * asks the adapter to refresh the list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectionClickListener implements View.OnClickListener {

    final MessageListAdapter adapter;

    MessageSelectionClickListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        // The view's tag must be an EngageMMessage, or the cast throws.
        EngageMMessage m = (EngageMMessage) v.getTag();

        if (adapter.selectedMessages.contains(m))
            adapter.selectedMessages.remove(m);
        else
            adapter.selectedMessages.add(m);

        MessageListAdapter.postRefreshMessage(adapter);

    }
}
