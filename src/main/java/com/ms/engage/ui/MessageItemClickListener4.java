/*
 * Handles a tap on a message row whose tag holds the EngageMMessage. When isDeleted is set, it
 * toggles that message's selection and refreshes its row. Otherwise, in ack selection mode, it
 * toggles acknowledgement selection.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemClickListener4 implements View.OnClickListener
{
    final MessageListRecyclerView view;

    MessageItemClickListener4(MessageListRecyclerView view)
    {
        this.view = view;
    }

    public void onClick(View v)
    {
        final EngageMMessage message = (EngageMMessage) v.getTag();
        // If neither flag is set, the click does nothing.
        if (view.isDeleted)
        {
            MessageListRecyclerView.toggleSelection(view, message);
            view.notifyListItemChanged(message);
        }
		else if (view.ackSelectionMode)
		{
			MessageListRecyclerView.toggleAckedSelection(view, message);
		}
    }
}
