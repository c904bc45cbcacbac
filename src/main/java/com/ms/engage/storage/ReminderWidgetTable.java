/*
 * Stores reminders as rows of a SQLite table with one TEXT column per reminder field plus an
 * auto-increment _ID, and reads them back into Cache.reminderArrayList. createSql builds the
 * schema from COLUMNS, addRecord writes a Reminder's fields in COLUMNS order, and loadToCache
 * reads them back by position, so all three must stay aligned. deleteReminderNotifications empties
 * the table.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Reminder;

/**
 * The reminders the widget shows, kept for when the server can't be reached.
 */
public class ReminderWidgetTable implements BaseColumns {

    public static final String TABLE_REMINDER = "reminder_widget_table";
    public static final String COLUMN_REMINDER_ID = "reminder_id";
    public static final String COLUMN_COLOR = "reminder_color";
    public static final String COLUMN_SOURCE = "reminder_source";
    public static final String COLUMN_LINK = "reminder_link";
    public static final String COLUMN_SOURCE_TEXT = "source_text";
    public static final String COLUMN_SHORT_NOTE = "short_note";
    public static final String COLUMN_SOURCE_ID = "source_id";
    public static final String COLUMN_ICON = "reminder_icon";
    public static final String COLUMN_DATE = "reminder_date";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_SOURCE_FEED_ID = "source_feed_id";
    public static final String COLUMN_ACTUAL_SOURCE = "reminder_actual_source";

    /**
     * This order is shared by createSql, the values array in addRecord and the getString indexes
     * in loadToCache, so a new column has to go in at the same position in all three.
     */
    private static final String[] COLUMNS = {COLUMN_REMINDER_ID, COLUMN_COLOR, COLUMN_SOURCE, COLUMN_LINK,
            COLUMN_SOURCE_TEXT, COLUMN_SHORT_NOTE, COLUMN_SOURCE_ID, COLUMN_ICON, COLUMN_DATE, COLUMN_START_TIME,
            COLUMN_SOURCE_FEED_ID, COLUMN_ACTUAL_SOURCE};

    static String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE_REMINDER + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : COLUMNS)
            sb.append(", ").append(column).append(" TEXT");
        return sb.append(")").toString();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; a null field is stored as
     * SQL NULL.
     */
    public static long addRecord(SQLiteDatabase db, Reminder r) {
        String[] values = {r.reminder_id, r.reminder_color, r.reminder_source, r.reminder_link, r.source_text,
                r.short_note, r.source_id, r.reminder_icon, r.reminder_date, r.start_time, r.source_feed_id,
                r.reminder_actual_source};
        ContentValues cv = new ContentValues();
        // Pairs COLUMNS[i] with values[i], for example i = 9 writes start_time.
        for (int i = 0; i < COLUMNS.length; i++)
            cv.put(COLUMNS[i], values[i]);
        return db.insert(TABLE_REMINDER, null, cv);
    }

    public static void deleteReminderNotifications(SQLiteDatabase db) {
        // Removes every row, but SQLite's AUTOINCREMENT counter keeps counting, so new _ID values
        // continue past the deleted ones.
        db.execSQL("DELETE FROM " + TABLE_REMINDER);
    }

    /** Appends the stored reminders to Cache.reminderArrayList in stored order. */
    public static void loadToCache(SQLiteDatabase db) {
        // Ordering by _ID returns the rows in insertion order, and the projection is COLUMNS, so
        // cursor index 0 is reminder_id and index 11 is the actual source.
        Cursor c = db.query(TABLE_REMINDER, COLUMNS, null, null, null, null, _ID);
        try {
            while (c.moveToNext()) {
                // The two nulls fill Reminder constructor arguments that no column stores. Nothing
                // clears the list first, so loading twice lists each reminder twice.
                Cache.reminderArrayList.add(new Reminder(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                        null, null, c.getString(10), c.getString(11)));
            }
        } finally {
            // Closing in finally releases the cursor even when a read or the Reminder constructor
            // throws.
            c.close();
        }
    }
}
