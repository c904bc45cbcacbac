/*
 * Loads alert post templates for a screen and publishes them as Progress, Success or Error states
 * through a read-only StateFlow. getAlertTemplate serves the cached list directly unless a refresh
 * is asked for; otherwise it sets Progress and sends a request with this view model as the
 * listener. When the request finishes, cacheModified publishes Success with the cache list or
 * Error with a message. Only unhandled transactions of request type 694 change the state.
 */
package com.ms.engage.ui.post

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

class AlertPostTemplateViewModel : ViewModel(), ICacheModifiedListener {

    /**
     * Holds EMPTY until getAlertTemplate runs; uiState exposes it read-only, so only this class
     * can change the state.
     */
    private val mutableUiState = MutableStateFlow<AlertListState>(AlertListState.EMPTY)
    val uiState: StateFlow<AlertListState>
        get() = mutableUiState

    /**
     * Callback for a finished request; it always returns the transaction's own response unchanged.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                var erMsg: String? = response.errorString
                val errorCode = response.code
                // Error code "1003" carries no message to show
                if (errorCode != null && errorCode.trim { it <= ' ' }.isNotEmpty() && (errorCode.equals(
                        "1003",
                        ignoreCase = true
                    ))
                ) {
                    erMsg = null
                }
                // 694: alert post templates request
                if (requestType == 694) {
                    // The update is posted through viewModelScope, which runs on the main
                    // dispatcher, and is dropped once the view model is cleared.
                    viewModelScope.launch {
                        // A null message, as for code 1003, becomes an empty string here.
                        mutableUiState.value = AlertListState.Error(erMsg.orEmpty())
                    }
                }
            } else if (requestType == 694) {
                viewModelScope.launch {
                    mutableUiState.value = AlertListState.Success(Cache.alertPostTemplateList)
                }
            }
        }
        return response
    }

    /**
     * MustRead alert template list
     */
    fun getAlertTemplate(isFromRefresh: Boolean = false) {
        // For example, getAlertTemplate(true) always shows Progress and goes to the network, even
        // when templates are already cached.
        if (Cache.alertPostTemplateList.isNotEmpty() && !isFromRefresh) {
            mutableUiState.value = AlertListState.Success(Cache.alertPostTemplateList)
        } else {
            mutableUiState.value = AlertListState.Progress
            RequestUtility.getAlertPostTemplates(this)
        }
    }
}
