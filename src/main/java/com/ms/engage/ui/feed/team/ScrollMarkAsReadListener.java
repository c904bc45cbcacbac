/*
 * Marks feeds as read when the list stops scrolling: each time the scroll state becomes idle and
 * FeedsCache.unreadFeedIds is not empty, the whole collection goes to the fragment's mark-as-read
 * request tagged "scroll".
 */
package com.ms.engage.ui.feed.team;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.FeedsCache;

class ScrollMarkAsReadListener extends RecyclerView.OnScrollListener {

    final BaseProjectWallFeedsListFragment fragment;
    ScrollMarkAsReadListener(BaseProjectWallFeedsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Waiting for idle sends one request per settled scroll rather than one while the list is
        // moving.
        if(newState == RecyclerView.SCROLL_STATE_IDLE && !FeedsCache.unreadFeedIds.isEmpty()){
            fragment.sendMarkAsReadFeedsRequest(FeedsCache.unreadFeedIds, "scroll");
        }
    }
}
