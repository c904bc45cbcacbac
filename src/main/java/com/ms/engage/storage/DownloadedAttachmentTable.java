/*
 * Keeps a record of each attachment the user downloaded, with its feed or comment id, name, size,
 * URL and download time, so the list outlasts the process. addRecord writes one row per download.
 * loadToCache replays every row into Cache.donwLoadAttachments, and deleteAttachments empties the
 * table. DBManager.onCreate runs CREATE_SQL.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;

/**
 * Feed and comment attachments the user downloaded, with the time of the download.
 */
public class DownloadedAttachmentTable implements BaseColumns {

    public static final String TABLE_DOWNLOADED_ATTACHMENT = "downloaded_attachment_table";
    public static final String COLUMN_ATTACHMENT_ID = "attachment_id";
    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_COMMENT_ID = "comment_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_DOWNLOADED_TIME = "downloaded_time";

    /**
     * Size and download time are INTEGER; the time is read back with getLong, so a millisecond
     * timestamp beyond the int range comes back whole.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOADED_ATTACHMENT + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ATTACHMENT_ID + " TEXT, " + COLUMN_FEED_ID + " TEXT, "
            + COLUMN_COMMENT_ID + " TEXT, " + COLUMN_NAME + " TEXT, " + COLUMN_SIZE + " INTEGER, " + COLUMN_URL
            + " TEXT, " + COLUMN_DOWNLOADED_TIME + " INTEGER)";

    /**
     * Inserts without looking for an earlier row, so downloading the same attachment twice gives
     * two rows; returns the new row id, or -1 when SQLite rejects the insert.
     */
    public static long addRecord(SQLiteDatabase db, String attachmentId, String feedId, String commentId, String name,
                                 int size, String url, long downloadedTime) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ATTACHMENT_ID, attachmentId);
        cv.put(COLUMN_FEED_ID, feedId);
        cv.put(COLUMN_COMMENT_ID, commentId);
        cv.put(COLUMN_NAME, name);
        cv.put(COLUMN_SIZE, size);
        cv.put(COLUMN_URL, url);
        cv.put(COLUMN_DOWNLOADED_TIME, downloadedTime);
        return db.insert(TABLE_DOWNLOADED_ATTACHMENT, null, cv);
    }

    /** Appends the stored attachments to Cache.donwLoadAttachments in the order they were stored. */
    public static void loadToCache(SQLiteDatabase db) {
        // Sorting by _ID returns the rows in insertion order; the cache list is appended to and
        // never cleared here, so a second call adds every entry again.
        Cursor c = db.query(TABLE_DOWNLOADED_ATTACHMENT, null, null, null, null, null, _ID);
        try {
            while (c.moveToNext()) {
                // Size goes through the int reader and the time through getLong, matching the int
                // and long parameters addRecord stored.
                Cache.donwLoadAttachments.add(new Attachment(FeedTable.text(c, COLUMN_ATTACHMENT_ID),
                        FeedTable.text(c, COLUMN_FEED_ID), FeedTable.text(c, COLUMN_COMMENT_ID),
                        FeedTable.text(c, COLUMN_NAME), FeedTable.number(c, COLUMN_SIZE), FeedTable.text(c, COLUMN_URL),
                        c.getLong(c.getColumnIndexOrThrow(COLUMN_DOWNLOADED_TIME))));
            }
        } finally {
            c.close();
        }
    }

    /**
     * Leaves Cache.donwLoadAttachments as it is; only the stored rows go.
     */
    public static void deleteAttachments(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_DOWNLOADED_ATTACHMENT);
    }
}
