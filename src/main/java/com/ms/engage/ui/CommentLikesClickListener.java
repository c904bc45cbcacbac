/*
 * Opens the reaction members list for one comment, passing the comment ID, the parent comment ID
 * and the feed ID along with the comment's six reaction counts.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class CommentLikesClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentLikesClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {

        // Clears the shared like list first, so the opened screen does not start with members left
        // from an earlier comment.
        Cache.likeList.clear();
        Intent intent = new Intent(adapter.activityRef.get(), LikeMembersListView.class);
        intent.putExtra("commentId", ((MModel) comment).id);
        intent.putExtra("parentCommentId", comment.parentID);
        intent.putExtra("feedId", adapter.feedId);
        // Counts are added in a fixed order: like, superlike, haha, yay, wow, sad. Their position
        // in the list is the only thing that says which count is which.
        final ArrayList<String> reactionCount = new ArrayList<>();
        reactionCount.add(String.valueOf(comment.likeCount));
        reactionCount.add(String.valueOf(comment.superlikeCount));
        reactionCount.add(String.valueOf(comment.hahaCount));
        reactionCount.add(String.valueOf(comment.yayCount));
        reactionCount.add(String.valueOf(comment.wowCount));
        reactionCount.add(String.valueOf(comment.sadCount));
        intent.putStringArrayListExtra("reactionCount", reactionCount);
        // When the view has a tag, it must be an Integer or this cast throws; a missing tag sends
        // 0.
        intent.putExtra("from", v.getTag() != null ? (int) v.getTag() : 0);
        // Marks the host activity as having started another screen before launching it.
        if (adapter.activityRef.get() instanceof BaseActivity)
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        adapter.activityRef.get().startActivity(intent);
    }
}
