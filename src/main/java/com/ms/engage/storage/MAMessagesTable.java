/*
 * Stores chat messages in SQLite and keeps their files in MAAttachmentTable, linking the two by
 * conv_id plus file_id. addRecord encrypts the body with the given Crypto and, when a file is
 * present, writes the attachment before inserting the message row. loadMessages first reads the
 * conversation's attachments into a map, then rebuilds the messages by date and joins each one to
 * its file by id. The single-message delete and updateAttachment look up the file id through
 * getFileId first, because only the message row records which attachment belongs to it.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The latest messages of each conversation. The text is stored encrypted with Crypto, a message's
 * file goes to MAAttachmentTable and the row keeps its id. ack_status 4 marks a message that failed
 * to send.
 */
public class MAMessagesTable implements BaseColumns {

    public static final String TABLE_MESSAGES = "messages_table";
    public static final String COLUMN_CONV_ID = "conv_id";
    public static final String COLUMN_MESSAGE_ID = "message_id";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PLATFORM = "platform";
    public static final String COLUMN_DATE_TIME = "date_time";
    public static final String COLUMN_FROM_USER_NAME = "from_user_name";
    public static final String COLUMN_FILE_ID = "file_id";
    public static final String COLUMN_ACK_STATUS = "ack_status";
    public static final String COLUMN_MESSAGE_ACK_TYPE = "message_ack_type";
    public static final String COLUMN_HAVE_I_ACKED = "have_i_acked";
    public static final String COLUMN_EXTERNAL_USER_NAME = "external_user_name";
    public static final String COLUMN_INTEGRATION_URL = "integration_url";
    public static final String COLUMN_SUB_TYPE = "sub_type";
    public static final String COLUMN_ACK_COUNT = "workflow_participants_count";

    /**
     * deleteRecordWithoutFailedMessages binds this value as the text '4'. SQLite compares a bound
     * value with an INTEGER column numerically, so rows holding 4 match the test.
     */
    public static final int ACK_STATUS_FAILED = 4;

    /**
     * No unique key covers conv_id and message_id, so storing the same message twice gives two
     * rows, and updates and deletes by that pair reach both. date_time is INTEGER, so the ordering
     * and the after filter in loadMessages are numeric. type, platform and sub_type are TEXT and
     * are parsed back by toByte.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_CONV_ID + " TEXT, " + COLUMN_MESSAGE_ID + " TEXT, "
            + COLUMN_DATA + " BLOB, " + COLUMN_SENDER + " TEXT, " + COLUMN_TYPE + " TEXT, " + COLUMN_PLATFORM
            + " TEXT, " + COLUMN_DATE_TIME + " INTEGER, " + COLUMN_FROM_USER_NAME + " TEXT, " + COLUMN_FILE_ID
            + " TEXT, " + COLUMN_ACK_STATUS + " INTEGER, " + COLUMN_MESSAGE_ACK_TYPE + " INTEGER, "
            + COLUMN_HAVE_I_ACKED + " INTEGER, " + COLUMN_EXTERNAL_USER_NAME + " TEXT, " + COLUMN_INTEGRATION_URL
            + " TEXT, " + COLUMN_SUB_TYPE + " TEXT, " + COLUMN_ACK_COUNT + " INTEGER)";

    public static long addRecord(SQLiteDatabase db, String convId, byte[] data, String messageId, String sender,
                                 String type, String platform, long dateTime, String fromUserName, MFile file,
                                 int ackStatus, int messageAckType, boolean haveIAcked, Crypto crypto,
                                 String externalUserName, String integrationUrl, String subType, int ackCount) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CONV_ID, convId);
        cv.put(COLUMN_MESSAGE_ID, messageId);
        // The stored blob is cipher output, which loadMessages reverses with dbDecrypt of the
        // Crypto it is given.
        cv.put(COLUMN_DATA, crypto.dbEncrypt(data));
        cv.put(COLUMN_SENDER, sender);
        cv.put(COLUMN_TYPE, type);
        cv.put(COLUMN_PLATFORM, platform);
        cv.put(COLUMN_DATE_TIME, dateTime);
        cv.put(COLUMN_FROM_USER_NAME, fromUserName);
        cv.put(COLUMN_ACK_STATUS, ackStatus);
        cv.put(COLUMN_MESSAGE_ACK_TYPE, messageAckType);
        cv.put(COLUMN_HAVE_I_ACKED, haveIAcked ? 1 : 0);
        cv.put(COLUMN_EXTERNAL_USER_NAME, externalUserName);
        cv.put(COLUMN_INTEGRATION_URL, integrationUrl);
        cv.put(COLUMN_SUB_TYPE, subType);
        cv.put(COLUMN_ACK_COUNT, ackCount);
        // The message row keeps only file.id. The attachment goes to MAAttachmentTable with the
        // message time as text, the sender and the same ackStatus, after
        // deleteAttachmentsBasedOnId is called for that file id in this conversation.
        if (file != null) {
            cv.put(COLUMN_FILE_ID, file.id);
            MAAttachmentTable.deleteAttachmentsBasedOnId(db, convId, file.id);
            MAAttachmentTable.addRecord(db, convId, file, String.valueOf(dateTime), sender, fromUserName, ackStatus);
        }
        // Returns the new row id, or -1 if SQLite could not insert the row.
        return db.insert(TABLE_MESSAGES, null, cv);
    }

    /** Removes the messages of the conversation and their files. */
    public static void deleteRecord(SQLiteDatabase db, String convId) {
        db.delete(TABLE_MESSAGES, COLUMN_CONV_ID + "=?", new String[]{convId});
        MAAttachmentTable.deleteAttachments(db, convId);
    }

