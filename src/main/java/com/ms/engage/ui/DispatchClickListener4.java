/*
 * Lets one listener class stand in for several click handlers across screens and adapters. The
 * constructor stores a target object, an argument and a type code, and each click passes the
 * target, the argument and the clicked view to the static method picked by that code. Target and
 * argument are cast to that method's parameter types, so a mismatched pair throws
 * ClassCastException on click.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.Cache.Comment;
import com.ms.engage.model.AnswersModel;
import com.ms.engage.model.ILTSessionModel;
import com.ms.engage.ui.learns.adapters.AnswerAdapter;
import com.ms.engage.ui.learns.adapters.ILTCourseAdapter;
import com.ms.engage.utils.HeaderIconModel;
import com.ms.engage.utils.HeaderMenuListAdapter;

// Routes a click to the owner's static handler chosen by type
public final class DispatchClickListener4 implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object argument;

    public DispatchClickListener4(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 to 4 have their own cases; any other value, negatives included, reaches the
        // header menu handler.
        switch (type) {
            case 0:
                FeedDetailsView.onDialogViewClick((FeedDetailsView) target, (Dialog) argument, v);
                return;
            case 1:
                PageDetailActivity.onCommentViewClick((PageDetailActivity) target, (Comment) argument, v);
                return;
            case 2:
                TextAwesomeIconsAdapter.onIconClick((TextAwesomeIconsAdapter) target, (String) argument, v);
                return;
            case 3:
                AnswerAdapter.onLikeCountClick((AnswerAdapter) target, (AnswersModel) argument, v);
               return;
            case 4:
                ILTCourseAdapter.onUnenrollClick((ILTCourseAdapter) target, (ILTSessionModel) argument, v);
                return;
            default:
                HeaderMenuListAdapter.onItemClick((HeaderMenuListAdapter) target, (HeaderIconModel) argument, v);
               return;
        }
    }

}
