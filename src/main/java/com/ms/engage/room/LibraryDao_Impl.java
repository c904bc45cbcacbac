/*
 * Runs the LibraryDao operations as SQL on the database given to the constructor. Inserts bind
 * each model's eight fields into one reusable statement, and deletes reuse a shared compiled
 * statement; both run inside a transaction. Reads map each cursor row back to a model through its
 * constructor and setters. The category list travels as text through one converter instance shared
 * by both directions.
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

import com.ms.engage.model.LibTypeConverter;
import com.ms.engage.model.LibraryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements LibraryDao on a RoomDatabase, in the table that MIGRATION_14_15 creates. The category
 * list is kept as the text of LibTypeConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LibraryDao_Impl implements LibraryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LibraryModel> __insertionAdapterOfLibraryModel;

  private final LibTypeConverter __libTypeConverter = new LibTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LibraryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLibraryModel = new EntityInsertionAdapter<LibraryModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `LibraryModel` (`id`,`name`,`iconProperty`,`isIconPropertyEnable`,`categoryList`,`isIconPropertyEnableForCategory`,`libraryType`,`viewMode`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LibraryModel value) {
        // Placeholders 1 to 8 follow the column list in createQuery, so reordering either side
        // alone would put values into the wrong columns. The table declares all eight columns NOT
        // NULL, so none of these getters may yield null for the insert to succeed.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getIconProperty());
        // Booleans are stored as 1 or 0 and read back as value != 0. A true flag is therefore
        // written as 1, and any nonzero stored value reads back as true.
        stmt.bindLong(4, value.isIconPropertyEnable() ? 1 : 0);
        stmt.bindString(5, __libTypeConverter.restoreCategoryList(value.getCategoryList()));
        stmt.bindLong(6, value.isIconPropertyEnableForCategory() ? 1 : 0);
        stmt.bindString(7, value.getLibraryType());
        stmt.bindString(8, value.getViewMode());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM LibraryModel";
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(ArrayList<LibraryModel> libraries) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole list. A failure on any row rolls back the rows already
      // written in this call. When two models share an id, the one that comes later in the list is
      // the row kept.
      __insertionAdapterOfLibraryModel.insert(libraries);
      __db.setTransactionSuccessful();
    } finally {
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
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LibraryModel> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LibraryModel", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column is located by name once, before the loop. A column missing from the table
      // throws here instead of letting the loop read the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIconProperty = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperty");
      final int _cursorIndexOfIsIconPropertyEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isIconPropertyEnable");
      final int _cursorIndexOfCategoryList = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryList");
      final int _cursorIndexOfIsIconPropertyEnableForCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "isIconPropertyEnableForCategory");
      final int _cursorIndexOfLibraryType = CursorUtil.getColumnIndexOrThrow(_cursor, "libraryType");
      final int _cursorIndexOfViewMode = CursorUtil.getColumnIndexOrThrow(_cursor, "viewMode");
      // The list is sized from the cursor's row count. An empty table gives an empty list, not
      // null.
      final List<LibraryModel> _result = new ArrayList<LibraryModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The constructor takes only the first four columns. The category list, the category icon
        // flag, the library type and the view mode are set afterwards through setters.
        final LibraryModel _item = new LibraryModel(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfIconProperty), _cursor.getInt(_cursorIndexOfIsIconPropertyEnable) != 0);
        _item.setCategoryList(__libTypeConverter.storedCategoryList(_cursor.getString(_cursorIndexOfCategoryList)));
        _item.setIconPropertyEnableForCategory(_cursor.getInt(_cursorIndexOfIsIconPropertyEnableForCategory) != 0);
        _item.setLibraryType(_cursor.getString(_cursorIndexOfLibraryType));
        _item.setViewMode(_cursor.getString(_cursorIndexOfViewMode));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
