/*
 * Click handler for an acknowledgement chat row: in isDeleted mode it toggles the tapped message's
 * selection and redraws that row, in ackSelectionMode it toggles acked selection, and otherwise it
 * requests an acknowledgement.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

/**
 * Handles taps on an acknowledgement chat item.
 */
class AckMessageTapHandler implements View.OnClickListener {
    final MessageListRecyclerView messageListView;
    final EngageMMessage message;
    final MessageListRecyclerView.AckChatItemHolder holder;
    AckMessageTapHandler(MessageListRecyclerView messageListView, EngageMMessage message,
                                MessageListRecyclerView.AckChatItemHolder holder) {
        this.messageListView = messageListView;
        this.message = message;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        // The tapped message is read from the view's tag, while the ackSelectionMode branch passes
        // the constructor's message, so the two must refer to the same row.
        EngageMMessage mMessage = (EngageMMessage) v.getTag();
        if (messageListView.isDeleted) {
            MessageListRecyclerView.toggleSelection(messageListView, mMessage);
            messageListView.notifyListItemChanged(mMessage);
        } else if (messageListView.ackSelectionMode) {
            MessageListRecyclerView.toggleAckedSelection(messageListView, message);
        } else if (Utility.isNetworkAvailable(messageListView.context) && !mMessage.haveIAcked) {
            Utility.hideKeyboard(messageListView.activity);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.startProgress();
            MessageListRecyclerView.requestAckMessage(messageListView, mMessage);
        }

    }
}
