/*
 * A category tree node; level stays -1 until flattening assigns depth.
 */
package com.ms.engage.ui

data class MediaCategoryModel(
    var categoryId: String,
    var categoryName: String,
    var optionList: ArrayList<MediaCategoryModel>?
) {
    var level = -1
}
