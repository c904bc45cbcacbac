/*
 * Touch listener that passes every touch on the compose screen's text view to
 * MAComposeScreen.onPresenceDrawableTouch along with the text view bound at construction.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class ComposeTouchListener implements View.OnTouchListener
{
    public final MAComposeScreen composeScreen;
    public final TextView textView;

    public ComposeTouchListener(MAComposeScreen composeScreen, TextView textView)
    {
        this.composeScreen = composeScreen;
        this.textView = textView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        MAComposeScreen.onPresenceDrawableTouch(composeScreen, textView, v, event);
        // Returning true consumes every event, so the view's own onTouchEvent, and with it normal
        // click and focus handling, never runs for this view.
        return true;
    }
}
