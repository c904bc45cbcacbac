/*
 * Stores and loads CourseCategoryModel rows. A write binds six columns, turning the course list
 * into text with LearnTypeConverter, and runs in its own transaction; deleteAll empties the whole
 * table in one transaction; getAll selects by type and rebuilds each row through the five-argument
 * constructor, then sets the type.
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

import com.ms.engage.model.CourseCategoryModel;
import com.ms.engage.model.LearnTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements CourseCategoryModelDao on a RoomDatabase. A row is keyed by the category id and the
 * list (type) it is stored under; its course list is kept as the text of LearnTypeConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseCategoryModelDao_Impl implements CourseCategoryModelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CourseCategoryModel> __insertionAdapterOfCourseCategoryModel;

  // One converter instance serves both directions: restoreLearnList when the course list is
  // written and storedLearnList when it is read.
  private final LearnTypeConverter __learnTypeConverter = new LearnTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CourseCategoryModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseCategoryModel = new EntityInsertionAdapter<CourseCategoryModel>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE: a row that clashes on the table's key is deleted and the new one is
        // written in its place.
        return "INSERT OR REPLACE INTO `CourseCategoryModel` (`id`,`name`,`img`,`iconProperty`,`courseCatalogList`,`type`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseCategoryModel value) {
        // Positions 1 to 6 follow the column list of createQuery, so the two must change together.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getImg());
        stmt.bindString(4, value.getIconProperty());
        stmt.bindString(5, __learnTypeConverter.restoreLearnList(value.getCourseCatalogList()));
        stmt.bindString(6, value.getType());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM CourseCategoryModel";
      }
    };
  }

  // No converter has to be supplied by the database, because this DAO creates its own in the field
  // above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(CourseCategoryModel category) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseCategoryModel.insert(category);
      // This line is reached only if the insert returned normally; an exception skips it, and
      // endTransaction then rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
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

  @Override
  public List<CourseCategoryModel> getAll(String type) {
    // A pooled query with one argument slot; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CourseCategoryModel WHERE type = ?", 1);
    // When type is null, NULL is bound, and because type = NULL is never true in SQL, that call
    // returns an empty list.
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; a missing column makes the query fail.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIconProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperty");
      final int _cursorIndexOfCourseCatalogList = CursorUtil.getColumnIndexOrThrow(_cursor, "courseCatalogList");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is sized from the row count, so adding rows never makes it grow.
      final List<CourseCategoryModel> _result = new ArrayList<CourseCategoryModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The constructor takes five columns; the type column is set separately just below.
        final CourseCategoryModel _item = new CourseCategoryModel(_cursor.getString(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfImg),
            _cursor.getString(_cursorIndexOfIconProperty),
            __learnTypeConverter.storedLearnList(_cursor.getString(_cursorIndexOfCourseCatalogList)));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
