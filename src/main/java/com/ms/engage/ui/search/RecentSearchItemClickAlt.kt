/*
 * Same wrapper as RecentSearchItemClick: forwards the clicked RecentSearchModel to
 * handleItemClick.
 */
package com.ms.engage.ui.search

class RecentSearchItemClickAlt(private val fragment: SearchRecentListFragment) : Function1<RecentSearchModel, Unit> {
    override fun invoke(model: RecentSearchModel) {
        fragment.handleItemClick(model)

    }
}
