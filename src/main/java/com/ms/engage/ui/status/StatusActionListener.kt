package com.ms.engage.ui.status

import com.ms.engage.model.CustomStatusModel

/** Told when a custom status of the list is picked or deleted. */
interface StatusActionListener {
    fun deleteStatus(customStatus: CustomStatusModel, index: Int)
    fun handleClick(customStatus: CustomStatusModel)
}
