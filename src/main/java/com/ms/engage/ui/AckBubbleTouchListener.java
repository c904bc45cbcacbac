/*
 * Touch handler for message bubbles that swallows the finger-up ending a long press, so the view's
 * own click handling does not also fire; every other event goes to the view.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class AckBubbleTouchListener implements View.OnTouchListener {
	final MessageListRecyclerView messageListView;

	AckBubbleTouchListener(MessageListRecyclerView messageListView2) {
		messageListView = messageListView2;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && messageListView.longPressed) {
			messageListView.longPressed = false;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Clearing the flag on each new press keeps a stale long press from eating a later
			// ordinary tap.
			messageListView.longPressed = false;
		}
		return v.onTouchEvent(event);
	}
}
