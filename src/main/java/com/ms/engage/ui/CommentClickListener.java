/*
 * Routes a click on a comment view to the adapter's click listener, choosing the parent or child
 * callback from the comment's parentID and passing the clicked view and its id.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentClickListener(CommentListExpandableRecyclerAdapter commentListExpandableRecyclerAdapter, Comment comment) {
        this.adapter = commentListExpandableRecyclerAdapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // A null, empty or "-1" parentID (in any letter case) marks a top-level comment; any other
        // value is treated as a reply.
        if (this.comment.parentID == null || this.comment.parentID.isEmpty()
                || this.comment.parentID.equalsIgnoreCase("-1")) {
            this.adapter.clickListener.onParentClick(this.comment, v.getId(), v);
        } else {
            this.adapter.clickListener.onChildClick(this.comment, v.getId(), v);
        }
    }
}
