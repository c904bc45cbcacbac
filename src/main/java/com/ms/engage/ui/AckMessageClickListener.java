/*
 * Handles a tap on an acknowledgement chat row by picking one of three actions in priority order:
 * selection toggling while the list is in isDeleted mode, acked-selection toggling in
 * ackSelectionMode, and otherwise sending the acknowledgement.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

/**
 * Handles taps on an acknowledgement chat item.
 */
class AckMessageClickListener implements View.OnClickListener {
    final MessageListRecyclerView messageListView;
    final EngageMMessage message;
    final MessageListRecyclerView.AckChatItemHolder holder;
    AckMessageClickListener(MessageListRecyclerView messageListView, EngageMMessage message, MessageListRecyclerView.AckChatItemHolder holder) {
        this.messageListView = messageListView;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The message comes from the view's tag, so each row must be tagged with its
        // EngageMMessage; only the ackSelectionMode branch uses the message passed to the
        // constructor instead.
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
