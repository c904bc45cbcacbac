/*
 * Wipes stored learn sections from Room, then empties the in-memory learning list cache.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

internal suspend fun ClearLearningSections(context: Context) {
    MARecentDatabase.getRoomDb(context).learnSectionDao().deleteAll()
    Cache.myLearningList.clear()
}
