package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

/**
 * Clears the library model table and its in-memory cache.
 */
internal class ClearLibraryTable(private val context: Context) {

    /**
     * The table is cleared first, so if deleteAll throws, the cached list stays filled.
     */
    suspend fun execute() {
        MARecentDatabase.invoke(context).libraryModelDao().deleteAll()
        Cache.libraryModelList.clear()
    }
}
