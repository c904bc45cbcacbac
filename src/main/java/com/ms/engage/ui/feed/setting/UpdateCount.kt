package com.ms.engage.ui.feed.setting

/**
 * The tab configuration screen: a changed item updates its header count and marks it changed.
 */
interface UpdateCount {
    var isDirty: Boolean

    fun updatedHeaderCount()
}

fun UpdateCount.setDirty(dirty: Boolean) {
    isDirty = dirty
}
