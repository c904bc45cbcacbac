/*
 * Swipe-to-refresh handler that launches, in the fragment's lifecycle scope, a reload of recent
 * search lists with the flag true.
 */
package com.ms.engage.ui.search

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.launch

class SearchRefreshListener(val fragment: SearchRecentListFragment) :
    SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {

        fragment.lifecycleScope.launch {
            fragment.viewModel.searchRecentLists(true)
        }
    }
}
