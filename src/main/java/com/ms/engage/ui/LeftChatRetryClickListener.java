/*
 * Click handler for a received chat bubble. It acknowledges the EngageMMessage stored in the
 * clicked view's tag. With a network available and the message not yet acknowledged, it hides the
 * mark-as-read layout, dims the bubble, shows the ack progress bar and hides the keyboard, then
 * calls requestAckMessage.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class LeftChatRetryClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final MessageListRecyclerView.LeftChatItemHolder holder;

    LeftChatRetryClickListener(MessageListRecyclerView recyclerView, MessageListRecyclerView.LeftChatItemHolder holder) {
        this.recyclerView = recyclerView;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EngageMMessage engageMMessage = (EngageMMessage) v.getTag();
        // Offline taps change nothing, so the bubble stays as it was and can be tapped again
        // later.
        if (Utility.isNetworkAvailable(recyclerView.context)) {
            // Messages already acknowledged are ignored, so repeated taps don't send a second
            // request.
            if (engageMMessage.haveIAcked) return;

            holder.markAsReadLayout.setVisibility(View.GONE);
            holder.bubbleInnerLayout.setAlpha(0.5f);
            holder.ackProgressBar.setVisibility(View.VISIBLE);
            Utility.hideKeyboard(recyclerView.activity);
            MessageListRecyclerView.requestAckMessage(recyclerView, engageMMessage);
        }
    }
}
