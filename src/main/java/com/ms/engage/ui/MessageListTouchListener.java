/*
 * Intercepts touches on message list items to reset the adapter's audioActive flag before normal
 * touch handling.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener
    implements android.view.View.OnTouchListener
{

    final MessageListAdapter adapter;

    MessageListTouchListener(MessageListAdapter messagelistadapter)
    {
        adapter = messagelistadapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // An up while audioActive is set clears the flag and consumes the release.
        if(event.getAction() == MotionEvent.ACTION_UP && adapter.audioActive)
        {
            adapter.audioActive = false;
            return true;
        }
        // A new press also clears the flag; every event except a consumed up is passed on to the
        // view's own onTouchEvent.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
            adapter.audioActive = false;
        return view.onTouchEvent(event);
    }
}
