/*
 * Routes a swipe-to-refresh gesture by refreshType: 0 reloads conversations on a
 * MANewChatListFragment, and any other value resends a LibraryItemListFragment's request, so the
 * given fragment must be of the matching type.
 */
package com.ms.engage.ui

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.ui.library.fragment.LibraryItemListFragment

class ChatOrItemRefreshListener(private val fragment: Fragment,private val refreshType:Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (refreshType) {
            0 -> {
                (fragment as MANewChatListFragment).refreshConversationData()
            }
            else -> {
                (fragment as LibraryItemListFragment).sendRequest()
            }
        }
    }

}
