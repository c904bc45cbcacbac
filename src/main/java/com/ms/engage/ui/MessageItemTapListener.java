/*
 * Reads the EngageMMessage stored as the clicked view's tag and, depending on the list's mode
 * flags, toggles it in the selection or in the acknowledgement selection.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageItemTapListener implements View.OnClickListener
{
    final MessageListRecyclerView view;

    MessageItemTapListener(MessageListRecyclerView view)
    {
        this.view = view;
    }

    public void onClick(View v)
    {
        final EngageMMessage message = (EngageMMessage) v.getTag();
        // isDeleted is checked first, so it wins when both flags are set, and only this branch
        // refreshes the row.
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
