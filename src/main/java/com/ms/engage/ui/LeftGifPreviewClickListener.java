/*
 * Handles a tap on a GIF preview in the message list in one of three modes. In delete mode it
 * toggles the tapped message's selection and redraws its row, in acknowledgement selection mode it
 * toggles the acknowledged selection, and otherwise it opens the GIF.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class LeftGifPreviewClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final EngageMMessage message;

    LeftGifPreviewClickListener(MessageListRecyclerView listView, EngageMMessage message) {
        recyclerView = listView;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The tapped message is read from the view's tag, while the acknowledged toggle uses the
        // message given at construction.
        EngageMMessage selectedMessage = (EngageMMessage) view.getTag();
        if (recyclerView.isDeleted) {
            MessageListRecyclerView.toggleSelection(recyclerView, selectedMessage);
            recyclerView.notifyListItemChanged(selectedMessage);
        } else if (this.recyclerView.ackSelectionMode) {
            MessageListRecyclerView.toggleAckedSelection(recyclerView, message);
        } else {
            MessageListRecyclerView messageListRecyclerView = recyclerView;
            messageListRecyclerView.openGifImage(messageListRecyclerView.context, selectedMessage);
        }
    }
}
