/*
 * Records a long press on the view's longPressed flag, which MessageListRecyclerViewTouchListener
 * clears and uses to swallow the following ACTION_UP.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListRecyclerViewLongClickListener implements View.OnLongClickListener
{
     final MessageListRecyclerView view;

      MessageListRecyclerViewLongClickListener(MessageListRecyclerView view) {
          this.view = view;
     }

     @Override
     public boolean onLongClick(View v) {
          // Handle the long press
          view.longPressed = true;
          // Returning false lets other long-click handling continue.
          return false;
     }
}
