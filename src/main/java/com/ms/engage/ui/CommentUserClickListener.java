/*
 * Opens the profile of the comment's author when the view is clicked, passing the author's user ID
 * to the adapter's static openProfile helper.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentUserClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentUserClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        CommentListExpandableRecyclerAdapter.openProfile(adapter, comment.fromUserId);
    }
}
