/*
 * Routes a click by type: 0 opens the current image from the image pager, and any other type
 * records a downvote on a review. The three stored objects are cast to the handler's parameter
 * types in order.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.model.ReviewsModel;
import com.ms.engage.ui.learns.adapters.AllReviewsAdapter;

public final class ReviewClickListener implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int type;

    public ReviewClickListener(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ImagePageViewerActivity.onOpenClicked((ImagePageViewerActivity) this.first, (ViewPager) this.second, (ImagePagerAdapter) this.third, view);
                return;
            default:
                // first is the review, second the adapter and third the row's view holder, so the
                // handler receives the row that was clicked.
                AllReviewsAdapter.onDownvoteClick((ReviewsModel) this.first, (AllReviewsAdapter) this.second, (RecyclerView.ViewHolder) this.third, view);
                return;
        }
    }
}
