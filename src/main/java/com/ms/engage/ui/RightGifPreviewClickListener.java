/*
 * Handles a click on a GIF preview in the message list; what happens depends on the list's current
 * mode. When isDeleted is set, the message in the view's tag is toggled and its row refreshed.
 * When ackSelectionMode is set, the message given at construction is toggled. Otherwise the tagged
 * message's GIF opens.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class RightGifPreviewClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final EngageMMessage message;

    RightGifPreviewClickListener(MessageListRecyclerView conversationThreadRecyclerView, EngageMMessage message) {
        this.recyclerView = conversationThreadRecyclerView;
        this.message = message;
    }

    @Override
    public void onClick(final View v) {
        EngageMMessage engageMMessage = (EngageMMessage) v.getTag();
        if (recyclerView.isDeleted) {
            MessageListRecyclerView.toggleSelection(recyclerView, engageMMessage);
            recyclerView.notifyListItemChanged(engageMMessage);
        } else if (recyclerView.ackSelectionMode) {
            MessageListRecyclerView.toggleAckedSelection(recyclerView, message);
        } else {
            recyclerView.openGifImage(recyclerView.context, engageMMessage);
        }
    }
}
