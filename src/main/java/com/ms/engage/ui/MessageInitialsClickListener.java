/*
 * In selection mode a click toggles the message's selection and refreshes the whole list.
 * Otherwise it opens the adapter's dialog for entering initials for the message, passing the view
 * given at construction.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageInitialsClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;
    final View view;

    MessageInitialsClickListener(MessageListAdapter adapter, EngageMMessage message, View view) {
        this.adapter = adapter;
        this.message = message;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if(adapter.selectionMode)
        {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.showEnterInitailsDialog( view,  message);
        }
    }
}
