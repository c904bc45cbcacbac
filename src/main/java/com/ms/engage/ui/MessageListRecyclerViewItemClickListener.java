/*
 * Branches the same way as the other click listener: the clicked view's tag supplies the message.
 * It is opened on the web when isDeleted is false, and toggled in the acked or plain selection
 * when it is true.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageListRecyclerViewItemClickListener implements View.OnClickListener
{
     final MessageListRecyclerView view;

      MessageListRecyclerViewItemClickListener(MessageListRecyclerView view) {
          this.view = view;
     }

     @Override
     public void onClick(View v) {
          EngageMMessage message = (EngageMMessage) v.getTag();
          if (!view.isDeleted) {
               view.redirectToWeb(message);
          } else {
               if (view.ackSelectionMode) {
                    // No item refresh follows this toggle; only the plain selection branch calls
                    // notifyListItemChanged.
                    MessageListRecyclerView.toggleAckedSelection(view, message);
               } else {
                    //toggle selection
                    MessageListRecyclerView.toggleSelection(view,message);
                    view.notifyListItemChanged(message);
               }
          }
     }
}
