/*
 * View click listener that sends each click to one of nine handlers across feed, message, to-do,
 * course and status screens. The kind code given at construction picks the handler and fixes how
 * target and argument are cast.
 */
package com.ms.engage.reactactivity;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.LearnModel;
import com.ms.engage.model.MangoReferences;
import com.ms.engage.ui.CompanyPostAdapterNew;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.MessageListRecyclerView;
import com.ms.engage.ui.ProjectPostAdapterNew;
import com.ms.engage.ui.ToDoRecyclerAdapterNew;
import com.ms.engage.ui.learns.QuestionReviewActivity;
import com.ms.engage.ui.learns.adapters.LMSAdapter;
import com.ms.engage.ui.status.StatusAdapter;
import com.ms.engage.utils.KUtility;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ViewClickDispatcher(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 7 are listed and any other value goes to the status adapter; objects of the
        // wrong type fail only when the view is clicked, not when the dispatcher is built.
        switch (kind) {
            case 0:
                ((EventChooserViewItemCheckboxBaseAdapter) target).showSubCategories((EventFilterCategory) argument);
                break;
            case 1:
                ((CompanyPostAdapterNew) target).openAcknowledgedList((Feed) argument);
                break;
            case 2:
                FeedDetailsView.onReferenceClick((FeedDetailsView) target,
                        (MangoReferences) argument, view);
                break;
            case 3:
                MessageListRecyclerView.onYayClick((MessageListRecyclerView) target,
                        (EngageMMessage) argument, view);
                break;
            case 4:
                ProjectPostAdapterNew.openViewersList((ProjectPostAdapterNew) target,
                        (Post) argument, view);
                break;
            case 5:
                ToDoRecyclerAdapterNew.showPriorityMembers((ToDoRecyclerAdapterNew) target,
                        (ToDoItem.Priority) argument, view);
                break;
            case 6:
                // This case and the next take the dialog or the model as target and the screen or
                // adapter as argument, the reverse of the other cases.
                QuestionReviewActivity.onReviewDialogClick((AppCompatDialog) target,
                        (QuestionReviewActivity) argument, view);
                break;
            case 7:
                // The course opens with the adapter's context and both flags false; the clicked
                // view is not used in this case.
                KUtility.INSTANCE.openCourseDetail((LearnModel) target, ((LMSAdapter) argument).getContext(), false, false);
                break;
            default:
                ((StatusAdapter) target).onItemClick((CustomStatusModel) argument, view);
                break;
        }
    }
}
