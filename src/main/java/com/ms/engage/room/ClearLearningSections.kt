package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

/**
 * Database table and in-memory list are both emptied so neither keeps old sections.
 */
private suspend fun clearLearningSections(context: Context) {
    MARecentDatabase.getRoomDb(context).learnSectionDao().deleteAll()
    Cache.myLearningList.clear()
}
