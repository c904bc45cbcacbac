/*
 * addRecord writes one row per attachment, holding the comment's feed id and CommentTable row id.
 * loadAttachments reads back the rows matching both, oldest first, and deleteAllCommentAttachments
 * removes rows by row id alone. The comment row has to exist first, because its row id is the link
 * between the two tables.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.Attachment;

import java.util.ArrayList;

/**
 * Attachments of stored feed comments, tied to the comment's CommentTable row id.
 */
public class AttachmentTable implements BaseColumns {

    public static final String TABLE_ATTACHMENT = "attachment_table";
    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_COMMENT_ROW_ID = "comment_row_id";
    public static final String COLUMN_ATTACHMENT_ID = "attachment_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_PREVIEW_URL = "preview_url";
    public static final String COLUMN_CONTENT_TYPE = "content_type";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_DOC_ID = "doc_id";

    /**
     * comment_row_id and size are INTEGER and the rest are TEXT. No foreign key ties
     * comment_row_id to CommentTable, so a comment's attachments remain until
     * deleteAllCommentAttachments removes them.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_ATTACHMENT + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_FEED_ID + " TEXT, " + COLUMN_COMMENT_ROW_ID + " INTEGER, "
            + COLUMN_ATTACHMENT_ID + " TEXT, " + COLUMN_NAME + " TEXT, " + COLUMN_URL + " TEXT, " + COLUMN_PREVIEW_URL
            + " TEXT, " + COLUMN_CONTENT_TYPE + " TEXT, " + COLUMN_SIZE + " INTEGER, " + COLUMN_DOC_ID + " TEXT)";

    /**
     * Returns the new row id, or -1 when the insert fails; nothing stops the same attachment from
     * being stored twice for one comment.
     */
    public static long addRecord(SQLiteDatabase db, Attachment attachment, String feedId, long commentRowId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_FEED_ID, feedId);
        cv.put(COLUMN_COMMENT_ROW_ID, commentRowId);
        cv.put(COLUMN_ATTACHMENT_ID, attachment.id);
        cv.put(COLUMN_NAME, attachment.name);
        cv.put(COLUMN_URL, attachment.url);
        cv.put(COLUMN_PREVIEW_URL, attachment.previewURL);
        cv.put(COLUMN_CONTENT_TYPE, attachment.contentType);
        cv.put(COLUMN_SIZE, attachment.size);
        cv.put(COLUMN_DOC_ID, attachment.docId);
        return db.insert(TABLE_ATTACHMENT, null, cv);
    }

    public static void deleteAllCommentAttachments(SQLiteDatabase db, long commentRowId, String commentId) {
        // Matches on the comment row id only, across every feed.
        db.delete(TABLE_ATTACHMENT, COLUMN_COMMENT_ROW_ID + "=?", new String[]{String.valueOf(commentRowId)});
    }

    public static ArrayList<Attachment> loadAttachments(SQLiteDatabase db, String feedId, long commentRowId) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        // Both the feed id and the row id must match; ordering by _id returns attachments in the
        // order they were added.
        Cursor cursor = db.query(TABLE_ATTACHMENT, null, COLUMN_FEED_ID + "=? AND " + COLUMN_COMMENT_ROW_ID + "=?",
                new String[]{String.valueOf(feedId), String.valueOf(commentRowId)}, null, null, _ID);
        try {
            while (cursor.moveToNext()) {
                // The attachment id goes into the constructor; the other fields are set
                // afterwards.
                Attachment attachment = new Attachment(FeedTable.text(cursor, COLUMN_ATTACHMENT_ID));
                attachment.name = FeedTable.text(cursor, COLUMN_NAME);
                attachment.url = FeedTable.text(cursor, COLUMN_URL);
                attachment.previewURL = FeedTable.text(cursor, COLUMN_PREVIEW_URL);
                attachment.contentType = FeedTable.text(cursor, COLUMN_CONTENT_TYPE);
                // Size is read back as a number, matching its INTEGER column.
                attachment.size = FeedTable.number(cursor, COLUMN_SIZE);
                attachment.docId = FeedTable.text(cursor, COLUMN_DOC_ID);
                // Set from the argument, which equals the stored feed_id of every row this query
                // returns.
                attachment.feedID = feedId;
                attachments.add(attachment);
            }
        } finally {
            cursor.close();
        }
        return attachments;
    }
}
