/*
 * Opens the reaction list screen for one poll comment when it is tapped. It passes the comment id,
 * the adapter's poll feed id, a string resource id under "from" and the comment's six reaction
 * counts.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class PollCommentReactionsClickListener implements View.OnClickListener {
    final CommentsExpandableListAdapter adapter;
    final Comment comment;

    PollCommentReactionsClickListener(CommentsExpandableListAdapter commentsExpandableListAdapter, Comment comment) {
        adapter = commentsExpandableListAdapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        // Empties the shared like list before the reaction screen starts, so that screen begins
        // from an empty list.
        Cache.likeList.clear();
        Intent intent = new Intent((Context) adapter.activityRef.get(), ListMemberReactionListView.class);
        intent.putExtra("commentId", ((MModel) this.comment).id);
        intent.putExtra("feedId", adapter.pollFeedId);
        intent.putExtra("from", R.string.str_downvote);
        // The counts go in as strings in a fixed order: like, superlike, haha, yay, wow, then sad.
        // Only the list position tells them apart.
        ArrayList<String> arrayList = new ArrayList();
        arrayList.add(String.valueOf(this.comment.likeCount));
        arrayList.add(String.valueOf(this.comment.superlikeCount));
        arrayList.add(String.valueOf(this.comment.hahaCount));
        arrayList.add(String.valueOf(this.comment.yayCount));
        arrayList.add(String.valueOf(this.comment.wowCount));
        arrayList.add(String.valueOf(this.comment.sadCount));
        intent.putExtra("reactionCount", arrayList);
        // The flag is set only for a BaseActivity, but the cast below needs an Activity, so the
        // adapter's activity reference must still hold one here.
        if (adapter.activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        }
        ((Activity) adapter.activityRef.get()).startActivity(intent);
    }
}
