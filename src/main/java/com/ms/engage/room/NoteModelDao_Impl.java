/*
 * Carries out NoteModelDao against a RoomDatabase, mapping each NoteModel to thirteen columns. The
 * constructor prepares a replacing insert adapter and a reused delete statement once. insert and
 * deleteAll wrap their statement in a transaction, and getAll rebuilds notes from a cursor. Twelve
 * columns are passed to the NoteModel constructor and type is set afterward through setType, so
 * reading depends on the constructor's parameter order matching the column meanings.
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

import com.ms.engage.model.NoteModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements NoteModelDao on a RoomDatabase. A note stored again under another list type replaces
 * its row, so the row keeps the type tags the note has gathered.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteModelDao_Impl implements NoteModelDao {
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement: a note whose key matches a stored row replaces that row
  // instead of failing.
  private final EntityInsertionAdapter<NoteModel> __insertionAdapterOfNoteModel;

  // Reused delete statement; deleteAll pairs each acquire with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NoteModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteModel = new EntityInsertionAdapter<NoteModel>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the parameter numbers used in bind: id is 1 and type is 13.
        return "INSERT OR REPLACE INTO `NoteModel` (`id`,`title`,`mLink`,`updatedAt`,`pinned`,`isShare`,`isLinkSharingOn`,`isckeditorcollab`,`canShareNote`,`user_role`,`last_updated_by_user_name`,`shareableType`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteModel value) {
        // Every column is NOT NULL, as the Kotlin properties are; a null here fails the insert.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getTitle());
        stmt.bindString(3, value.getMLink());
        stmt.bindString(4, value.getUpdatedAt());
        // The five flags take parameters 5 to 9 as 1 or 0; getAll reads any nonzero value back as
        // true.
        stmt.bindLong(5, value.getPinned() ? 1 : 0);
        stmt.bindLong(6, value.isShare() ? 1 : 0);
        stmt.bindLong(7, value.isLinkSharingOn() ? 1 : 0);
        stmt.bindLong(8, value.getIsckeditorcollab() ? 1 : 0);
        stmt.bindLong(9, value.getCanShareNote() ? 1 : 0);
        stmt.bindString(10, value.getUser_role());
        stmt.bindString(11, value.getLast_updated_by_user_name());
        stmt.bindString(12, value.getShareableType());
        stmt.bindString(13, value.getType());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM NoteModel";
      }
    };
  }

  // No TypeConverters are needed, since every field is a plain string or boolean column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns the row id of the written note.
  @Override
  public long insert(NoteModel note) {
    // Room's guard against making this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With REPLACE, a conflicting row is deleted and a new one inserted, so the returned row id
      // can differ from that of the row it replaced.
      final long _result = __insertionAdapterOfNoteModel.insertAndReturnId(note);
      __db.setTransactionSuccessful();
      // setTransactionSuccessful runs before the return, so endTransaction in finally commits the
      // write; if the insert throws, it rolls back.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is returned
    // even when the delete throws.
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
  public List<NoteModel> getAll() {
    // The query has no bind arguments, hence the count of zero.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NoteModel", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name before the loop; a missing column throws
      // IllegalArgumentException here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMLink = CursorUtil.getColumnIndexOrThrow(_cursor, "mLink");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "pinned");
      final int _cursorIndexOfIsShare = CursorUtil.getColumnIndexOrThrow(_cursor, "isShare");
      final int _cursorIndexOfIsLinkSharingOn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLinkSharingOn");
      final int _cursorIndexOfIsckeditorcollab = CursorUtil.getColumnIndexOrThrow(_cursor, "isckeditorcollab");
      final int _cursorIndexOfCanShareNote = CursorUtil.getColumnIndexOrThrow(_cursor, "canShareNote");
      final int _cursorIndexOfUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "user_role");
      final int _cursorIndexOfLastUpdatedByUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_by_user_name");
      final int _cursorIndexOfShareableType = CursorUtil.getColumnIndexOrThrow(_cursor, "shareableType");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<NoteModel> _result = new ArrayList<NoteModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The arguments must follow the constructor's parameter order: swapping two string
        // positions would still compile but mix the fields. The strings are read without null
        // checks, since bind only ever binds strings to them.
        final NoteModel _item = new NoteModel(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle),
            _cursor.getString(_cursorIndexOfMLink), _cursor.getString(_cursorIndexOfUpdatedAt),
            _cursor.getInt(_cursorIndexOfPinned) != 0, _cursor.getInt(_cursorIndexOfIsShare) != 0,
            _cursor.getInt(_cursorIndexOfIsLinkSharingOn) != 0, _cursor.getInt(_cursorIndexOfIsckeditorcollab) != 0,
            _cursor.getInt(_cursorIndexOfCanShareNote) != 0, _cursor.getString(_cursorIndexOfUserRole),
            _cursor.getString(_cursorIndexOfLastUpdatedByUserName), _cursor.getString(_cursorIndexOfShareableType));
        // type is not a constructor parameter, so it is restored through its setter once the note
        // is built.
        _item.setType(_cursor.getString(_cursorIndexOfType));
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
