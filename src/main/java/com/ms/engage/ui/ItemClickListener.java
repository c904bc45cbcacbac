/*
 * Sends a view click to either a message list or a hashtag category adapter, using values captured
 * at construction. The constructor chosen fixes kind, so the casts in onClick always match the
 * stored types.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.ui.hashtag.adapters.HashTagCategoryAdapter;

/**
 * Click listener shared by two lists; {@code kind} is set by the constructor
 * used and selects which handler receives the stored values.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object target;
    public final Object viewHolder;
    public final int position;
    public final int kind;

    public ItemClickListener(MessageListRecyclerView target, EngageMMessage viewHolder, int position) {
        // In this form, viewHolder holds the EngageMMessage that was passed in, not a view holder.
        kind = 0;
        this.target = target;
        this.viewHolder = viewHolder;
        this.position = position;
    }

    /**
     * The position and holder come in the opposite order from the other constructor; the overloads
     * differ only in their parameter types.
     */
    public ItemClickListener(HashTagCategoryAdapter target, int position, HashTagCategoryAdapter.ItemViewHolder viewHolder) {
        kind = 1;
        this.target = target;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                MessageListRecyclerView.playEffectOnClick((MessageListRecyclerView) target, (EngageMMessage) viewHolder, position, v);
                break;
            // Only instances built by the HashTagCategoryAdapter constructor reach this branch,
            // because it is the only one that sets kind to 1.
            default:
                HashTagCategoryAdapter.handleItemClick((HashTagCategoryAdapter) target, position, (HashTagCategoryAdapter.ItemViewHolder) viewHolder, v);
                break;
        }
    }
}
