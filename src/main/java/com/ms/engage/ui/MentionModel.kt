/*
 * Data holder for one mention row: names, photo and guest flags, image URL, an attached object and
 * a title-row flag.
 */
package com.ms.engage.ui

data class MentionModel(
        var name: String = "",
        var hasDefaultPhoto :Boolean = false,
        var isGuestUser :Boolean = false,
        var imageUrl:String?,
        var obj:Any?,
        var isTitleView :Boolean,
        var mentionName :String?
)
