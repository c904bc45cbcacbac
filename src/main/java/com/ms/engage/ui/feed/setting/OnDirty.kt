package com.ms.engage.ui.feed.setting

/**
 * The feed settings screen: a change in its option list.
 */
interface OnDirty {
    fun setDirty()
}
