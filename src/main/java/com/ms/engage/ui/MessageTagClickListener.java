/*
 * Toggles the selection of a clicked message, but only while the list's isDeleted flag is set.
 * Clicks at any other time do nothing.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageTagClickListener implements View.OnClickListener {
    final MessageListRecyclerView listView;

    MessageTagClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.listView = messageListRecyclerView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.listView.isDeleted) {
            // The message comes from the view's tag, so each row view must be tagged with its
            // EngageMMessage or the cast fails.
            EngageMMessage engageMMessage = (EngageMMessage) view.getTag();
            MessageListRecyclerView.toggleSelection(this.listView, engageMMessage);
            this.listView.notifyListItemChanged(engageMMessage);
        }
    }
}
