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
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Action 1 is ACTION_UP and 0 is ACTION_DOWN. An up while audioActive is set clears the
        // flag and consumes the release.
        if(motionevent.getAction() == 1 && adapter.audioActive)
        {
            adapter.audioActive = false;
            return true;
        }
        if(motionevent.getAction() == 0)
            adapter.audioActive = false;
        return view.onTouchEvent(motionevent);
    }
}
