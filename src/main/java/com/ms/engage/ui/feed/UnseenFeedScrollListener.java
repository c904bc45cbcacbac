package com.ms.engage.ui.feed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.FeedsCache;

/**
 * With mark-as-read on scroll, the unseen feeds queued in FeedsCache.unreadFeedIds are sent as
 * read once the list comes to rest.
 */
class UnseenFeedScrollListener extends RecyclerView.OnScrollListener {
    final BaseFeedsListFragment fragment;

    UnseenFeedScrollListener(BaseFeedsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !FeedsCache.unreadFeedIds.isEmpty()
                && fragment.getParentActivity() != null)
            fragment.parentActivity.sendMarkAsReadFeedsRequest(FeedsCache.unreadFeedIds, "scroll");
    }
}
