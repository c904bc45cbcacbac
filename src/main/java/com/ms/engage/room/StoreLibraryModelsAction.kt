/*
 * Replaces the whole LibraryModel table with the given list. The delete runs before the insert, so
 * on an empty list the table ends empty. Exceptions are printed and swallowed.
 */
package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.model.LibraryModel

internal suspend fun StoreLibraryModelsAction(
    arrayList: ArrayList<LibraryModel>,
    context: Context
) {
    Log.w("storeLibraryModel", "storeLibraryModel size :: " + arrayList.size)
    try {
        MARecentDatabase.getDatabase(context).libraryModelDao().deleteAll()
        MARecentDatabase.getDatabase(context).libraryModelDao().insertAll(arrayList)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
