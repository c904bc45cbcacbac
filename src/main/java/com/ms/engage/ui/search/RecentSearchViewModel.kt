/*
 * Loads and clears the user's recent and saved searches and publishes the outcome as a
 * SearchListState through a StateFlow. Requests go out through RequestUtility with this object as
 * the listener, and replies come back in cacheModified, which reads the shared Cache lists and
 * posts a new state on viewModelScope. Construction starts a load at once. When cached recent
 * searches exist, they are shown straight away, and a background request is sent only while
 * MASearchView.recentReqSend is false.
 */
package com.ms.engage.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ms.engage.Cache.Cache
import com.ms.engage.utils.RequestUtility
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * RecentSearchViewModel
 * Handles recent/saved search loading, clearing
 */
class RecentSearchViewModel : ViewModel(), ICacheModifiedListener {

    /**
     * Stays EMPTY only until init runs and replaces it with a list or progress state.
     */
    private val _uiState = MutableStateFlow<SearchListState>(SearchListState.EMPTY)
    val uiState: StateFlow<SearchListState> = _uiState

    init {
        searchRecentLists(false)
    }

    // Handles responses of the recent search requests
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse
        val requestType = transaction.requestType

        // A response that is already handled is passed back untouched, and no state is posted.
        if (response.isHandled) {
            return response
        }

        if (response.isError) {
            var errorMsg = response.errorString
            val responseCode = response.code
            if (responseCode != null) {
                // Error code 1003 carries no message to show
                if (responseCode.trim { it <= ' ' }.isNotEmpty()
                    && response.code.equals("1003", ignoreCase = true)
                ) {
                    errorMsg = null
                }
            }
            when (requestType) {
                // get recent search
                702 -> {
                    viewModelScope.launch {
                        // A failed load empties both caches and posts a success state with empty
                        // lists, so the screen shows no stale entries instead of an error.
                        Cache.recentSearch.clear()
                        Cache.savedSearch.clear()
                        _uiState.value =
                            SearchListState.SuccessRecent(ArrayList(Cache.recentSearch), ArrayList(Cache.savedSearch))

                    }


                }

                // clear recent search
                704 -> {

                    viewModelScope.launch {
                        // A null message, which includes the 1003 case, becomes an empty string.
                        _uiState.value = SearchListState.Error(errorMsg ?: "")
                    }
                }
            }
        } else { // success
            when (requestType) {
                // get recent search
                702 -> {
                    // saving recent and saved
                    viewModelScope.launch {
                        _uiState.value =
                            SearchListState.SuccessRecent(ArrayList(Cache.recentSearch), ArrayList(Cache.savedSearch))
                    }

                }
                // clear recent search
                704 -> {
                    viewModelScope.launch {
                        // Only the recent list is emptied and saved searches remain. This state
                        // holds the Cache lists themselves, not copies.
                        Cache.recentSearch.clear()
                        _uiState.value = SearchListState.ClearRecent(
                            Cache.recentSearch, Cache.savedSearch
                        )
                    }
                }
            }
        }
        return response
    }


    fun clearRecentSearch() {
        // The reply comes back to cacheModified as request type 704.
        RequestUtility.clearRecentSearch(this)
    }

    fun searchRecentLists(fromRefresh: Boolean) {

        // For example, with five cached entries and fromRefresh false, they are posted at once and
        // no progress state is shown.
        if (Cache.recentSearch.isNotEmpty() && !fromRefresh) {
            _uiState.value = SearchListState.SuccessRecent(ArrayList(Cache.recentSearch), ArrayList(Cache.savedSearch))

            // Setting the flag keeps later calls from sending more background requests while it
            // stays true.
            if (!MASearchView.recentReqSend) {
                RequestUtility.getRecentSearch(this)
                MASearchView.recentReqSend = true
            }
            return
        }
        // A swipe refresh gets its own progress state, so the screen can tell it apart from a
        // first load.
        _uiState.value = if (!fromRefresh) SearchListState.Progress else SearchListState.ProgressSwipe
        RequestUtility.getRecentSearch(this)
    }



    fun showHint() {
        _uiState.value = SearchListState.HintSearch
    }

}
