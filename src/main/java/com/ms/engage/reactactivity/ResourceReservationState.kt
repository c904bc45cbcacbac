/*
 * Sealed set of screen states: empty, in progress, a loaded ResourceModel list, an error message,
 * or a CacheModifier carrying an MTransaction.
 */
package com.ms.engage.reactactivity

import ms.imfusion.comm.MTransaction

sealed class ResourceReservationState {
    object EMPTY : ResourceReservationState()
    object Progress : ResourceReservationState()
    data class Success(val list: ArrayList<ResourceModel>) : ResourceReservationState()
    data class Error(val e: String) : ResourceReservationState()
    data class CacheModifier(val transaction: MTransaction) : ResourceReservationState()
}
