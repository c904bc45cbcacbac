package com.ms.engage.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Room converters that keep a library's categories and a user's custom status as JSON text.
 * "restore" turns a value into its column text, "stored" turns the text back.
 */
class LibTypeConverter {
    private val gson = Gson()

    @TypeConverter
    fun restoreCategoryList(list: ArrayList<LibraryCategoryModel>?): String? =
        list?.let { gson.toJson(it) }

    @TypeConverter
    fun storedCategoryList(value: String?): ArrayList<LibraryCategoryModel> =
        if (value.isNullOrEmpty()) ArrayList()
        else gson.fromJson(value, object : TypeToken<ArrayList<LibraryCategoryModel>>() {}.type)

    @TypeConverter
    fun restoreCustomStatusModel(model: CustomStatusModel?): String? =
        model?.let { gson.toJson(it) }

    @TypeConverter
    fun storedCustomStatusMode(value: String?): CustomStatusModel? =
        if (value.isNullOrEmpty()) null else gson.fromJson(value, CustomStatusModel::class.java)
}
