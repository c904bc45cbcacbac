package com.ms.engage.ui.learns.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R

class TemplatesRefreshListener(val fragment: TranscriptTemplatesFragment): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        // Has no effect while a request is pending, because sendRequest checks isReqSend.
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
        fragment.sendRequest()
    }
}
