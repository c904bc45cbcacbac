package com.ms.engage.ui

import com.ms.engage.widget.recycler.EmptyViewListener

/**
 * Expands the tab layout of the parent activity when the list of
 * [fragment] is empty.
 */
class BaseDmEmptyListener(
    val fragment: BaseDmFragment,
) : EmptyViewListener {
    /**
     * This runs when the list has no items.
     */
    override fun onListEmpty() {
        fragment.parentActivity.expandTabLayout()
    }
}
