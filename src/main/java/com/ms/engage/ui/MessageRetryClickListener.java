/*
 * Click handler that acknowledges the EngageMMessage held in the clicked view's tag. It works on
 * the layout, card and progress bar passed in at construction, rather than on a view holder. When
 * online and not yet acknowledged, it hides the layout, dims the card, disables the clicked view,
 * shows progress, hides the keyboard, and then requests the acknowledgement.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class MessageRetryClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final LinearLayout layout;
    final CardView cardView;
    final ProgressBar progressBar;

    MessageRetryClickListener(MessageListRecyclerView recyclerView, LinearLayout layout, CardView cardView, ProgressBar progressBar) {
        this.recyclerView = recyclerView;
        this.layout = layout;
        this.cardView = cardView;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold an EngageMMessage, or this cast throws.
        EngageMMessage engageMMessage = (EngageMMessage) v.getTag();
        if (Utility.isNetworkAvailable(recyclerView.context)) {
            if (engageMMessage.haveIAcked) return;

            layout.setVisibility(View.GONE);
            cardView.setAlpha(0.5f);
            // Disabling the clicked view blocks repeat taps while the request is pending. Nothing
            // in this listener re-enables it.
            v.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            Utility.hideKeyboard(recyclerView.activity);
            MessageListRecyclerView.requestAckMessage(recyclerView, engageMMessage);
        }
    }
}
