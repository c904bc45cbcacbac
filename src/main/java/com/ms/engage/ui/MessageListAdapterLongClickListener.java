/*
 * Sets the adapter's audioActive flag on long press; while it is set,
 * MessageListAdapterTouchListener consumes the next ACTION_UP so no click follows.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListAdapterLongClickListener implements  View.OnLongClickListener
{
     final MessageListAdapter adapter;

      MessageListAdapterLongClickListener(MessageListAdapter adapter) {
          this.adapter = adapter;
     }

     @Override
     public boolean onLongClick(View v) {
          adapter.audioActive = true;
          // Returning false leaves the long press unconsumed.
          return false;
     }
}
