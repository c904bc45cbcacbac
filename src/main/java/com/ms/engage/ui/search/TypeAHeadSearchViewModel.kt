/*
 * Turns type-ahead search replies into observable UI states. searchTypeAhead sends a request with
 * this ViewModel as the cache listener. cacheModified later receives the transaction and, for
 * request type 703 only, publishes Success or Error on uiState. The state starts as EMPTY and
 * keeps its last value until another 703 reply arrives.
 */
package com.ms.engage.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ms.engage.utils.RequestUtility

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class TypeAHeadSearchViewModel : ViewModel(), ICacheModifiedListener {

    private val mutableUiState = MutableStateFlow<SearchListState>(SearchListState.EMPTY)
    val uiState: StateFlow<SearchListState> = mutableUiState

    override fun cacheModified(transaction: MTransaction): MResponse {
        val vResponse = transaction.mResponse
        val requestType = transaction.requestType

        // A response already marked handled is returned unchanged, with no state change.
        if (vResponse.isHandled) return vResponse

        if (vResponse.isError) {
            when (requestType) {
                703 -> {
                    // The state is set inside viewModelScope, so the update stops if the ViewModel
                    // is cleared.
                    viewModelScope.launch {
                        val msg = vResponse.errorString
                        // A null or empty error string becomes an empty message.
                        val errorMsg = if (msg.isNullOrEmpty()) "" else msg
                        mutableUiState.value = SearchListState.Error(errorMsg)
                    }
                }
            }
        } else {
            when (requestType) {
                703 -> {
                    // The request's extra info carries the query, so each Success names the term
                    // it answers.
                    val query = transaction.extraInfo.toString()
                    val response = transaction.mResponse.response
                    // A reply with no "searchList" entry leaves the state unchanged.
                    if (response != null && response["searchList"] != null) {
                        viewModelScope.launch {
                            val list = transaction.mResponse.response["searchList"] as ArrayList<TypeAhead>
                            mutableUiState.value = SearchListState.Success(list, query)
                        }
                    }
                }
            }
        }
        return vResponse
    }

    fun searchTypeAhead(it: String, key: String) {
        // This ViewModel is passed as the listener, so the reply arrives later through
        // cacheModified.
        RequestUtility.searchTypeAHead(it, this, key)
    }
}
