/*
 * Library category record whose item count defaults to zero and whose item list sits outside the
 * constructor.
 */
package com.ms.engage.model

import androidx.room.Ignore

data class LibraryCategoryModel(
    val id: String,
    val name: String,
    val imageUrl: String,
    val description: String,
    var libraryItemsCount: Int = 0
) {
    /**
     * Room skips this field, and as a body property it is left out of equals, hashCode and copy.
     */
    @Ignore
    var itemList: ArrayList<LibraryItemModel> = ArrayList()
}
