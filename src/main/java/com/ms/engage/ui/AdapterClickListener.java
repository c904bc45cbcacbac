/*
 * Routes a row click to one of two adapters, chosen by the mode fixed at construction. Mode 0
 * builds the comment adapter's own inner click listener for the comment and calls it at once. Any
 * other mode toggles a feed's translation through a static call on the feed adapter.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;

import ms.imfusion.model.MModel;

public final class AdapterClickListener implements View.OnClickListener {
    /**
     * Only 0 is tested; every other value, negatives included, selects the feed path.
     */
    public final int mode;
    public final Object adapter;
    public final Object item;
    public final int position;
    public final LinearLayout layout;

    public AdapterClickListener(RecyclerView.Adapter adapter, MModel item, int position, LinearLayout layout, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            ((CommentListExpandableRecyclerAdapter) this.adapter).new AdapterClickListener((Comment) this.item, this.position, this.layout).onClick(view);
        } else {
            FeedsListRecyclerAdapter.toggleTranslation((FeedsListRecyclerAdapter) this.adapter, (Feed) this.item, this.position, this.layout, view);
        }
    }
}
