package com.ms.engage.room

import android.content.Context

/**
 * Clears the post model table.
 */
internal class ClearPostModelTable(private val context: Context) {

    /**
     * Only the table is cleared here; no in-memory cache is touched.
     */
    suspend fun execute() {
        MARecentDatabase.invoke(context).postModelDao().deleteAll()
    }
}
