package com.ms.engage.model

import androidx.room.Entity
import androidx.room.TypeConverters

/**
 * A course category. type is the Cache.courseCategoriesHashMap key the category is listed under;
 * a category may be listed under several, so a stored row is keyed by both.
 */
@Entity(primaryKeys = ["id", "type"])
data class CourseCategoryModel(
    val id: String,
    val name: String,
    val img: String,
    val iconProperty: String,
    @TypeConverters(LearnTypeConverter::class)
    val courseCatalogList: ArrayList<LearnModel>
) {
    var type: String = ""
}
