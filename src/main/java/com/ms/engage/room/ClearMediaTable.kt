package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

/**
 * Clears the media table and the in-memory media gallery cache.
 */
internal class ClearMediaTable(private val context: Context) {

    /**
     * Room rows go first, so a failing deleteAll leaves the gallery cache as it was.
     */
    suspend fun execute() {
        MARecentDatabase.invoke(context).mediaDao().deleteAll()
        Cache.mainMediaGalleryItems.clear()
    }
}
