package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Works with the long-click listener: after a long press, the click on release must not fire.
 */
class MessageListRecyclerViewTouchListener implements View.OnTouchListener
{
     final MessageListRecyclerView view;

      MessageListRecyclerViewTouchListener(MessageListRecyclerView view) {
          this.view = view;
     }

     @Override
     public boolean onTouch(View view, MotionEvent event) {
          // Reset the flag when touch ends
          if (event.getAction() == MotionEvent.ACTION_UP) {
               // Consuming ACTION_UP here stops the click listener firing after a long press.
               if (this.view.longPressed) {
                    this.view.longPressed = false;
                    // Consume the touch event to prevent the click listener from triggering
                    return true;
               }
          }
          // Clear the flag when touch starts
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
               // A new gesture starts with the flag cleared, so a stale value cannot swallow the
               // next tap.
               this.view.longPressed = false;
          }

          // Let the view handle the event
          return view.onTouchEvent(event);
     }
}
