package com.ms.engage.ui

import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * Requests the next page of [fragment] when the list asks for more.
 */
class MediaHashtagsLoadMoreListener(
    val fragment: MediaHashtagsFragment,
) : OnLoadMoreListener {
    /**
     * Each call sends one request, and paging state stays with the fragment.
     */
    override fun onLoadMore() {
        fragment.sendRequest()
    }
}
