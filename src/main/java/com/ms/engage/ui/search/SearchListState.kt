/*
 * The states the search list screen can be in: empty, loading, showing a hint, showing results or
 * recent and saved lists, or showing an error.
 */
package com.ms.engage.ui.search

sealed class SearchListState {
    // Default state
    object EMPTY : SearchListState()

    // Loading states
    object Progress : SearchListState()
    object ProgressSwipe : SearchListState()

    // Search hint shown
    object HintSearch : SearchListState()



    /**
     * Type-ahead results, together with the query that produced them.
     */
    data class Success(val list: ArrayList<TypeAhead>, val query: String) : SearchListState()

    data class SuccessRecent(
        val recentList: ArrayList<RecentSearchModel>, val savedList: ArrayList<RecentSearchModel>
    ) : SearchListState()
    /**
     * Both lists as they stand after recent searches have been cleared.
     */
    data class ClearRecent(
        val recentList: ArrayList<RecentSearchModel>, val savedList: ArrayList<RecentSearchModel>
    ) : SearchListState()
    data class Error(val e: String) : SearchListState()

}
