package com.ms.engage.room

import android.content.Context
import android.util.Log

import com.ms.engage.model.LearnSectionModel

internal suspend fun StoreLearnSectionsAction(
    arrayList: ArrayList<LearnSectionModel>,
    context: Context
) {
    Log.w("storeLearnSectionModel", "storeLearnSectionModel size :: " + arrayList.size)
    try {
        val learnSectionDao = MARecentDatabase.getDatabase(context).learnSectionDao()
        // The whole table is replaced by the given list. A failure is logged and the call never
        // throws.
        learnSectionDao.deleteAll()
        learnSectionDao.insertAll(arrayList)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
