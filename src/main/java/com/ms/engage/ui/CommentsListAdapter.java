/*
 * Holds the host activity, feed id and row tap listener for a plain list of a feed's comments,
 * which its row listeners read. It sends profile opens to the shared helper in
 * CommentsExpandableListAdapter.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

/**
 * The state the comment row listeners (CommentItemClickListener2/3, CommentsItemClickListener,
 * CommentsListLikesClickListener, CommentsListReactionsClickListener, CommentsListAuthorClickListener) read: the
 * host activity, the feed and the row tap listener.
 */
public class CommentsListAdapter {
    final WeakReference<Activity> activityRef;
    /**
     * This is the same weak reference as activityRef under a second name, so both clear together
     * when the activity is collected.
     */
    final WeakReference<Activity> contextReference;
    final String feedId;
    final AdapterView.OnItemClickListener itemClickListener;
    /**
     * This is the same listener object as itemClickListener.
     */
    final AdapterView.OnItemClickListener onItemClickListener;

    public CommentsListAdapter(Activity activity, String feedId, AdapterView.OnItemClickListener itemClickListener) {
        this.activityRef = new WeakReference<>(activity);
        this.contextReference = activityRef;
        this.feedId = feedId;
        this.itemClickListener = itemClickListener;
        this.onItemClickListener = itemClickListener;
    }

    public long getItemId(int position) {
        return position;
    }

    static void openUserProfile(CommentsListAdapter adapter, String userId) {
        // Uses openProfile's checks: a cleared activity, a null id or a guest user opens nothing.
        CommentsExpandableListAdapter.openProfile(adapter.activityRef.get(), userId);
    }
}
