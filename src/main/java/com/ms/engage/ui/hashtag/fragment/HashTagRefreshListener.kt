/*
 * Sends a swipe-to-refresh gesture to one of two owners picked by kind: 0 means the hashtag
 * details fragment, and any other value means the post configuration screen.
 */
package com.ms.engage.ui.hashtag.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.ui.post.CreatePostConfigurationScreen

class HashTagRefreshListener(
    @JvmField val owner: Any,
    @JvmField val kind: Int,
) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // Owner is cast only when a refresh happens, so an owner that does not match its kind
        // fails with a cast exception at that moment.
        when (kind) {
            0 -> (owner as HashTagsDetailsFragment).onRefresh()
            else -> (owner as CreatePostConfigurationScreen).onRefresh()
        }
    }
}
