package com.ms.engage.model

/**
 * One detail of a course. values holds the entries of an array detail (skills, hashtags) as
 * maps with "name" and "color"; resourcesList the files of a training-material detail.
 */
data class SubFieldsModel(
    val id: String,
    val name: String,
    val value: String,
    val isArray: Boolean,
    val values: ArrayList<HashMap<String, Any>>,
    val resourcesList: ArrayList<MediaGalleryItem>
)
