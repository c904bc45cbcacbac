/*
 * Opens the screen listing who reacted to a comment when the comment's like control is tapped. It
 * clears the shared Cache.likeList, builds an Intent carrying the comment id, the adapter's feed
 * id, six reaction counts and a "from" marker, and starts that Intent from the adapter's activity.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class CommentLikeClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentLikeClickListener(final CommentListExpandableRecyclerAdapter adapter, final Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The shared list is cleared before each launch so entries from an earlier launch are not
        // left in it.
        Cache.likeList.clear();
        Intent i = new Intent(this.adapter.activityRef.get(), LikeMembersListView.class);
        i.putExtra("commentId", ((MModel) comment).id);
        i.putExtra("feedId", this.adapter.feedId);
        // Counts are sent as strings in a fixed order (like, superlike, haha, yay, wow, sad), so
        // the receiver must read them by index; a likeCount of 3 becomes element 0, "3".
        ArrayList<String> reactionCount = new ArrayList<>();
        reactionCount.add(String.valueOf(comment.likeCount));
        reactionCount.add(String.valueOf(comment.superlikeCount));
        reactionCount.add(String.valueOf(comment.hahaCount));
        reactionCount.add(String.valueOf(comment.yayCount));
        reactionCount.add(String.valueOf(comment.wowCount));
        reactionCount.add(String.valueOf(comment.sadCount));
        i.putExtra("reactionCount", reactionCount);

        // This passes the integer resource id of R.string.str_downvote, not the string's text.
        i.putExtra("from", R.string.str_downvote);
        // The flag is set only when the host is a BaseActivity; other hosts just start the Intent.
        if (adapter.activityRef.get() instanceof BaseActivity) {
            ((BaseActivity) this.adapter.activityRef.get()).isActivityPerformed = true;
        }
        this.adapter.activityRef.get().startActivity(i);
    }
}
