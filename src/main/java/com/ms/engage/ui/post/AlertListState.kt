/*
 * Loading states for alert post templates: empty, in progress, loaded with a list, or failed with
 * a message.
 */
package com.ms.engage.ui.post

import com.ms.engage.model.AlertPostTemplate

sealed class AlertListState {
    object EMPTY : AlertListState()
    object Progress : AlertListState()
    data class Success(val list : ArrayList<AlertPostTemplate>) : AlertListState()
    data class Error(val e : String): AlertListState()
}
