package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Cache;

/**
 * The downloaded documents: the rows of SavedDocsTables.
 */
public class DownloadedDocsTable {

    /** Appends them to Cache.downloadedDocs, the latest saved first. */
    public static void loadToCache(SQLiteDatabase db) {
        Cache.downloadedDocs.addAll(AdvancedDocumentsTable.loadFiles(db, SavedDocsTables.TABLE_SAVED_DOCS));
    }
}
