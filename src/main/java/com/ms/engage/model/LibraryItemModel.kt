/*
 * Library item record that is immutable except for the like flag and like count, which can be
 * updated in place.
 */
package com.ms.engage.model

data class LibraryItemModel(
    val id: String,
    val name: String,
    val description: String,
    val mLink: String,
    val iconProperty: String,
    val type: String,
    val imageUrl: String,
    val linkID: String,
    val previewUrl: String,
    val fileType: String,
    var isLike: Boolean,
    var likeCount: Int,
    val canLike: Boolean,
    val attachmentID: String
)
