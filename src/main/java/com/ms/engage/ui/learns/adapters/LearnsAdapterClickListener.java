/*
 * Dispatches a list row click to one of three adapters: opening a review's comments, opening a
 * course user's profile, or passing an org user to a click callback. The type fixed at
 * construction picks the branch. The untyped adapter and item are cast to match it.
 */
package com.ms.engage.ui.learns.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.OrgUser;
import com.ms.engage.model.LearnUserModel;
import com.ms.engage.model.ReviewsModel;
import com.ms.engage.ui.orgchart.OrgUserAdapter;

public final class LearnsAdapterClickListener implements View.OnClickListener {
    public final int type;
    public final Object adapter;
    public final Object item;

    /**
     * Adapter and item must suit the chosen type, or the casts throw ClassCastException at click
     * time.
     */
    public LearnsAdapterClickListener(RecyclerView.Adapter adapter, Object item, int type) {
        this.type = type;
        this.adapter = adapter;
        this.item = item;
    }

    // The type selects which handler receives the click.
    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AllReviewsAdapter.onCommentClick((AllReviewsAdapter) this.adapter, (ReviewsModel) this.item, view);
                return;
            case 1:
                CourseInfoAdapter.openProfile((CourseInfoAdapter) this.adapter, (LearnUserModel) this.item, view);
                return;
            // Any type other than 0 or 1 comes here and invokes the OrgUserAdapter's stored click
            // callback with the row's user.
            default:
                ((OrgUserAdapter) this.adapter).getClick().invoke((OrgUser) this.item);
                return;
        }
    }
}
