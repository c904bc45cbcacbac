/*
 * Long-click listener that forwards the clicked view and the adapter position captured at creation
 * to FeedsListRecyclerAdapter.handleLongClick.
 */
package com.ms.engage.ui;

import android.view.View;

public final class FeedLongClickListener implements View.OnLongClickListener {
    public final FeedsListRecyclerAdapter adapter;
    public final int position;

    public FeedLongClickListener(final FeedsListRecyclerAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override public final boolean onLongClick(final View view) {
        FeedsListRecyclerAdapter.handleLongClick(this.adapter, this.position, view);
        // Returning false leaves the long press unconsumed, so the view may still deliver a normal
        // click when the touch is released.
        return false;
    }
}
