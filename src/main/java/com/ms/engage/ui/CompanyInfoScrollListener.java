/*
 * Scroll listener that turns pull-to-refresh back on once the company list sits at its top or has
 * no rows.
 */
package com.ms.engage.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Re-enables pull to refresh when the list is scrolled back to the top or is empty.
 */
class CompanyInfoScrollListener extends RecyclerView.OnScrollListener {
    final CompanyInfoActivity activity;
    CompanyInfoScrollListener(CompanyInfoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);
        // The && binds before ||, so an empty list re-enables refresh whatever the scroll
        // direction.
        if (dy <= 0 && activity.layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                || activity.companyRecycler.getChildCount() == 0) {
            // Enabling is delayed by 500 ms and done through the refresh layout's message queue
            // instead of at once.
            activity.refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.refreshLayout.setEnabled(true);
                }
            }, 500);
        }
    }
}
