/*
 * Defines a table of post id and name pairs, which deleteRecord empties with an unconditional
 * DELETE.
 */
package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Cached wiki posts, emptied when the user clears the cached wikis.
 */
public class PostTable implements BaseColumns {

    public static final String TABLE_POST = "post_table";
    public static final String COLUMN_POST_ID = "post_id";
    public static final String COLUMN_NAME = "name";

    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_POST + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_POST_ID + " TEXT, " + COLUMN_NAME + " TEXT)";

    /**
     * The AUTOINCREMENT sequence survives the DELETE, so rows added later get higher _ID values
     * than the removed ones.
     */
    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_POST);
    }
}
