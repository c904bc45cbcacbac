/*
 * Keeps a table mapping each image URL to the path where its image was saved, written by
 * ImageProcessor after each load and read back by loadToCache as a URL-keyed map. addRecord
 * deletes before inserting, so the table holds at most one row per URL, and deleteProfileImageDB
 * empties it.
 */
package com.ms.engage.profileImageDownloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class ProfileImageDB implements BaseColumns {

	public static final String TABLE_PROFILE_IMAGE_PATH = "profile_image_path_table";
	public static final String COLUMN_PATH = "image_path";
	public static final String COLUMN_URL = "image_url";

	/**
	 * Replaces any existing record for the image URL with a new one (preventing duplicates).
	 *
	 * @return the row id of the inserted record
	 */
	public static long addRecord(SQLiteDatabase db, String imageUrl, String imageIdentifier) {
		ContentValues cv = TwoEntryContentValues.create(COLUMN_URL, imageUrl, COLUMN_PATH, imageIdentifier);
		// The URL is quoted and escaped by sqlEscapeString before it is placed in the statement.
		db.execSQL("DELETE FROM " + ProfileImageDB.TABLE_PROFILE_IMAGE_PATH + " WHERE "+ProfileImageDB.COLUMN_URL +"="+ DatabaseUtils.sqlEscapeString(imageUrl));
		return db.insert(TABLE_PROFILE_IMAGE_PATH, null, cv);
	}

	public static void deleteProfileImageDB(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + ProfileImageDB.TABLE_PROFILE_IMAGE_PATH);
	}

	public static Hashtable<String, String> loadToCache(SQLiteDatabase db, Context mContext) {

		Cursor cur = db.query(ProfileImageDB.TABLE_PROFILE_IMAGE_PATH, new String[] { COLUMN_URL, COLUMN_PATH }, null, null, null, null, null);
		Hashtable<String,String> hashtable = new Hashtable<String,String>();

		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
					do {
						String serverUrl = cur.getString(cur.getColumnIndex(ProfileImageDB.COLUMN_URL));
						String actualPath = cur.getString(cur.getColumnIndex(ProfileImageDB.COLUMN_PATH));
						// Hashtable rejects null keys and values, so a row with a null column
						// throws here; an empty table gives an empty map.
						hashtable.put(serverUrl, actualPath);
					}
					while (cur.moveToNext());
			}
			cur.close();
		}
		return hashtable;
	}
}
