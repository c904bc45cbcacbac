/*
 * Deletes all learn section rows, then clears the cached learning list in memory.
 */
package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

internal suspend fun ClearLearningList(context: Context) {
    MARecentDatabase.getRoomDb(context).learnSectionDao().deleteAll()
    Cache.myLearningList.clear()
}
