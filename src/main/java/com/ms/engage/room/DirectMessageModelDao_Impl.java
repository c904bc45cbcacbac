/*
 * Maps DirectMessage objects to rows of the DirectMessage table. It reuses the feed mapping of
 * FeedDao_Impl and appends six mailbox columns. The statement, the bound positions and the read
 * indexes all follow the joined name list COLUMNS: bindFeed fills the feed placeholders and bind
 * adds the rest, while getAll has readFeed read the feed part before reading the mailbox fields.
 * Writes and deletes each run in their own transaction.
 */
package com.ms.engage.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ms.engage.Cache.DirectMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements DirectMessageModelDao on a RoomDatabase: the columns of FeedDao_Impl (1 to 50), then
 * the mailbox fields (51 to 56). A row is keyed by feedId.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DirectMessageModelDao_Impl implements DirectMessageModelDao {
  // The mailbox column names, in the order bind and getAll use them: two texts, then four flags.
  private static final String[] DIRECT_MESSAGE_COLUMNS = {"dmSubject", "huddleSessionID", "isMute",
      "isArchived", "isDraft", "isBoostPostDm"};

  // Feed names come first and mailbox names after, so index 50 of this array is dmSubject and the
  // insert has 56 placeholders.
  private static final String[] COLUMNS = concat(FeedDao_Impl.FEED_COLUMNS, DIRECT_MESSAGE_COLUMNS);

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DirectMessage> __insertionAdapterOfDirectMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DirectMessageModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDirectMessage = new EntityInsertionAdapter<DirectMessage>(__db) {
      @Override
      public String createQuery() {
        // The same statement builder as for feeds, run over the joined column list.
        return FeedDao_Impl.insertQuery("DirectMessage", COLUMNS);
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DirectMessage value) {
        // A DirectMessage is accepted here as a Feed, and the feed placeholders are filled exactly
        // as for a feed row.
        FeedDao_Impl.bindFeed(stmt, value);
        // Placeholders count from 1, so the first mailbox value goes to 50 + 1 = 51.
        final int _first = FeedDao_Impl.FEED_COLUMNS.length + 1;
        final String[] _texts = {value.dmSubject, value.huddleSessionID};
        for (int i = 0; i < _texts.length; i++) {
          // A null subject or huddle session id is bound as SQL NULL.
          if (_texts[i] == null) {
            stmt.bindNull(_first + i);
          } else {
            stmt.bindString(_first + i, _texts[i]);
          }
        }
        // The four flags take placeholders 53 to 56, stored as 1 or 0.
        stmt.bindLong(_first + 2, value.isMute ? 1 : 0);
        stmt.bindLong(_first + 3, value.isArchived ? 1 : 0);
        stmt.bindLong(_first + 4, value.isDraft ? 1 : 0);
        stmt.bindLong(_first + 5, value.isBoostPostDm ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DirectMessage";
      }
    };
  }

  // Copies first into a longer array and appends second; for example, 50 and 6 names give 56.
  // Neither input array is changed.
  private static String[] concat(String[] first, String[] second) {
    final String[] _all = Arrays.copyOf(first, first.length + second.length);
    System.arraycopy(second, 0, _all, first.length, second.length);
    return _all;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the row id of the written message.
  @Override
  public long insert(DirectMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id; on a key clash, INSERT OR REPLACE deletes the old row first.
      final long _result = __insertionAdapterOfDirectMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs whether or not the insert threw; if setTransactionSuccessful was not reached, the
      // insert is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the shared statement can be reused by the next call even after an
      // error.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // As for feeds, updateProperties works out what the row shows, the correspondent included.
  @Override
  public List<DirectMessage> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DirectMessage", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // One index lookup per query for all 56 columns; it fails if any column is missing.
      final int[] _indexes = FeedDao_Impl.columnIndexes(_cursor, COLUMNS);
      // Counting here is zero-based, so _indexes[50] is dmSubject, whereas bind counts
      // placeholders from 1 and starts at 51.
      final int _first = FeedDao_Impl.FEED_COLUMNS.length;
      final List<DirectMessage> _result = new ArrayList<DirectMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DirectMessage _item = new DirectMessage();
        // Fills the feed part of the message from the first 50 columns.
        FeedDao_Impl.readFeed(_cursor, _indexes, _item);
        _item.dmSubject = _cursor.isNull(_indexes[_first]) ? null : _cursor.getString(_indexes[_first]);
        _item.huddleSessionID = _cursor.isNull(_indexes[_first + 1]) ? null : _cursor.getString(_indexes[_first + 1]);
        // Any non-zero flag reads back as true, matching the 1 or 0 that bind stores.
        _item.isMute = _cursor.getInt(_indexes[_first + 2]) != 0;
        _item.isArchived = _cursor.getInt(_indexes[_first + 3]) != 0;
        _item.isDraft = _cursor.getInt(_indexes[_first + 4]) != 0;
        _item.isBoostPostDm = _cursor.getInt(_indexes[_first + 5]) != 0;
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
