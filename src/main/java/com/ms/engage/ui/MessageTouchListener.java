package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shares the longPressed flag with SystemMessageLongClickListener.
 */
class MessageTouchListener implements View.OnTouchListener {
	final MessageListRecyclerView view;
	
	MessageTouchListener(MessageListRecyclerView messageListRecyclerView) {
		view = messageListRecyclerView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// swallow the touch-up that ends a long press
		if(event.getAction() == MotionEvent.ACTION_UP && view.longPressed) {
			view.longPressed = false;
			return true;
		}
		// A new press clears any flag left over from an earlier gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			view.longPressed = false;
		}
		// All other events go to the view's own touch handling.
		return v.onTouchEvent(event);
	}
}
