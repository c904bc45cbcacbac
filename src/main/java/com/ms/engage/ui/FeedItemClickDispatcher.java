/*
 * One click listener for five list screens, with actionType choosing the handler and how target
 * and payload are cast.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.ToDoItem;

public final class FeedItemClickDispatcher implements View.OnClickListener {
    public final int actionType;

    public final Object target;
    public final Object payload;

    public FeedItemClickDispatcher(Object target, Object payload, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Values 0 to 3 each have a case and any other value falls to the to-do priority handler;
        // a target or payload of the wrong type throws ClassCastException here.
        switch(actionType) {
            case 0:
                ((CompanyPostAdapterNew) target).openViewedUsers((Feed) payload);
                break;
            case 1:
                // Passes the tapped view along with the message to the list's haha-reaction
                // handler.
                MessageListRecyclerView.onHahaClick((MessageListRecyclerView) target, (EngageMMessage) payload, view);
                break;
            case 2:
                ProjectPostAdapterNew.openPostDetail((ProjectPostAdapterNew) target, (Post) payload, view);
                break;
            case 3:
                QuizSurveyHolder.Companion.onViewResultsClicked((QuizSurveyHolder) target, (Feed) payload, view);
                break;
            default:
                ToDoRecyclerAdapterNew.showPriorityMembersWithMode((ToDoRecyclerAdapterNew) target, (ToDoItem.Priority) payload, view);
                break;
        }
    }
}
