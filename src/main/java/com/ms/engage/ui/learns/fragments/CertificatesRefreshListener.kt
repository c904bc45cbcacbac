/*
 * Reloads the certificates list on pull-to-refresh: it shows the spinner, clears the filter with
 * an empty string, then has MyCertificatesFragment send its request.
 */
package com.ms.engage.ui.learns.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R

class CertificatesRefreshListener(val fragment: MyCertificatesFragment): SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
        fragment.updateFilterUI("")
        fragment.sendRequest()
    }
}
