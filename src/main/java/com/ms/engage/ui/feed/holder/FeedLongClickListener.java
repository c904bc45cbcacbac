package com.ms.engage.ui.feed.holder;

import android.view.View;

/**
 * Long-click listener for a feed row that forwards the bound position to BaseFeedHolder.
 */
public final class FeedLongClickListener implements View.OnLongClickListener {
    public final BaseFeedHolder holder;
    public final int position;

    public FeedLongClickListener(BaseFeedHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        BaseFeedHolder.dispatchLongClick(holder, position, v);
        // Returning false leaves the long click unconsumed, so the view's default long-click
        // handling still runs afterwards.
        return false;
    }
}
