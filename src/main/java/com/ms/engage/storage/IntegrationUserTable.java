/*
 * Restores integration users from their table into Cache.integrationsUserList, one entry per row
 * keyed by the stored user id. DBManager creates the table from CREATE_SQL. Nothing here writes
 * rows, so the table is only created and read.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.IntegrationUser;

/**
 * The external systems that post into conversations, by their id.
 */
public class IntegrationUserTable implements BaseColumns {

    public static final String TABLE_INTEGRATION_USER = "integration_user_table";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE_URL = "image_url";

    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_INTEGRATION_USER + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_USER_ID + " TEXT, " + COLUMN_NAME + " TEXT, "
            + COLUMN_IMAGE_URL + " TEXT)";

    /** Puts each stored user into Cache.integrationsUserList under its id. */
    public static void loadUserToCache(SQLiteDatabase db) {
        // Rows are read in insertion order by _ID, and all columns are fetched so the column
        // lookups succeed.
        Cursor c = db.query(TABLE_INTEGRATION_USER, null, null, null, null, null, _ID);
        try {
            while (c.moveToNext()) {
                // The user id serves only as the key; it is not set on the IntegrationUser object
                // itself.
                IntegrationUser user = new IntegrationUser();
                user.name = FeedTable.text(c, COLUMN_NAME);
                user.imageUrl = FeedTable.text(c, COLUMN_IMAGE_URL);
                Cache.integrationsUserList.put(FeedTable.text(c, COLUMN_USER_ID), user);
            }
        } finally {
            c.close();
        }
    }
}
