/*
 * When invoked, casts the fragment's activity to MASearchView and attaches its web search list.
 */
package com.ms.engage.ui.search

class AttachWebSearchAction(private val fragment: SearchTypeHeadListFragment) : Function0<Unit> {
    override fun invoke() {
        val searchView = fragment.requireActivity() as MASearchView
        searchView.attachWebSearchList()
    }
}
