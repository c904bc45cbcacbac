/*
 * Loads a feed's team list and publishes each step as a MultipleListState through a StateFlow.
 * getTeamList sends the request and shows cached teams from Cache.masterFeedTeamsMap if there are
 * any, and a plain progress state if not. The reply arrives in cacheModified, which turns a
 * team-list reply into Error or Success and refreshes the cache. Any other unhandled transaction
 * is wrapped in CacheModifier for the screen.
 */
package com.ms.engage.ui.feed.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ms.engage.Cache.Cache
import com.ms.engage.model.LearnUserModel
import com.ms.engage.utils.RequestUtility
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class MultipleTeamViewModel : ViewModel(), ICacheModifiedListener {

    /**
     * Starts at EMPTY until getTeamList runs.
     */
    val mutableState = MutableStateFlow<MultipleListState>(MultipleListState.EMPTY)
    private val state: StateFlow<MultipleListState> = mutableState

    fun getTeamList(feedId: String) {
        // The request goes out before the cache check, so cached rows show as HeaderProgress while
        // fresh data loads.
        RequestUtility.getMultipleTeamList(this, feedId)
        val list = Cache.masterFeedTeamsMap[feedId]
        if (list.isNullOrEmpty()) {
            mutableState.value = MultipleListState.Progress
        } else {
            mutableState.value = MultipleListState.HeaderProgress(list)
        }
    }

    fun getUiState(): StateFlow<MultipleListState> {
        return state
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                var errorStr = response.errorString
                val code = response.code
                if (code != null) {
                    // A non-blank code equal to "1003", ignoring case, clears the message, so the
                    // team-list Error below carries an empty string.
                    if (code.trim { it <= ' ' }.isNotEmpty() && response.code.equals("1003", true))
                        errorStr = null
                }
                // 697: team list request
                if (requestType == 697) {
                    viewModelScope.launch {
                        mutableState.value = MultipleListState.Error(errorStr ?: "")
                    }
                } else {
                    mutableState.value =
                        MultipleListState.CacheModifier(transaction)
                }
            } else {
                if (requestType == 697) {
                    viewModelScope.launch {
                        var data : ArrayList<LearnUserModel>? = null
                        val responseMap = response.response
                        // Success needs response["data"]["team"]; if either key is missing, the
                        // state becomes Error("") and the cache keeps its old entry.
                        if (responseMap["data"] != null) {
                            val dataList = responseMap["data"] as HashMap<String, Any>
                            if (dataList["team"] != null) {
                                data = dataList["team"] as ArrayList<LearnUserModel>
                                // The list is stored under the string form of extraInfo, while
                                // getTeamList reads by feedId, so later calls show these rows only
                                // when the two match.
                                Cache.masterFeedTeamsMap[transaction.extraInfo.toString()] = data
                            }
                        }
                        if (data == null) {
                            mutableState.value = MultipleListState.Error("")
                        } else {
                            mutableState.value =
                                MultipleListState.Success(data)
                        }
                    }
                } else {
                    // Unhandled non-team transactions are forwarded whole, whether they succeeded
                    // or failed.
                    mutableState.value =
                        MultipleListState.CacheModifier(transaction)
                }
            }
        }
        return response
    }

}
