/*
 * Keeps the hashtag list state for the chooser as a StateFlow that starts at EMPTY. getHashTags
 * uses the cached POPULAR category when it has entries; otherwise it clears the compose selections
 * and requests categories with this view model as the listener. searchHashTag sends a search
 * request in the same way. Completed requests come back through cacheModified, which maps request
 * type 614 to Success or Error and type 611 to SearchSuccess.
 */
package com.ms.engage.ui.hashtag

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ms.engage.Cache.Cache
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.RequestUtility
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class ChooserHashtagViewModel : ViewModel(),ICacheModifiedListener {

    /**
     * Only this class writes state; observers see the read-only uiState.
     */
    private val mutableUiState = MutableStateFlow<HashTagListState>(HashTagListState.EMPTY)
    val uiState: StateFlow<HashTagListState> = mutableUiState

    override fun cacheModified(transaction: MTransaction): MResponse {
        val mResponse = transaction.mResponse
        val requestType = transaction.requestType
        // Responses already marked handled produce no state change.
        if (mResponse.isHandled) {
            /* Do Nothing*/
        } else if (mResponse.isError) {

            var strLocalizedMessage: String? = mResponse.errorString
            // When the code is "1003", the message is dropped, so the Error state carries an empty
            // string.
            if (mResponse.code?.trim().isNullOrEmpty()
                    .not() && mResponse.code.equals("1003", ignoreCase = true)
            ) {
                strLocalizedMessage = null
            }

            // Only errors for request type 614 reach the UI; errors for any other type emit
            // nothing.
            when (requestType) {
                614 -> {
                    viewModelScope.launch {
                        mutableUiState.emit(HashTagListState.Error(strLocalizedMessage ?: ""))
                    }
                }
            }

        } else {

            when (requestType) {
                611 -> {
                    // The search string comes from the extraInfo map. A missing key becomes the
                    // text "null" through toString.
                    val search_string =
                        ((transaction.extraInfo as HashMap<String, Any>).get("searchString")).toString()
                    viewModelScope.launch {
                        mutableUiState.value = HashTagListState.SearchSuccess(search_string)
                    }
                }
                614 -> {

                    viewModelScope.launch {
                        // Reads the POPULAR list that the request stored in Cache. If it is
                        // absent, !! throws.
                        mutableUiState.value =HashTagListState.Success((Cache.hashTagCatList
                            .get("POPULAR") as ArrayList<HashtagModel>?)!!)
                    }
                }
            }
        }
        return mResponse
    }

    fun getHashTags() {
        if (Cache.hashTagCatList
                .get("POPULAR") != null
            && (Cache.hashTagCatList
                .get("POPULAR") as ArrayList<HashtagModel>).isNotEmpty()
        ) {
            mutableUiState.value = HashTagListState.Success(Cache.hashTagCatList.get("POPULAR") as ArrayList<HashtagModel>)
        } else {
            // Selections are cleared only when a fresh fetch is needed, not when cached data is
            // reused.
            Cache.selectedHashTagsForCompose.clear()
            RequestUtility.getHashTagCategories(
                this@ChooserHashtagViewModel,
                "POPULAR",
                0
            )
        }
    }

    fun searchHashTag(it: String, context:Context){
        RequestUtility.sendSearchHashTagsRequest(it, this@ChooserHashtagViewModel,context,true)
    }
}
