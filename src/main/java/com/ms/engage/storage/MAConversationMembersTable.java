/*
 * Keeps a many-to-many mapping of conversation ids to user ids in a SQLite table, with methods to
 * add one pair, read a conversation's members, and delete one conversation's rows or the whole
 * table.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class MAConversationMembersTable implements BaseColumns {

	public static final String TABLE_MEMBERS = "members_table";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_CONVERSATION_ID = "conversation_id";
	

	
	/**
	 * Returns the new row id, or -1 if the insert fails; the null-column argument matters only for
	 * an empty insert, which cannot happen here since both columns are always set.
	 */
	public static long addRecord(SQLiteDatabase db, String convId, String userId){
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_CONVERSATION_ID, convId);
		cv.put(COLUMN_USER_ID, userId);
		return db.insert(TABLE_MEMBERS, COLUMN_USER_ID, cv);
	}
	
	public static void deleteRecord(SQLiteDatabase db){
		String sql = "DELETE FROM "+TABLE_MEMBERS;
		db.execSQL(sql);
	}
	
	/**
	 * A null conId becomes the text "null" through String.valueOf and deletes nothing.
	 */
	public static void deleteRecord(SQLiteDatabase db, String conId){
		String sql = "DELETE FROM "+TABLE_MEMBERS + " WHERE "+COLUMN_CONVERSATION_ID+"=?";
		db.execSQL(sql, new Object[]{String.valueOf(conId)});
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public static Cursor getRecord(SQLiteDatabase db, String convId){
		String columns[] = {COLUMN_USER_ID, COLUMN_CONVERSATION_ID};
		String selection = COLUMN_CONVERSATION_ID+"=?";
		return db.query(TABLE_MEMBERS, columns, selection, new String[]{String.valueOf(convId)}, null, null, null, null);
	}
}
