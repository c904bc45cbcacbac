/*
 * Opens the profile of a comment's author on click by handing the comment's fromUserId to the
 * adapter's openUserProfile helper.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentsListAuthorClickListener implements View.OnClickListener {
	final CommentsListAdapter adapter;
	final Comment comment;

	CommentsListAuthorClickListener(CommentsListAdapter commentsListAdapter, Comment comment) {
		adapter = commentsListAdapter;
		this.comment = comment;
	}

	@Override
	public void onClick(View v) {
		CommentsListAdapter.openUserProfile(adapter, this.comment.fromUserId);
	}
}
