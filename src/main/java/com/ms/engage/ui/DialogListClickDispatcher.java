/*
 * One click listener for four screens, where actionType picks the handler and the casts of target
 * and payload.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.model.CourseQuestionsModel;
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter;

import java.util.ArrayList;

public final class DialogListClickDispatcher implements View.OnClickListener {
    public final int actionType;

    public final Object target;
    public final Object payload;

    public DialogListClickDispatcher(Object target, Object payload, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int actionType = this.actionType;
        Object target = this.target;
        Object payload = this.payload;
        // Types 0 to 2 pass target then payload; any other value treats target as the
        // CourseQuestionsModel and payload as the adapter, so callers must pass them in that
        // swapped order.
        switch(actionType) {
            case 0:
                FeedsListRecyclerAdapter
                        .openGifView((FeedsListRecyclerAdapter) target, (ArrayList) payload, view);
                break;
            case 1:
                // The dialog passed as payload is handed on so the approval handler can act on it.
                ShareScreen.sendApprovalRequest((ShareScreen) target, (Dialog) payload, view);
                break;
            case 2:
                TaskListViewHolder.openTaskDetails((TaskListViewHolder) target, (AdvancedTask) payload, view);
                break;
            default:
                CourseQuestionsAdapter.onQuestionItemClick((CourseQuestionsModel) target, (CourseQuestionsAdapter) payload, view);
                break;
        }
    }
}
