/*
 * Scroll listener for the media gallery list that decides, on each scroll event, whether the
 * fragment's pull-to-refresh may stay enabled. It finds the first fully visible item. It then
 * either posts a DeferredTask that re-enables the refresh layout after half a second, or posts a
 * DispatchingRunnable right away.
 */
package com.ms.engage.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

class MediaGalleryScrollListener extends RecyclerView.OnScrollListener {

        final MediaGalleryListFragment fragment;

        MediaGalleryScrollListener(MediaGalleryListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Reads the fragment's own list rather than the callback argument. It expects a
            // GridLayoutManager or a StaggeredGridLayoutManager; any other manager fails the cast.
            if (fragment.recyclerView.getLayoutManager() != null) {
                int firstVisibleItemPosition = 0;
                if (fragment.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    firstVisibleItemPosition = ((GridLayoutManager) fragment.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else {
                    int[] firstVisibleItemPositions = ((StaggeredGridLayoutManager) fragment.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(null);
                    if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                        // Only the first span's position counts. When no item is completely
                        // visible the position is -1, which never matches 0.
                        firstVisibleItemPosition = firstVisibleItemPositions[0];
                    }
                }

                // Pull-to-refresh is only enabled while the list is scrolled to the top
                if ((dy <= 0 && firstVisibleItemPosition == 0) || fragment.recyclerView.getChildCount() == 0) {
                    fragment.swipeRefreshLayout.postDelayed(new DeferredTask(this, 0), 500);
                } else {
                    fragment.swipeRefreshLayout.post(new DispatchingRunnable(this, 0));
                }
            }
        }
    }