    /** Removes one message and its file. */
    public static void deleteRecord(SQLiteDatabase db, String convId, String messageId) {
        // The file id must be read while the message row still exists, because after the delete
        // below nothing is left that names the attachment. A message without a file skips the
        // attachment step.
        String fileId = getFileId(db, convId, messageId);
        if (fileId != null)
            MAAttachmentTable.deleteAttachmentsBasedOnId(db, convId, fileId);
        db.delete(TABLE_MESSAGES, COLUMN_CONV_ID + "=? AND " + COLUMN_MESSAGE_ID + "=?", new String[]{convId, messageId});
    }

    /** Writes the given columns of the stored message (e.g. have_i_acked, workflow_participants_count). */
    public static int updateRecord(SQLiteDatabase db, String convId, String messageId, ContentValues values) {
        // Returns the number of rows changed: 0 when the message is not stored, and more than 1
        // when it was stored twice. The keys of values must be columns of this table.
        return db.update(TABLE_MESSAGES, values, COLUMN_CONV_ID + "=? AND " + COLUMN_MESSAGE_ID + "=?", new String[]{convId, messageId});
    }

    /** Writes the given MAAttachmentTable columns (preview_url, download_url) of the message's file. */
    public static void updateAttachment(SQLiteDatabase db, String convId, String messageId, ContentValues values) {
        String fileId = getFileId(db, convId, messageId);
        if (fileId != null)
            MAAttachmentTable.updateAttachmentVideoPreviewUrl(db, convId, fileId, values);
    }

