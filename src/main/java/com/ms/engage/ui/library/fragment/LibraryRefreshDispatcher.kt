package com.ms.engage.ui.library.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh of the library list: asks the server for the list again. */
class LibraryRefreshDispatcher(private val fragment: LibraryListFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.sendRequest()
    }
}
