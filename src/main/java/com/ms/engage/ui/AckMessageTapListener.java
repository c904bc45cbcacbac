/*
 * Decides what a tap on an acknowledgement chat row does, checking isDeleted first, then
 * ackSelectionMode, then whether an acknowledgement can be sent.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

/**
 * Handles taps on an acknowledgement chat item.
 */
class AckMessageTapListener implements View.OnClickListener {
    final MessageListRecyclerView messageListView;
    final EngageMMessage message;
    final MessageListRecyclerView.AckChatItemHolder holder;
    AckMessageTapListener(MessageListRecyclerView messageListView, EngageMMessage message,
                                 MessageListRecyclerView.AckChatItemHolder holder) {
        this.messageListView = messageListView;
        this.message = message;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        // The view's tag supplies the message for the delete and acknowledge branches; the
        // constructor's message is used only when toggling acked selection.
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
