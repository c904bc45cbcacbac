/*
 * Click handler for one message row. In selection mode it toggles that message's selection and
 * redraws the list; otherwise it sends an acknowledgement request for the message along with the
 * row's view.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageListAdapterClickListener implements View.OnClickListener
{
     final MessageListAdapter adapter;
     final EngageMMessage message;
     final View view;

      MessageListAdapterClickListener(MessageListAdapter adapter, EngageMMessage message, View view) {
          this.adapter = adapter;
          this.message = message;
          this.view = view;
     }

     @Override
     public void onClick(View v) {
          if (adapter.selectionMode) {
               // In selection mode, toggle message selection
               MessageListAdapter.toggleMessageSelection(adapter,message);
               // notifyDataSetChanged rebinds every row, so the selection marks stay current.
               adapter.notifyDataSetChanged();
          } else {
               MessageListAdapter.sendAckRequest(adapter,message, view);
          }
     }
}
