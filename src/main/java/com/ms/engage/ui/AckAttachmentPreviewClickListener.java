/*
 * Handles taps on an acknowledgement attachment preview in a message list: while the adapter is in
 * selection mode, a tap toggles the message's selection and redraws the whole list; otherwise it
 * opens the adapter's initials dialog for the stored view and message.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class AckAttachmentPreviewClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;
    final View view;

    AckAttachmentPreviewClickListener(MessageListAdapter adapter, EngageMMessage message,
                          View view) {
        this.adapter = adapter;
        this.message = message;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectionMode) {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        } else
            adapter.showEnterInitailsDialog(view, message);
    }
}
