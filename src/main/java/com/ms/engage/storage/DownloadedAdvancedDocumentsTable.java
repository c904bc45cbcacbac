package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * The downloaded documents: the rows of SavedDocsTables.
 */
public class DownloadedAdvancedDocumentsTable {

    /** Forgets every saved document (on sign-out, with DocsCache cleared beside it). */
    public static void deleteDownloadedDocuments(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + SavedDocsTables.TABLE_SAVED_DOCS);
    }
}
