/*
 * Forwards a click on a comment row to the adapter's item click listener, passing a null parent,
 * the row position and that row's item id.
 */
package com.ms.engage.ui;

import android.view.View;

class CommentItemClickListener3 implements View.OnClickListener {
	final CommentsListAdapter adapter;
	final int position;

	CommentItemClickListener3(CommentsListAdapter commentsListAdapter, int i) {
		adapter = commentsListAdapter;
		position = i;
	}

	@Override
	public void onClick(View view) {
		adapter.itemClickListener.onItemClick(null, view, this.position, adapter.getItemId(this.position));
	}
}
