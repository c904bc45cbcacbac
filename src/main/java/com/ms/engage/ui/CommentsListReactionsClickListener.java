/*
 * Opens the member reaction list for one comment: each click empties the shared Cache.likeList,
 * then starts ListMemberReactionListView from the adapter's weakly held activity with the comment
 * id, the adapter's feed id and the clicked view's tag.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;

import ms.imfusion.model.MModel;

class CommentsListReactionsClickListener implements View.OnClickListener {

    final Comment comment;
    final CommentsListAdapter adapter;

    CommentsListReactionsClickListener(CommentsListAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        Intent listView = null;
        Cache.likeList.clear();
        listView = new Intent((Context) adapter.activityRef.get(), ListMemberReactionListView.class);
        listView.putExtra("commentId", ((MModel) comment).id);
        listView.putExtra("feedId", adapter.feedId);
        // A view with no tag sends 0; any tag it does have must be an Integer or the cast throws.
        listView.putExtra("from", v.getTag() != null ? (Integer) v.getTag() : 0);

        // Only a BaseActivity host is flagged as having started an activity before the launch.
        if (adapter.activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        }
        ((Activity) adapter.activityRef.get()).startActivity(listView);
    }
}
