/*
 * Toggles a message's selection when its row is tapped, reading the EngageMMessage from the view's
 * tag.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class TextMessageSelectionClickListener implements View.OnClickListener {

    final MessageListRecyclerView view;

    TextMessageSelectionClickListener(MessageListRecyclerView view) {
        this.view = view;
    }


    @Override
    public void onClick(View v) {

        EngageMMessage observable = (EngageMMessage) v.getTag();

        // Delete mode is checked first and also refreshes the row. In acknowledgement selection
        // mode only the toggle runs, and outside both modes the tap does nothing.
        if (view.isDeleted) {
            MessageListRecyclerView.toggleSelection(view, observable);
            view.notifyListItemChanged(observable);
        } else if (view.ackSelectionMode) {
            MessageListRecyclerView.toggleAckedSelection(view, observable);
        }
    }


}
