package com.ms.engage.reactactivity

/** Told when a bookable resource of the list is tapped. */
interface ResourceItemClick {
    fun onItemClick(model: ResourceModel)
}
