/*
 * Stores custom status entries as single text rows in one SQLite table and reloads them into
 * Cache.customStatusOptions. Each model is written through toString() and rebuilt through its
 * String constructor, and deletes match on the same text, so those two conversions must stay in
 * agreement.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;

public class CustomStatusTable implements BaseColumns {

    public static final String TABLE_STATUS = "status_table";
    // Status Table Columns names
    public static final String COLUMN_STATUS_NAME = "status_name";

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public static long addRecord(SQLiteDatabase sqlite, CustomStatusModel statusModel) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_STATUS_NAME, statusModel.toString());

        return sqlite.insert(TABLE_STATUS, null, cv);
    }

    public static void deleteRecord(SQLiteDatabase sqlite, CustomStatusModel statusModel) {
        // sqlEscapeString quotes the text, so a status containing an apostrophe still matches;
        // every row with identical text is removed.
        sqlite.execSQL("DELETE FROM " + TABLE_STATUS + " WHERE " + COLUMN_STATUS_NAME + "=" + DatabaseUtils.sqlEscapeString(statusModel.toString()));
    }

    /**
     * Appends to the cache without clearing it first, so each call adds every stored row again.
     */
    public static void loadStatusdbtoCache(SQLiteDatabase sqLiteDatabase) {
        String[] dbFields = {COLUMN_STATUS_NAME};

        Cursor cursor = sqLiteDatabase.query(TABLE_STATUS, dbFields, null, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int columnIndex;
                cursor.moveToFirst();
                do {
                    columnIndex = cursor.getColumnIndex(COLUMN_STATUS_NAME);

                    String status = cursor.getString(columnIndex);
                    CustomStatusModel customStatusModel = new CustomStatusModel(status);
                    Cache.customStatusOptions.add(customStatusModel);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
    /**
     * Empties the table only; entries already loaded into the cache are not touched.
     */
    public static void deleteAllStatusEntries(SQLiteDatabase sqLiteDatabase) {
        Log.d("CustomStatusTable","deleteAllStatusEntries() - begin");
        sqLiteDatabase.execSQL("DELETE FROM " + TABLE_STATUS);
    }
}
