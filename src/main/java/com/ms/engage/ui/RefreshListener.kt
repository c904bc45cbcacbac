/*
 * Routes a swipe-to-refresh gesture by refreshType: 0 refreshes a chat list through
 * MAChatListBaseFragment.refreshCurrentList, and any other value makes a
 * LibraryCategoryListFragment send its request.
 */
package com.ms.engage.ui

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.ui.library.fragment.LibraryCategoryListFragment

class RefreshListener(private val fragment: Fragment,private val refreshType:Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (refreshType) {
            0 -> {
                MAChatListBaseFragment.refreshCurrentList(fragment as MAChatListBaseFragment)
            }
            else -> {
                ( fragment as LibraryCategoryListFragment).sendRequest()
            }
        }
    }

}
