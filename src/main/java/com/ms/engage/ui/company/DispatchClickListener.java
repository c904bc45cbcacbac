/*
 * Routes one View click to one of five handlers, chosen by the integer kind fixed at construction.
 * The untyped target and argument swap roles by kind: kinds 0 and 2 pass the model first and the
 * adapter second, while kind 1, kind 3 and the default pass the adapter or toolbar first. Any kind
 * outside 0 to 3 goes to the hashtag toolbar handler. If the objects do not match the kind, the
 * cast fails with a ClassCastException only when the view is clicked.
 */
package com.ms.engage.ui.company;

import android.view.View;

import com.ms.engage.Cache.Feed;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.model.CourseCategoryModel;
import com.ms.engage.model.PreRequisiteModel;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.feed.search.SearchFeedAdapter;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.adapters.CourseCategoryAdapter;
import com.ms.engage.widget.MAToolBar;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public final void onClick(View view) {
        switch (kind) {
            case 0:
                CompanySearchAdapter.onItemClick((CompanyInfoModel) this.target, (CompanySearchAdapter) this.argument, view);
                return;
            case 1:
                SearchFeedAdapter.openFeedDetails((SearchFeedAdapter) this.target, (Feed) this.argument, view);
                return;
            case 2:
                CourseDetailsActivity.CoursePreRequisiteAdapter.onPreRequisiteClick((PreRequisiteModel) this.target, (CourseDetailsActivity.CoursePreRequisiteAdapter) this.argument, view);
                return;
            // Unlike the other cases, this one does not pass the clicked view on: the adapter's
            // category listener receives only the model.
            case 3:
                ((CourseCategoryAdapter) this.target).getOnCourseCategoryListener().onItemViewClick((CourseCategoryModel) this.argument);
                return;
            default:
                MAToolBar.openHashTags((MAToolBar) this.target, (BaseActivity) this.argument, view);
                return;
        }
    }
}
