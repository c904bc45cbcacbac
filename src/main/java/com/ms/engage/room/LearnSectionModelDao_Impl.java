/*
 * Runs the LearnSectionModelDao operations as SQL on the database given to the constructor.
 * Inserts reuse one compiled INSERT OR REPLACE through an adapter, and deletes reuse one shared
 * statement; each runs inside its own transaction. getAll walks a cursor and builds one model per
 * row. One converter instance turns the course list into text on the way in and back into a list
 * on the way out.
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

import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.model.LearnTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements LearnSectionModelDao on a RoomDatabase. A section's courses are kept as the text of
 * LearnTypeConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LearnSectionModelDao_Impl implements LearnSectionModelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LearnSectionModel> __insertionAdapterOfLearnSectionModel;

  // Used in both directions: restoreLearnList turns a course list into the stored text in bind,
  // and storedLearnList turns that text back in getAll, so the two must stay inverse to each
  // other.
  private final LearnTypeConverter __learnTypeConverter = new LearnTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LearnSectionModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLearnSectionModel = new EntityInsertionAdapter<LearnSectionModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets keyName, the primary key, decide duplicates: a batch with two sections
        // keyed "a" leaves one row, which holds the later section.
        return "INSERT OR REPLACE INTO `LearnSectionModel` (`keyName`,`name`,`count`,`courses`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LearnSectionModel value) {
        stmt.bindString(1, value.getKeyName());
        stmt.bindString(2, value.getName());
        stmt.bindLong(3, value.getCount());
        stmt.bindString(4, __learnTypeConverter.restoreLearnList(value.getCourses()));
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM LearnSectionModel";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(ArrayList<LearnSectionModel> sections) {
    // The batch commits as a whole. If any row fails, setTransactionSuccessful is skipped and
    // endTransaction rolls back the rows already written in this call. An empty list commits
    // nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLearnSectionModel.insert(sections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it goes back to the shared slot even when the delete throws.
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
  public List<LearnSectionModel> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LearnSectionModel", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKeyName = CursorUtil.getColumnIndexOrThrow(_cursor, "keyName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfCourses = CursorUtil.getColumnIndexOrThrow(_cursor, "courses");
      final List<LearnSectionModel> _result = new ArrayList<LearnSectionModel>(_cursor.getCount());
      // There is no ORDER BY, so rows arrive in SQLite's own order. An empty table yields an empty
      // list, never null.
      while (_cursor.moveToNext()) {
        final LearnSectionModel _item = new LearnSectionModel(_cursor.getString(_cursorIndexOfKeyName),
            _cursor.getString(_cursorIndexOfName), _cursor.getInt(_cursorIndexOfCount));
        _item.setCourses(__learnTypeConverter.storedLearnList(_cursor.getString(_cursorIndexOfCourses)));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
