/*
 * Carries out the three MediaModelDao operations against a RoomDatabase. The constructor builds,
 * once, an insert adapter that maps one MediaGalleryItem onto nineteen bound parameters and a
 * shared delete statement, and both are reused across calls. insertAll and deleteAll run their
 * statement inside a transaction. getAll reads a cursor back into new items and turns the JSON
 * column back into a map through the same Gson instance that wrote it. Each method first asserts
 * it is not inside a suspending transaction, then releases its statement or cursor in a finally
 * block.
 */
package com.ms.engage.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.model.MediaGalleryItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements MediaModelDao on a RoomDatabase. cardAttributes is kept as JSON text; every other
 * column is one field of MediaGalleryItem.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaModelDao_Impl implements MediaModelDao {
  // The same Gson instance writes cardAttributes in bind and parses it in getAll, so both
  // directions use one JSON format.
  private static final Gson GSON = new Gson();

  // An anonymous TypeToken subclass captures the full HashMap<String, String> type; a plain class
  // literal would lose the type arguments that Gson needs to rebuild the map.
  private static final Type CARD_ATTRIBUTES_TYPE = new TypeToken<HashMap<String, String>>() {}.getType();

  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement that insertAll runs for each item.
  private final EntityInsertionAdapter<MediaGalleryItem> __insertionAdapterOfMediaGalleryItem;

  // Reused DELETE statement; each acquire must be paired with a release so the statement can be
  // handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MediaModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaGalleryItem = new EntityInsertionAdapter<MediaGalleryItem>(__db) {
      @Override
      public String createQuery() {
        // A row with the same id is replaced, so storing the list twice keeps one row per item.
        return "INSERT OR REPLACE INTO `MediaGalleryItem` (`id`,`name`,`type`,`contentType`,`size`,`updatedAt`,`creatorID`,`feedID`,`userRole`,`mlink`,`downloadUrl`,`previewUrl`,`largePreviewUrl`,`versionID`,`aspectRatio`,`isPinned`,`isDownloaded`,`isNewVersion`,`cardAttributes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaGalleryItem value) {
        // The fifteen text fields, in the same order as the first fifteen placeholders: array
        // index i binds parameter i + 1, so id is 1 and aspectRatio is 15.
        final String[] _texts = {value.id, value.name, value.type, value.contentType, value.size, value.updatedAt,
            value.creatorID, value.feedID, value.userRole, value.mlink, value.downloadUrl, value.previewUrl,
            value.largePreviewUrl, value.versionID, value.aspectRatio};
        for (int i = 0; i < _texts.length; i++) {
          // SQLite parameters are numbered from 1, and a null field is bound as SQL NULL because
          // bindString does not accept null.
          if (_texts[i] == null) {
            stmt.bindNull(i + 1);
          } else {
            stmt.bindString(i + 1, _texts[i]);
          }
        }
        // The flags take parameters 16 to 18, right after the fifteen strings, and are stored as 1
        // or 0.
        stmt.bindLong(16, value.isPinned ? 1 : 0);
        stmt.bindLong(17, value.isDownloaded ? 1 : 0);
        stmt.bindLong(18, value.isNewVersion ? 1 : 0);
        // A null map becomes SQL NULL rather than the JSON text null, so getAll can restore it as
        // null; an empty map is stored as {}.
        if (value.cardAttributes == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, GSON.toJson(value.cardAttributes));
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM MediaGalleryItem";
      }
    };
  }

  // No TypeConverter classes are needed, since cardAttributes is converted inline with Gson.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The whole list is written in one transaction: a failing row rolls back every row of the call.
  @Override
  public void insertAll(ArrayList<MediaGalleryItem> items) {
    // Room's guard against making this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An empty list writes no rows but still commits an empty transaction.
      __insertionAdapterOfMediaGalleryItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released in finally after it ends, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<MediaGalleryItem> getAll() {
    // The query has no bind arguments, hence the count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM MediaGalleryItem", 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor without copying it, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfCreatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorID");
      final int _cursorIndexOfFeedID = CursorUtil.getColumnIndexOrThrow(_cursor, "feedID");
      final int _cursorIndexOfUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "userRole");
      final int _cursorIndexOfMlink = CursorUtil.getColumnIndexOrThrow(_cursor, "mlink");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
      final int _cursorIndexOfLargePreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largePreviewUrl");
      final int _cursorIndexOfVersionID = CursorUtil.getColumnIndexOrThrow(_cursor, "versionID");
      final int _cursorIndexOfAspectRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aspectRatio");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfIsNewVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "isNewVersion");
      final int _cursorIndexOfCardAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "cardAttributes");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<MediaGalleryItem> _result = new ArrayList<MediaGalleryItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The id goes in through the constructor and is read without a null check, while each
        // other text field below is null-checked first.
        final MediaGalleryItem _item = new MediaGalleryItem(_cursor.getString(_cursorIndexOfId));
        _item.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        _item.type = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
        _item.contentType = _cursor.isNull(_cursorIndexOfContentType) ? null : _cursor.getString(_cursorIndexOfContentType);
        _item.size = _cursor.isNull(_cursorIndexOfSize) ? null : _cursor.getString(_cursorIndexOfSize);
        _item.updatedAt = _cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.creatorID = _cursor.isNull(_cursorIndexOfCreatorID) ? null : _cursor.getString(_cursorIndexOfCreatorID);
        _item.feedID = _cursor.isNull(_cursorIndexOfFeedID) ? null : _cursor.getString(_cursorIndexOfFeedID);
        _item.userRole = _cursor.isNull(_cursorIndexOfUserRole) ? null : _cursor.getString(_cursorIndexOfUserRole);
        _item.mlink = _cursor.isNull(_cursorIndexOfMlink) ? null : _cursor.getString(_cursorIndexOfMlink);
        _item.downloadUrl = _cursor.isNull(_cursorIndexOfDownloadUrl) ? null : _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.previewUrl = _cursor.isNull(_cursorIndexOfPreviewUrl) ? null : _cursor.getString(_cursorIndexOfPreviewUrl);
        _item.largePreviewUrl = _cursor.isNull(_cursorIndexOfLargePreviewUrl) ? null : _cursor.getString(_cursorIndexOfLargePreviewUrl);
        _item.versionID = _cursor.isNull(_cursorIndexOfVersionID) ? null : _cursor.getString(_cursorIndexOfVersionID);
        _item.aspectRatio = _cursor.isNull(_cursorIndexOfAspectRatio) ? null : _cursor.getString(_cursorIndexOfAspectRatio);
        // Any nonzero value reads as true, matching the 1 or 0 written in bind.
        _item.isPinned = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
        _item.isDownloaded = _cursor.getInt(_cursorIndexOfIsDownloaded) != 0;
        _item.isNewVersion = _cursor.getInt(_cursorIndexOfIsNewVersion) != 0;
        // The cast is unchecked; Gson parses the stored text with the captured map type, so each
        // value comes back as a String.
        _item.cardAttributes = _cursor.isNull(_cursorIndexOfCardAttributes) ? null
            : (HashMap<String, String>) GSON.fromJson(_cursor.getString(_cursorIndexOfCardAttributes), CARD_ATTRIBUTES_TYPE);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query handed back to Room even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
