/*
 * Opens the reactions list for one comment when its likes area is clicked. The shared
 * Cache.likeList is emptied first. An intent for ListMemberReactionListView then carries the
 * comment id, the adapter's feedId, and the str_downvote resource id as "from", and is started
 * from the adapter's context.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

import ms.imfusion.model.MModel;

class CommentsListLikesClickListener implements View.OnClickListener {
    final CommentsListAdapter adapter;
    final Comment comment;

    CommentsListLikesClickListener(CommentsListAdapter commentsListAdapter, Comment comment) {
        this.adapter = commentsListAdapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        Cache.likeList.clear();
        Intent commentIntent = new Intent((Context) adapter.contextReference.get(), ListMemberReactionListView.class);
        commentIntent.putExtra("commentId", ((MModel) comment).id);
        commentIntent.putExtra("feedId", adapter.feedId);
        commentIntent.putExtra("from", R.string.str_downvote);
        // A BaseActivity context is flagged with isActivityPerformed before the launch; any
        // context is cast to Activity to start it.
        if (adapter.contextReference.get() instanceof BaseActivity)
            ((BaseActivity) adapter.contextReference.get()).isActivityPerformed = true;
        ((Activity) adapter.contextReference.get()).startActivity(commentIntent);
    }
}
