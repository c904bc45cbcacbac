/*
 * Room calls these two methods to store a list of LearnModel as one JSON text column and to
 * rebuild the list on read.
 */
package com.ms.engage.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Room converter that keeps a section's courses as JSON text.
 */
class LearnTypeConverter {
    private val gson = Gson()

    @TypeConverter
    fun restoreLearnList(list: ArrayList<LearnModel>?): String? = list?.let { gson.toJson(it) }

    /**
     * Null or empty text reads back as an empty list, never as null.
     */
    @TypeConverter
    fun storedLearnList(value: String?): ArrayList<LearnModel> =
        if (value.isNullOrEmpty()) ArrayList()
        else gson.fromJson(value, object : TypeToken<ArrayList<LearnModel>>() {}.type)
}
