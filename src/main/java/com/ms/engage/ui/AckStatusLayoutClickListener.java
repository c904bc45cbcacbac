/*
 * Handles a tap on a message's acknowledge control in the message list. The tapped view's tag
 * carries the EngageMMessage. When the device is online and the message is not yet acknowledged,
 * the listener hides one layout, dims another, shows a progress bar and passes the message to
 * MessageListRecyclerView.requestAckMessage.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class AckStatusLayoutClickListener implements View.OnClickListener {

    final MessageListRecyclerView      recyclerView;

    final LinearLayout      hideLayout;

    final LinearLayout      dimLayout;

    final ProgressBar       progressBar;

    AckStatusLayoutClickListener(MessageListRecyclerView recyclerView, LinearLayout hideLayout, LinearLayout dimLayout, ProgressBar progressBar) {
        this.recyclerView   = recyclerView;
        this.hideLayout     = hideLayout;
        this.dimLayout      = dimLayout;
        this.progressBar    = progressBar;
    }

    @Override
    public void onClick(View v) {
        EngageMMessage message = (EngageMMessage) v.getTag();
        // Taps made offline, and taps on messages already acknowledged, do nothing at all.
        if(Utility.isNetworkAvailable(recyclerView.context) && !message.haveIAcked){
            hideLayout.setVisibility(View.GONE);
            dimLayout.setAlpha(0.5f);
            // Disabling the tapped view keeps further taps from sending another request after the
            // first one.
            v.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            Utility.hideKeyboard(recyclerView.activity);
            MessageListRecyclerView.requestAckMessage(recyclerView, message);
        }
    }


}
