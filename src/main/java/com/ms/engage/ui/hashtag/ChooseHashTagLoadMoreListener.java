/*
 * Provides a single shared load-more callback for a recycler list; the private constructor makes
 * INSTANCE the only instance.
 */
package com.ms.engage.ui.hashtag;

import com.ms.engage.widget.recycler.OnLoadMoreListener;

public final class ChooseHashTagLoadMoreListener implements OnLoadMoreListener {
    public static final ChooseHashTagLoadMoreListener INSTANCE = new ChooseHashTagLoadMoreListener();

    private ChooseHashTagLoadMoreListener() {
    }

    @Override
    public final void onLoadMore() {
        int i = ChooseHashTagFragment.DEFAULT_INDEX;
    }
}
