/*
 * Single view click listener whose kind code, fixed at construction, selects one of six click
 * handlers. Target and argument are cast to the types that handler needs, and the clicked view is
 * passed on where the handler takes it.
 */
package com.ms.engage.reactactivity;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.OrgUser;
import com.ms.engage.model.LearnUserModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.SetPasswordScreen;
import com.ms.engage.ui.learns.adapters.AllReviewsAdapter;
import com.ms.engage.ui.learns.adapters.CourseColleaguesAdapter;
import com.ms.engage.ui.orgchart.OrgChartFragment;

public final class SecondaryViewClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public SecondaryViewClickDispatcher(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 4 are matched explicitly and any other value runs the org chart case, so a
        // wrong kind or wrongly typed objects show up as a ClassCastException only on click.
        switch (kind) {
            case 0:
                ((ResourceReservationAdapter) target).getResourceClickListener().onItemClick((ResourceModel) argument);
                break;
            case 1:
                ((NewReaderPostDetailActivity) target).onChildClick((Comment) argument, view.getId(), view);
                break;
            case 2:
                SetPasswordScreen.dismissDialogAndLogout((SetPasswordScreen) target,
                        (AppCompatDialog) argument, view);
                break;
            case 3:
                ((AllReviewsAdapter) target).openUpvoteDownvoteActivity(((ReviewsModel) argument).getId());
                break;
            case 4:
                CourseColleaguesAdapter.openProfile((CourseColleaguesAdapter) target,
                        (LearnUserModel) argument, view);
                break;
            default:
                // Here target is the OrgUser and argument the fragment, the reverse of the order
                // the other cases use.
                OrgChartFragment.onManagerClick((OrgUser) target,
                        (OrgChartFragment) argument, view);
                break;
        }
    }
}
