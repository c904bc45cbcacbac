/*
 * Room entity for a library, keyed by id, that holds its categories along with display and access
 * settings.
 */
package com.ms.engage.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity
data class LibraryModel(
    @PrimaryKey
    val id: String,
    val name: String,
    val iconProperty: String,
    var isIconPropertyEnable: Boolean
) {
    var isIconPropertyEnableForCategory = false

    /**
     * Room ignores it, so it is null after loading until it is set again.
     */
    @Ignore
    var governanceModel: GovernanceModel? = null

    @Ignore
    var govEnabled = false

    /**
     * Room persists the category list through LibTypeConverter.
     */
    @TypeConverters(LibTypeConverter::class)
    var categoryList: ArrayList<LibraryCategoryModel> = ArrayList()
    var libraryType: String = ""
    var viewMode: String = ""

    @Ignore
    var description: String = ""

    @Ignore
    var editAccess: String = ""
}
