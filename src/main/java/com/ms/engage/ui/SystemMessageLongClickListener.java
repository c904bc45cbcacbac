/*
 * Marks the message list as long-pressed on a long click, returning false so the long click is not
 * reported as consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class SystemMessageLongClickListener implements View.OnLongClickListener {
	final MessageListRecyclerView view;

	SystemMessageLongClickListener(MessageListRecyclerView messageListRecyclerView) {
		view = messageListRecyclerView;
	}

	@Override
	public boolean onLongClick(View view) {
		this.view.longPressed = true;
		return false;
	}
}
