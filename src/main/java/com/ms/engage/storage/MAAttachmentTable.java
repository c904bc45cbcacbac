/*
 * Persists message attachments per conversation in a SQLite table and rebuilds them as MFile
 * objects for the UI. Each addRecord or updateRecord overload that takes an MFile flattens it into
 * column values and delegates to its string-based twin. loadAttachments reads every row for a
 * conversation and shares state with DocsCache.masterDocsList: a cached MFile is reused, and a
 * newly built one is stored back there. Deletes can clear the whole table, one conversation, one
 * conversation at one message time, or one attachment within a conversation.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.CacheLogger;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;

import java.io.File;
import java.util.HashMap;

public class MAAttachmentTable implements BaseColumns {

	public static final String TABLE_ATTACHMENT = 			"ma_attachment_table";
	
	public static final String COLUMN_CONVERSATION_ID = 	"conv_id";
	public static final String COLUMN_ATTACHMENT_ID = 	"att_id";
	public static final String COLUMN_ATTACHMENT_NAME = "att_name";
	public static final String COLUMN_DOWNLOAD_URL = 		"download_url";
	public static final String COLUMN_PREVIEW_URL = 		"preview_url";
	public static final String COLUMN_ATTACHMENT_TYPE = 	"att_type";
	public static final String COLUMN_MESSAGE_TIME = 		"message_time";
	public static final String COLUMN_ATTACHMENT_SIZE = 	"att_size";
	public static final String COLUMN_FROM_USER_NAME = 	"from_user_name";
	public static final String COLUMN_MESSAGE_SENDER = "message_sender";
	public static final String COLUMN_ISFOLDER = "isfolder";
	public static final String COLUMN_ISFAV_STRING = "isfav_string";
	public static final String COLUMN_ISCOMMENT_ENABLED = "iscomment_enabled";

	public static final String COLUMN_ACK = "ack";
	
	
	public static final String TAG = "MAAttachmentTable";
	
	/**
	 * The boolean flags are turned into text by string concatenation, so they are stored as "true"
	 * or "false" and read back as strings by loadAttachments.
	 */
	public static void addRecord(SQLiteDatabase db, String conv_id, MFile attachment, String date, String msg_sender, String fromDate, int ack){
		addRecord(db, conv_id, attachment.id, attachment.name, attachment.documentUrl, attachment.docPreviewUrl, date, attachment.size, msg_sender, attachment.contentType, fromDate,""+ attachment.isFolder, ""+ attachment.isFavourite, ""+ attachment.isCommentEnabled, ack);
	}

	public static void addRecord(SQLiteDatabase db, String conv_id, String attach_id, String attach_name, String attach_url, String attach_preview_url, String date, String attach_size, String msg_sender, String type,  String fromUserName, String isFolder ,String isFav, String isCommentEnabled, int ack){
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CONVERSATION_ID, conv_id);
		cv.put(COLUMN_ATTACHMENT_ID, attach_id);
		cv.put(COLUMN_ATTACHMENT_NAME, attach_name);
		cv.put(COLUMN_DOWNLOAD_URL, attach_url);
		cv.put(COLUMN_PREVIEW_URL, attach_preview_url);
		cv.put(COLUMN_MESSAGE_TIME, date);
		cv.put(COLUMN_ATTACHMENT_SIZE, attach_size);
		cv.put(COLUMN_MESSAGE_SENDER, msg_sender);
		cv.put(COLUMN_ATTACHMENT_TYPE, type);
		cv.put(COLUMN_FROM_USER_NAME, fromUserName);

		cv.put(COLUMN_ISFOLDER, isFolder);
		cv.put(COLUMN_ISFAV_STRING, isFav);
		cv.put(COLUMN_ISCOMMENT_ENABLED, isCommentEnabled);

		cv.put(COLUMN_ACK, ack);


		// No existence check is made before inserting, and the row id or -1 returned by insert is
		// discarded, so a failed insert goes unnoticed.
		db.insert(TABLE_ATTACHMENT, null, cv);
	}

	
	/**
	 * Both arguments go through String.valueOf, so a null id or date becomes the literal text
	 * "null" and matches no real NULL value; the number of deleted rows is only logged.
	 */
	public static void deleteAttachments(SQLiteDatabase db, String id, String date){
		String whereClause = MAAttachmentTable.COLUMN_CONVERSATION_ID + "=?" + " AND "+ MAAttachmentTable.COLUMN_MESSAGE_TIME + "=?";
		int rows = db.delete(TABLE_ATTACHMENT, whereClause, new String[]{String.valueOf(id), String.valueOf(date)});
		CacheLogger.log("Attachment delete", rows, TAG);
	}
	
	public static void deleteAttachmentsWithoutFailedMessages(SQLiteDatabase db, String id){
		String execSQLString = "DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + COLUMN_CONVERSATION_ID + "=?" + " AND "+ COLUMN_ACK + "!=" + "4 OR 0";
		db.execSQL(execSQLString, new Object[]{String.valueOf(id)});
	}
	
	/**
	 * Clears attachments for every conversation, not just one.
	 */
	public static void deleteAttachments(SQLiteDatabase db){
		String execSQLString = "DELETE FROM " + TABLE_ATTACHMENT;
		db.execSQL(execSQLString);
	}
	
	public static void deleteAttachments(SQLiteDatabase db, String id){
		String execSQLString = "DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + COLUMN_CONVERSATION_ID + "=?";
		db.execSQL(execSQLString, new Object[]{String.valueOf(id)});
	}
	
	/**
	 * Matches on both conversation and attachment id, so the same attachment stored under another
	 * conversation is kept.
	 */
	public static void deleteAttachmentsBasedOnId(SQLiteDatabase db, String id, String attId){
		String execSQLString = "DELETE FROM " + TABLE_ATTACHMENT + " WHERE " + COLUMN_CONVERSATION_ID + "=?" + " AND "+ COLUMN_ATTACHMENT_ID + "=?";
		db.execSQL(execSQLString, new Object[]{String.valueOf(id), String.valueOf(attId)});
	}
	
	/**
	 * Matches on attachment id alone, so the cursor can hold rows from several conversations; the
	 * caller owns the cursor and must close it.
	 */
	public static Cursor getAttachmentWithID(SQLiteDatabase db, String id){
		String columns[] = {COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID, COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL,COLUMN_PREVIEW_URL, COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE, COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE, COLUMN_FROM_USER_NAME, COLUMN_ISFOLDER, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED, COLUMN_ACK};
		String whereClause = COLUMN_ATTACHMENT_ID + "=?" ;
		return db.query(TABLE_ATTACHMENT, columns, whereClause, new String[]{String.valueOf(id)}, null, null, null, null);
	}

	/**
	 * Same column set as getAttachmentWithID, filtered by conversation; loadAttachments depends on
	 * every column it reads by name being in this list.
	 */
	public static Cursor getRecord(SQLiteDatabase db, String convId){
		String columns[] = {COLUMN_CONVERSATION_ID, COLUMN_ATTACHMENT_ID, COLUMN_ATTACHMENT_NAME, COLUMN_DOWNLOAD_URL,COLUMN_PREVIEW_URL, COLUMN_MESSAGE_TIME, COLUMN_ATTACHMENT_SIZE, COLUMN_MESSAGE_SENDER, COLUMN_ATTACHMENT_TYPE, COLUMN_FROM_USER_NAME, COLUMN_ISFOLDER, COLUMN_ISFAV_STRING, COLUMN_ISCOMMENT_ENABLED, COLUMN_ACK};
		String whereClause = COLUMN_CONVERSATION_ID + "=?" ;
		return db.query(TABLE_ATTACHMENT, columns, whereClause, new String[]{String.valueOf(convId)}, null, null, null, null);
	}
	
	/**
	 * Returns a map keyed by attachment id; a null or empty cursor yields an empty map, and if two
	 * rows share an id the later row overwrites the earlier one in the map.
	 */
	public static HashMap<String, MFile>loadAttachments(SQLiteDatabase db, String convId,  Context context){
		HashMap<String, MFile> temp_attachMap =  new HashMap<>();
		Cursor attachCursor = getRecord(db, convId);
		if(attachCursor != null){
			if(attachCursor.getCount() > 0){
				attachCursor.moveToFirst();
				do{
					
					MFile attach;
					
					// An attachment already in the shared cache is returned as is, so its row
					// values and the local file check below are skipped for it.
					attach = (MFile) DocsCache.masterDocsList.get(attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ATTACHMENT_ID)));
					
					if(attach == null){
					 attach = new MFile(
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ATTACHMENT_ID)),
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ATTACHMENT_NAME)),
							"",
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_DOWNLOAD_URL)),
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_PREVIEW_URL)),
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_MESSAGE_TIME)),
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ATTACHMENT_SIZE)),
							"",
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_MESSAGE_SENDER)),
							"",
							"",
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ATTACHMENT_TYPE)),
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_FROM_USER_NAME)),
							"",
							"",
							"",
							"",
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ISFOLDER)),
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ISFAV_STRING)),
							attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ISCOMMENT_ENABLED)),
							"",
							""
							);

						// The expected local copy lives under the app's private files directory,
						// at the configured downloads path followed by the attachment name.
						File fLoc = new File(context.getFilesDir(), context.getResources().getString(R.string.sdcard_docs_downloaded_path)
									+ attach.name);
						try{
							// A local copy counts as downloaded only if it is complete; partial files are removed
							if(!attach.isFileDownloadingFromNotification && fLoc.exists() && attach.size != null){
								// Size is parsed from the stored string; for example, a size of
								// "2048" with a 2048-byte file marks it downloaded, while a
								// 1024-byte file is deleted. A non-numeric size throws
								// NumberFormatException, which the catch below absorbs, leaving
								// the attachment not downloaded.
								if(fLoc.length() >= Long.parseLong(attach.size)){
									attach.localStorageViewPath = fLoc.getAbsolutePath();
									attach.localStorageDownloadedPath = fLoc.getAbsolutePath();
									attach.isDownloaded = true;
								}else{
									fLoc.delete();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Reached even after an exception, so every newly built attachment enters
						// the shared cache and later loads reuse it.
						DocsCache.masterDocsList.put(attach.id, attach);
					}
					temp_attachMap.put(attachCursor.getString(attachCursor.getColumnIndex(COLUMN_ATTACHMENT_ID)), attach);
				}while(attachCursor.moveToNext());
			}
			attachCursor.close();
		}
		return temp_attachMap;
	}
	

	/**
	 * Applies whatever the caller put in cValues, not only a preview URL, to rows matching both
	 * conversation and attachment id.
	 */
	public static void updateAttachmentVideoPreviewUrl(SQLiteDatabase db, String convId, String fileId, ContentValues cValues) {
		String whereClause = MAAttachmentTable.COLUMN_CONVERSATION_ID + "=?" + " AND "+ MAAttachmentTable.COLUMN_ATTACHMENT_ID + "=?";
		db.update(TABLE_ATTACHMENT, cValues, whereClause, new String[]{String.valueOf(convId), String.valueOf(fileId)});
	}

	public static void updateRecord(SQLiteDatabase db, String conv_id, MFile attachment, String date, String msg_sender, String fromDate, int ack){
		updateRecord(db, conv_id, attachment.id, attachment.name, attachment.documentUrl, attachment.docPreviewUrl, date, attachment.size, msg_sender, attachment.contentType, fromDate,""+attachment.isFolder, ""+ attachment.isFavourite, ""+ attachment.isCommentEnabled, ack);
	}

	/**
	 * Rows are matched by attachment id only, so every conversation holding this attachment is
	 * updated and has its conversation id overwritten with conv_id; the attachment id column
	 * itself is never changed.
	 */
	public static void updateRecord(SQLiteDatabase db, String conv_id, String attach_id, String attach_name, String attach_url, String attach_preview_url, String date, String attach_size, String msg_sender, String type, String fromUserName, String isFolder, String isFav, String isCommentEnabled, int ack){
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CONVERSATION_ID, conv_id);
		cv.put(COLUMN_ATTACHMENT_NAME, attach_name);
		cv.put(COLUMN_DOWNLOAD_URL, attach_url);
		cv.put(COLUMN_PREVIEW_URL, attach_preview_url);
		cv.put(COLUMN_MESSAGE_TIME, date);
		cv.put(COLUMN_ATTACHMENT_SIZE, attach_size);
		cv.put(COLUMN_MESSAGE_SENDER, msg_sender);
		cv.put(COLUMN_MESSAGE_SENDER, msg_sender);
		cv.put(COLUMN_ATTACHMENT_TYPE, type);
		cv.put(COLUMN_FROM_USER_NAME, fromUserName);
		cv.put(COLUMN_ISFOLDER, isFolder);
		cv.put(COLUMN_ISFAV_STRING, isFav);
		cv.put(COLUMN_ISCOMMENT_ENABLED, isCommentEnabled);
		cv.put(COLUMN_ACK, ack);
		String whereClause = COLUMN_ATTACHMENT_ID + "=?";
		db.update(TABLE_ATTACHMENT, cv, whereClause, new String[]{String.valueOf(attach_id)});
	}
}