    /**
     * Returns file_id of the first row that matches the pair, or null when there is no such row or
     * the column is NULL.
     */
    private static String getFileId(SQLiteDatabase db, String convId, String messageId) {
        Cursor c = db.query(TABLE_MESSAGES, new String[]{COLUMN_FILE_ID}, COLUMN_CONV_ID + "=? AND " + COLUMN_MESSAGE_ID + "=?",
                new String[]{convId, messageId}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Removes the messages of the conversation except the ones that failed to send. */
    public static void deleteRecordWithoutFailedMessages(SQLiteDatabase db, String convId) {
        // A row whose ack_status is NULL is also kept, because NULL != '4' is not true in SQL.
        db.delete(TABLE_MESSAGES, COLUMN_CONV_ID + "=? AND " + COLUMN_ACK_STATUS + "!=?",
                new String[]{convId, String.valueOf(ACK_STATUS_FAILED)});
        MAAttachmentTable.deleteAttachmentsWithoutFailedMessages(db, convId);
    }

    /**
     * The stored messages of the conversation sent after the given time (0 for all), oldest first,
     * with their text decrypted and their files, tied to the cached conversation.
     */
    public static ArrayList<EngageMMessage> loadMessages(SQLiteDatabase db, String convId, Crypto crypto, long after, Context context) {
        ArrayList<EngageMMessage> messages = new ArrayList<>();
        // Attachments are read once into a map keyed by file id, so each message finds its file
        // without a query per row.
        HashMap<String, MFile> files = MAAttachmentTable.loadAttachments(db, convId, context);
        // Only rows strictly newer than after are read, in rising date_time order. With after =
        // 1000, a message at 1000 is skipped and one at 1001 is returned; after = 0 returns every
        // row with a positive time.
        Cursor c = db.query(TABLE_MESSAGES, null, COLUMN_CONV_ID + "=? AND " + COLUMN_DATE_TIME + ">?",
                new String[]{convId, String.valueOf(after)}, null, null, COLUMN_DATE_TIME);
        try {
            while (c.moveToNext()) {
                EngageMMessage m = new EngageMMessage(FeedTable.text(c, COLUMN_SENDER), FeedTable.text(c, COLUMN_MESSAGE_ID),
                        crypto.dbDecrypt(c.getBlob(c.getColumnIndexOrThrow(COLUMN_DATA))), toByte(FeedTable.text(c, COLUMN_TYPE)),
                        toByte(FeedTable.text(c, COLUMN_SUB_TYPE)), c.getLong(c.getColumnIndexOrThrow(COLUMN_DATE_TIME)),
                        FeedTable.text(c, COLUMN_FROM_USER_NAME));
                m.platform = toByte(FeedTable.text(c, COLUMN_PLATFORM));
                m.ackStatus = FeedTable.number(c, COLUMN_ACK_STATUS);
                m.messageAckType = FeedTable.number(c, COLUMN_MESSAGE_ACK_TYPE);
                m.haveIAcked = FeedTable.number(c, COLUMN_HAVE_I_ACKED) == 1;
                m.messageAckCount = FeedTable.number(c, COLUMN_ACK_COUNT);
                String fileId = FeedTable.text(c, COLUMN_FILE_ID);
                // A file id with no entry in the map leaves mfile null rather than failing.
                if (fileId != null)
                    m.mfile = files.get(fileId);
                String externalUserName = FeedTable.text(c, COLUMN_EXTERNAL_USER_NAME);
                // An empty external_user_name counts as none, so only rows with a non-empty name
                // get an IntegrationMessage.
                if (externalUserName != null && !externalUserName.isEmpty()) {
                    m.integrationMessage = new IntegrationMessage();
                    m.integrationMessage.externalUserName = externalUserName;
                    m.integrationMessage.integrationUrl = FeedTable.text(c, COLUMN_INTEGRATION_URL);
                }
                m.conv = MAConversationCache.getInstance().getConversationFromMaster(convId);
                m.isDataStoredInDB = 1;
                messages.add(m);
            }
        } finally {
            c.close();
        }
        return messages;
    }

    /**
     * Null or empty text gives 0. Any other text is parsed as an int and cut to its low byte, so
     * "5" gives 5 and "300" gives 44. Text that is not a number throws NumberFormatException,
     * which ends loadMessages after its finally block closes the cursor.
     */
    private static byte toByte(String value) {
        return value == null || value.isEmpty() ? 0 : (byte) Integer.parseInt(value);
    }
}
