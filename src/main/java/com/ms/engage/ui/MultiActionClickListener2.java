/*
 * A single View.OnClickListener that serves four screens: the kind value picks which static
 * handler gets the click, with the stored target and argument cast to the types that handler
 * expects.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.Cache.Feed;

public final class MultiActionClickListener2 implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object argument;

    public MultiActionClickListener2(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 likes a message, 1 confirms discarding a draft, 2 opens a notification, and any
        // other value starts a quiz. A target or argument of the wrong type for its kind throws
        // ClassCastException at click time.
        switch (this.kind) {
            case 0:
                MessageListRecyclerView.onLikedClick((MessageListRecyclerView) this.target, (EngageMMessage) this.argument, view);
                return;
            case 1:
                NewReaderPostDetailActivity.onDiscardDraftConfirmed((NewReaderPostDetailActivity) this.target, (AppCompatDialog) this.argument, view);
                return;
            case 2:
                NotificationsRecyclerAdapter.onItemClicked((NotificationsRecyclerAdapter) this.target, (EngageNotification) this.argument, view);
                return;
            default:
                QuizSurveyHolder.Companion.onStartQuizClicked((QuizSurveyHolder) this.target, (Feed) this.argument, view);
                return;
        }
    }
}
