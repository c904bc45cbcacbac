package com.ms.engage.reactactivity

import androidx.lifecycle.ViewModel
import com.ms.engage.Cache.Cache
import com.ms.engage.utils.RequestUtility
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Loads the company's bookable resources (request 698) and publishes the state: progress, the
 * list (as decoded into Cache.severResourcesReservationList) or the error. Other responses are
 * handed on to the screen.
 */
class ResourceReservationModel : ViewModel(), ICacheModifiedListener {
    private val mutableUiState = MutableStateFlow<ResourceReservationState>(ResourceReservationState.EMPTY)
    val uiState: StateFlow<ResourceReservationState> = mutableUiState

    fun getTeamList() {
        mutableUiState.value = ResourceReservationState.Progress
        RequestUtility.getResourceReservationList(this)
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse
        when {
            response.isHandled -> {}
            transaction.requestType != 698 -> mutableUiState.value = ResourceReservationState.CacheModifier(transaction)
            response.isError -> mutableUiState.value = ResourceReservationState.Error(response.errorString ?: "")
            else -> mutableUiState.value = ResourceReservationState.Success(ArrayList(Cache.severResourcesReservationList))
        }
        return response
    }
}
