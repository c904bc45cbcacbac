/*
 * Forwards a recycler view's load-more callback to the hashtag details fragment by calling its
 * sendRequest.
 */
package com.ms.engage.ui.hashtag.fragment

import com.ms.engage.widget.recycler.OnLoadMoreListener

class DetailsLoadMoreListener(
    @JvmField val fragment: HashTagsDetailsFragment,
) : OnLoadMoreListener {
    override fun onLoadMore() {
        fragment.sendRequest()
    }
}
