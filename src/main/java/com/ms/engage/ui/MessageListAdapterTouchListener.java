package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Works with the long-click listener: after an audio long press, the release must not trigger a
 * click.
 */
class MessageListAdapterTouchListener implements View.OnTouchListener
{
      final MessageListAdapter adapter;

       MessageListAdapterTouchListener(MessageListAdapter adapter) {
          this.adapter = adapter;
     }

     @Override
     public boolean onTouch(View view, MotionEvent event) {
          // Reset the flag when touch ends
          if (event.getAction() == MotionEvent.ACTION_UP) {
               // Consuming ACTION_UP after a long press stops the click listener from running.
               if (adapter.audioActive) {
                    adapter.audioActive = false;

                    // Consume the touch event to prevent the click listener from triggering
                    return true;
               }
          }
          // Clear the flag when touch starts
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
               // Each gesture starts with the flag cleared, so an earlier long press cannot
               // swallow this tap.
               adapter.audioActive = false;
          }

          // Let the view handle the event
          return view.onTouchEvent(event);
     }
}
