/*
 * Sends a dialog button click to one of two handlers, chosen by actionType, with the stored target
 * and argument plus the dialog and button index. Type 0 calls FeedDetailsView.onCommentDialogClick
 * with a Comment. Every other value calls AnswerAdapter.onAcceptConfirm with an AnswersModel.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Comment;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.ui.learns.adapters.AnswerAdapter;

public final class CommentOrAnswerClickListener implements DialogInterface.OnClickListener {
    public final int actionType;
    public final Object target;
    public final Object argument;

    public CommentOrAnswerClickListener(Object target, Object argument, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface di, int i) {
        // The casts follow actionType, so a target or argument of the wrong class throws
        // ClassCastException on click.
        switch (actionType) {
            case 0:
                FeedDetailsView.onCommentDialogClick((FeedDetailsView) target, (Comment) argument, di, i);
                return;
            default:
                AnswerAdapter.onAcceptConfirm((AnswerAdapter) target, (AnswersModel) argument, di, i);
                return;
        }
    }
}
