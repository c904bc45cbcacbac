/*
 * Routes a click on a comment row to the adapter's click callback, as a child click for replies
 * and as a parent click otherwise.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentItemClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentItemClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // A comment counts as a reply only when its parent ID is non-null, non-empty and not "-1";
        // a parent ID of "-1" goes to onParentClick.
        if (comment.parentID != null
                && !comment.parentID.isEmpty()
                && !comment.parentID.equals("-1")) {
            adapter.clickListener.onChildClick(comment, v.getId(), v);
            return;
        } else {
            adapter.clickListener.onParentClick(comment, v.getId(), v);
            return;
        }
    }
}
