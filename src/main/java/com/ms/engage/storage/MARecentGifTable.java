/*
 * Keeps pairs of original and small GIF URLs in SQLite, and loadToCache returns them to the caller
 * as GifUrl objects.
 */
package com.ms.engage.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.model.GifUrl;

import java.util.ArrayList;

/**
 * The GIFs the user sent lately, the latest first.
 */
public class MARecentGifTable implements BaseColumns {

    public static final String TABLE_RECENT_GIF = "recent_gif_table";
    public static final String COLUMN_ORIGINAL_URL = "original_url";
    public static final String COLUMN_SMALL_URL = "small_url";

    /**
     * Neither URL column is unique, so the same GIF added twice appears twice.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_RECENT_GIF + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ORIGINAL_URL + " TEXT, " + COLUMN_SMALL_URL + " TEXT)";

    public static ArrayList<GifUrl> loadToCache(SQLiteDatabase db) {
        ArrayList<GifUrl> gifs = new ArrayList<>();
        // _ID grows with each insert, so descending order puts the newest row first. An empty
        // table gives an empty list.
        Cursor c = db.query(TABLE_RECENT_GIF, null, null, null, null, null, _ID + " DESC");
        try {
            while (c.moveToNext()) {
                GifUrl gif = new GifUrl();
                gif.originalUrl = FeedTable.text(c, COLUMN_ORIGINAL_URL);
                gif.smallUrl = FeedTable.text(c, COLUMN_SMALL_URL);
                gifs.add(gif);
            }
        } finally {
            c.close();
        }
        return gifs;
    }
}
