package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;

/**
 * Documents saved (downloaded) for offline use, one row per document, with the columns of
 * AdvancedDocumentsTable.
 */
public class SavedDocsTables {

    public static final String TABLE_SAVED_DOCS = "saved_docs_table";

    public static long addFile(MFile file, SQLiteDatabase db) {
        return AdvancedDocumentsTable.addFile(db, TABLE_SAVED_DOCS, file);
    }

    public static void deleteDownloadedDocument(SQLiteDatabase db, String docId) {
        db.delete(TABLE_SAVED_DOCS, AdvancedDocumentsTable.COLUMN_DOC_ID + "=?", new String[]{docId});
    }

    /** Adds the saved documents that DocsCache.downloadDocuments lacks, the latest saved first. */
    public static void loadToCache(SQLiteDatabase db) {
        for (MFile file : AdvancedDocumentsTable.loadFiles(db, TABLE_SAVED_DOCS)) {
            if (DocsCache.downloadDocuments.getElement(file.id) == null)
                DocsCache.downloadDocuments.add(file);
        }
    }

    /** The stored version of the saved document, "" when it is not saved. */
    public static String getFileVersionNumber(SQLiteDatabase db, String docId) {
        Cursor cursor = db.query(TABLE_SAVED_DOCS, new String[]{AdvancedDocumentsTable.COLUMN_VERSION_NUMBER},
                AdvancedDocumentsTable.COLUMN_DOC_ID + "=?", new String[]{docId}, null, null, null);
        try {
            String version = cursor.moveToFirst() ? cursor.getString(0) : null;
            return version == null ? "" : version;
        } finally {
            cursor.close();
        }
    }

    public static void updateFileVersionNumber(SQLiteDatabase db, String docId, String versionNumber) {
        ContentValues cv = new ContentValues();
        cv.put(AdvancedDocumentsTable.COLUMN_VERSION_NUMBER, versionNumber);
        db.update(TABLE_SAVED_DOCS, cv, AdvancedDocumentsTable.COLUMN_DOC_ID + "=?", new String[]{docId});
    }
}
