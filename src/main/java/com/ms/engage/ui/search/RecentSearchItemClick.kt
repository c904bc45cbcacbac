/*
 * Wraps the fragment's handleItemClick as a function taking the clicked RecentSearchModel.
 */
package com.ms.engage.ui.search

class RecentSearchItemClick(private val fragment: SearchRecentListFragment) : Function1<RecentSearchModel, Unit> {
    override fun invoke(model: RecentSearchModel) {
        fragment.handleItemClick(model)

    }
}
