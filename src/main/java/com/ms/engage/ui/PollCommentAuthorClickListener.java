/*
 * On tap, passes the author id of a comment, fixed when the listener is built, to the adapter's
 * static user-click handler.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class PollCommentAuthorClickListener implements View.OnClickListener {
	final CommentsExpandableListAdapter adapter;
	final Comment comment;

	PollCommentAuthorClickListener(CommentsExpandableListAdapter commentsExpandableListAdapter, Comment comment2) {
		adapter = commentsExpandableListAdapter;
		comment = comment2;
	}

	@Override
	public void onClick(View v) {
		CommentsExpandableListAdapter.onCommentUserClick(adapter, comment.fromUserId);
	}
}
