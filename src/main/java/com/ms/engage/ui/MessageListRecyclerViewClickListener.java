/*
 * Handles a message tap using the message stored in the clicked view's tag. It normally opens the
 * message through redirectToWeb; when isDeleted is set, it toggles either the acked selection or
 * the plain selection.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageListRecyclerViewClickListener implements View.OnClickListener
{
      final MessageListRecyclerView view;

      MessageListRecyclerViewClickListener(MessageListRecyclerView view) {
          this.view = view;
     }

     @Override
     public void onClick(View v) {
          // The tag must hold an EngageMMessage, or the cast throws.
          EngageMMessage message = (EngageMMessage) v.getTag();
          if (!view.isDeleted) {
               view.redirectToWeb( message);
          } else {
               if (view.ackSelectionMode) {
                    MessageListRecyclerView.toggleAckedSelection(view,message);
               } else {
                    //toggle selection
                    MessageListRecyclerView.toggleSelection(view,message);
                    // Only the plain selection branch refreshes the item here.
                    view.notifyListItemChanged(message);
               }
          }
     }
}
