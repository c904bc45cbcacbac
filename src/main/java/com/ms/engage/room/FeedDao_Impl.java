/*
 * Maps Feed objects to rows of the Feed table and back. The column names are kept once, in
 * FEED_COLUMNS. insertQuery builds the INSERT OR REPLACE statement from them, bindFeed fills its
 * placeholders by position, and readFeed reads a row through the indexes that columnIndexes looks
 * up, so all three depend on one shared order. Writes and deletes each run in their own
 * transaction, and reads rebuild every row into a fresh Feed.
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
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedTypeConverter;
import com.ms.engage.model.FeedActions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements FeedDao on a RoomDatabase. A row is keyed by feedId, so storing a feed again for
 * another list replaces its row with the one carrying both tags in feedDBType. Attachments, the
 * recipient lists and feedAction are kept as JSON text. DirectMessageModelDao_Impl writes and reads
 * the same columns through bindFeed and readFeed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedDao_Impl implements FeedDao {
  // One Gson instance, shared by every bind and read, turns the recipient lists and feedAction
  // into JSON text and back.
  private static final Gson GSON = new Gson();

  // Holds the full generic type ArrayList<String>, which a plain class literal cannot express, so
  // fromJson returns that type for the recipient-list columns.
  private static final Type STRING_LIST_TYPE = new TypeToken<ArrayList<String>>() {}.getType();

  /** The text columns in bind order (1 to 37), then the integer ones (38 to 50). */
  static final String[] FEED_COLUMNS = {"id", "name", "feedId", "feedType", "category", "subCategory",
      "fromUserId", "imgUrl", "toUserId", "toUserName", "convId", "convName", "platform", "feedMessage",
      "fullFeedMessage", "title", "feedRawTitle", "createdAt", "updatedAt", "mLink", "prjFeedVisibility",
      "detailsURL", "msgContentType", "msgContentUrl", "yourVote", "pollCloseTime", "pollLable1", "pollLable2",
      "ideaTitle", "ideaCampId", "iconProperties", "attachments", "toUserIDList", "toUserNameList", "feedDBType",
      "remainingUserCount", "feedAction", "objectType", "modelDirty", "likeCount", "commentCount", "statusType",
      "isLiked", "isWatched", "isUnseen", "areCommentsEnabled", "isAcked", "isAckRequired", "isSystem",
      "isApprovalDM"};

  // The database that every statement of this DAO runs on and whose transactions it opens.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Feed> __insertionAdapterOfFeed;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FeedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert statement is compiled once from createQuery and reused; bind is called for each
    // feed written.
    this.__insertionAdapterOfFeed = new EntityInsertionAdapter<Feed>(__db) {
      @Override
      public String createQuery() {
        return insertQuery("Feed", FEED_COLUMNS);
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Feed value) {
        bindFeed(stmt, value);
      }
    };
    // A shared statement that empties the table, acquired and released around each deleteAll call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Feed";
      }
    };
  }

  /** "INSERT OR REPLACE INTO `table` (`a`,`b`) VALUES (?,?)" for the given columns. */
  static String insertQuery(String table, String[] columns) {
    final StringBuilder _names = new StringBuilder();
    final StringBuilder _marks = new StringBuilder();
    for (String column : columns) {
      // On the first pass both builders are empty, so no comma is added; each later pass prefixes
      // one. The result is one placeholder per column, 50 for FEED_COLUMNS.
      _names.append(_names.length() == 0 ? "`" : ",`").append(column).append('`');
      _marks.append(_marks.length() == 0 ? "?" : ",?");
    }
    // The table name goes in as given; only the column list and the placeholders come from
    // columns.
    return "INSERT OR REPLACE INTO `" + table + "` (" + _names + ") VALUES (" + _marks + ")";
  }

  /** Binds the 50 feed columns, in the order of FEED_COLUMNS. */
  static void bindFeed(SupportSQLiteStatement stmt, Feed value) {
    // The 37 text values, in the order of the first 37 names of FEED_COLUMNS. A null list or
    // action stays null, since Gson would otherwise write the JSON text null.
    final String[] _texts = {value.id, value.name, value.feedId, value.feedType, value.category, value.subCategory,
        value.fromUserId, value.imgUrl, value.toUserId, value.toUserName, value.convId, value.convName,
        value.platform, value.feedMessage, value.fullFeedMessage, value.title, value.feedRawTitle, value.createdAt,
        value.updatedAt, value.mLink, value.prjFeedVisibility, value.detailsURL, value.msgContentType,
        value.msgContentUrl, value.yourVote, value.pollCloseTime, value.pollLable1, value.pollLable2,
        value.ideaTitle, value.ideaCampId, value.iconProperties,
        FeedTypeConverter.restoreAttachment(value.attachments),
        value.toUserIDList == null ? null : GSON.toJson(value.toUserIDList),
        value.toUserNameList == null ? null : GSON.toJson(value.toUserNameList),
        value.feedDBType, value.remainingUserCount,
        value.feedAction == null ? null : GSON.toJson(value.feedAction)};
    // Placeholders are numbered from 1, hence i + 1; a null is bound as SQL NULL because
    // bindString does not accept null.
    for (int i = 0; i < _texts.length; i++) {
      if (_texts[i] == null) {
        stmt.bindNull(i + 1);
      } else {
        stmt.bindString(i + 1, _texts[i]);
      }
    }
    // The 13 numeric values: booleans become 1 or 0, since SQLite has no boolean type, and the
    // bytes and ints widen to long.
    final long[] _numbers = {value.objectType, value.modelDirty, value.likeCount, value.commentCount,
        value.statusType, value.isLiked ? 1 : 0, value.isWatched ? 1 : 0, value.isUnseen ? 1 : 0,
        value.areCommentsEnabled ? 1 : 0, value.isAcked ? 1 : 0, value.isAckRequired ? 1 : 0,
        value.isSystem ? 1 : 0, value.isApprovalDM ? 1 : 0};
    for (int i = 0; i < _numbers.length; i++) {
      // The numbers are offset by _texts.length, so adding a text value moves every number along
      // by one, and FEED_COLUMNS must change with it.
      stmt.bindLong(_texts.length + i + 1, _numbers[i]);
    }
  }

  /** The cursor index of each of the columns, looked up once per query. */
  static int[] columnIndexes(Cursor cursor, String[] columns) {
    // Each name is resolved once, so readFeed uses plain int lookups per row; index k of the
    // result belongs to columns[k], and a missing column makes the query fail.
    final int[] _indexes = new int[columns.length];
    for (int i = 0; i < columns.length; i++) {
      _indexes[i] = CursorUtil.getColumnIndexOrThrow(cursor, columns[i]);
    }
    return _indexes;
  }

  // Returns null for SQL NULL, so a value stored as null reads back as null.
  private static String text(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  /** Sets the feed columns of the current row on item; i holds the indexes of FEED_COLUMNS. */
  static void readFeed(Cursor c, int[] i, Feed item) {
    // i[k] is the cursor index of FEED_COLUMNS[k], so i[0] to i[36] are the texts and i[37] to
    // i[49] the numbers, in the order bindFeed wrote them.
    item.id = text(c, i[0]);
    item.name = text(c, i[1]);
    item.feedId = text(c, i[2]);
    item.feedType = text(c, i[3]);
    item.category = text(c, i[4]);
    item.subCategory = text(c, i[5]);
    item.fromUserId = text(c, i[6]);
    item.imgUrl = text(c, i[7]);
    item.toUserId = text(c, i[8]);
    item.toUserName = text(c, i[9]);
    item.convId = text(c, i[10]);
    item.convName = text(c, i[11]);
    item.platform = text(c, i[12]);
    item.feedMessage = text(c, i[13]);
    item.fullFeedMessage = text(c, i[14]);
    item.title = text(c, i[15]);
    item.feedRawTitle = text(c, i[16]);
    item.createdAt = text(c, i[17]);
    item.updatedAt = text(c, i[18]);
    item.mLink = text(c, i[19]);
    item.prjFeedVisibility = text(c, i[20]);
    item.detailsURL = text(c, i[21]);
    item.msgContentType = text(c, i[22]);
    item.msgContentUrl = text(c, i[23]);
    item.yourVote = text(c, i[24]);
    item.pollCloseTime = text(c, i[25]);
    item.pollLable1 = text(c, i[26]);
    item.pollLable2 = text(c, i[27]);
    item.ideaTitle = text(c, i[28]);
    item.ideaCampId = text(c, i[29]);
    item.iconProperties = text(c, i[30]);
    // The attachment text is handed to FeedTypeConverter.storedAttachment even when it is null.
    item.attachments = FeedTypeConverter.storedAttachment(text(c, i[31]));
    // When a recipient-list column is NULL, the field is left unassigned and keeps the value the
    // Feed constructor gave it, unlike feedAction below, which is set to null.
    if (!c.isNull(i[32])) {
      item.toUserIDList = GSON.fromJson(c.getString(i[32]), STRING_LIST_TYPE);
    }
    if (!c.isNull(i[33])) {
      item.toUserNameList = GSON.fromJson(c.getString(i[33]), STRING_LIST_TYPE);
    }
    item.feedDBType = text(c, i[34]);
    item.remainingUserCount = text(c, i[35]);
    item.feedAction = c.isNull(i[36]) ? null : GSON.fromJson(c.getString(i[36]), FeedActions.class);
    // objectType and modelDirty were written from bytes, so the stored values fit in a byte and
    // the cast returns them unchanged, negative values included.
    item.objectType = (byte) c.getShort(i[37]);
    item.modelDirty = (byte) c.getShort(i[38]);
    item.likeCount = c.getInt(i[39]);
    item.commentCount = c.getInt(i[40]);
    item.statusType = c.getInt(i[41]);
    // Any non-zero value reads as true, matching the 1 or 0 that bindFeed stores.
    item.isLiked = c.getInt(i[42]) != 0;
    item.isWatched = c.getInt(i[43]) != 0;
    item.isUnseen = c.getInt(i[44]) != 0;
    item.areCommentsEnabled = c.getInt(i[45]) != 0;
    item.isAcked = c.getInt(i[46]) != 0;
    item.isAckRequired = c.getInt(i[47]) != 0;
    item.isSystem = c.getInt(i[48]) != 0;
    item.isApprovalDM = c.getInt(i[49]) != 0;
  }

  // No type converter has to be supplied by the database; the conversions are done by the static
  // helpers and Gson above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the row id of the written feed.
  @Override
  public long insert(Feed feed) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite row id of the new row; with INSERT OR REPLACE, a clash
      // on the key deletes the old row before the new one is written.
      final long _result = __insertionAdapterOfFeed.insertAndReturnId(feed);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs whether or not the insert threw; if setTransactionSuccessful was not reached,
      // endTransaction rolls the insert back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so the next
    // deleteAll can reuse it even after an error.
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

  // Each feed is rebuilt through the no-argument constructor, its columns set, and then
  // updateProperties works out what the row shows.
  @Override
  public List<Feed> getAll() {
    // A pooled query with no arguments; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Feed", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The indexes are looked up once, before the loop, and reused for every row.
      final int[] _indexes = columnIndexes(_cursor, FEED_COLUMNS);
      final List<Feed> _result = new ArrayList<Feed>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A fresh Feed per row, so no field carries over from the previous row; fields that
        // readFeed leaves unassigned keep the constructor's values.
        final Feed _item = new Feed();
        readFeed(_cursor, _indexes, _item);
        _item.updateProperties();
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
