package com.ms.engage.room

import android.content.Context
import com.ms.engage.Cache.Cache

/**
 * Clears the note table, the in-memory note caches and the note force-refresh flags.
 */
internal class ClearNoteData(private val context: Context) {
    /**
     * This deletes the rows, empties the three note caches and then clears all three flags; a
     * failing delete skips the rest.
     */
    suspend fun execute() {
        MARecentDatabase.invoke(context).noteDao().deleteAll()
        Cache.allNotes.clear()
        Cache.pinnedNotes.clear()
        Cache.masterNotes.clear()
        Cache.allNotesForceRefresh = false
        Cache.pinnedNotesForceRefresh = false
        Cache.myNotesForceRefresh = false
    }
}
