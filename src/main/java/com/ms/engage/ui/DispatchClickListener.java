/*
 * One click listener class serves four unrelated clicks: the int type picks which static handler
 * runs, and the three stored objects are cast to that handler's parameter types.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.model.QuestionsModel;
import com.ms.engage.ui.feed.holder.BaseFeedHolder;
import com.ms.engage.ui.wikis.WikiAdapter;

public final class DispatchClickListener implements View.OnClickListener {
    /**
     * 0 goes to the feed dialog, 1 to question answers, 2 to profile opening, and any other value
     * to wiki post clicks.
     */
    public final int type;
    public final Object target;
    public final Object param1;
    public final Object param2;

    public DispatchClickListener(Object target, Object param1, Object param2, int type) {
        this.type = type;
        this.target = target;
        this.param1 = param1;
        this.param2 = param2;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.type;
        Object second = this.param2;
        Object first = this.param1;
        Object owner = this.target;
        // The stored objects must match the types for the chosen case or the cast throws
        // ClassCastException; for the default case, target holds the Post, not the owning adapter.
        switch (kind) {
            case 0:
                FeedDetailsView.handleDialogClick((FeedDetailsView) owner, (Dialog) first, (String) second, view);
                return;
            case 1:
                QuestionInSingleViewAdapter.handleAnswerClick((QuestionInSingleViewAdapter) owner, (QuestionsModel) first, (EditText) second, view);
                return;
            case 2:
                BaseFeedHolder.openProfile((SimpleDraweeView) owner, (BaseFeedHolder) first, (Feed) second, view);
                return;
            default:
                WikiAdapter.handlePostClick((Post) owner, (WikiAdapter) first, (WikiAdapter.PostHolder) second, view);
                return;
        }
    }
}
