/*
 * Maps EngageUser objects to and from rows of the EngageUser SQLite table through Room,
 * implementing EngageUserModelDao. Writes go through one insertion adapter that binds 32 fields
 * into an INSERT OR REPLACE statement, so saving a user whose row clashes on a key replaces the
 * old row. deleteAll empties the table with a shared, reused DELETE statement. Reads run SELECT
 * queries and rebuild each object column by column, turning stored 0/1 integers back into booleans
 * and the customStatusModel text back into an object through the same LibTypeConverter used on
 * write. Each write runs inside its own transaction, and each read closes its cursor and returns
 * its pooled query in a finally block.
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

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.model.LibTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one RoomDatabase and prepares its write statements once in the constructor, which every
 * later call then reuses. Four places must stay in step with the EngageUser table: the column list
 * in the insert query, the bind indices in bind, and the column names looked up in the two read
 * methods. Adding a field means touching all four.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EngageUserModelDao_Impl implements EngageUserModelDao {
  // Database that every statement and transaction runs against. It is passed in by the caller and
  // never replaced.
  private final RoomDatabase __db;

  // Insert helper whose createQuery and bind define how one EngageUser becomes one table row. Both
  // insert and insertAll share it.
  private final EntityInsertionAdapter<EngageUser> __insertionAdapterOfEngageUser;

  // Converter for customStatusModel, the only field that is not stored as a plain string, number
  // or boolean. bind and both read methods use this same instance, so the text written is parsed
  // back by the matching method.
  private final LibTypeConverter __libTypeConverter = new LibTypeConverter();

  // Reusable DELETE statement. acquire hands out the compiled statement and release returns it, so
  // deleteAll compiles its SQL once as long as calls do not overlap.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only prepares the insert adapter and the delete statement; no SQL runs here. Each query string
  // is requested through createQuery when its statement is first acquired.
  public EngageUserModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEngageUser = new EntityInsertionAdapter<EngageUser>(__db) {
      @Override
      public String createQuery() {
        // The 32 column names appear in the same order as the ? placeholders, and placeholder n
        // receives the value bound at index n in bind below. With OR REPLACE, a row that clashes
        // with an existing one on a key or unique constraint deletes the old row and takes its
        // place instead of failing, so insert also works as an update.
        return "INSERT OR REPLACE INTO `EngageUser` (`id`,`objectType`,`modelDirty`,`name`,`presence`,`presenceStr`,`activeAt`,`userID`,`imageUrl`,`emailId`,`serverEmailId`,`aka`,`platform`,`IAmFollowing`,`followingMe`,`followerCount`,`followingCount`,`conversationId`,`contactId`,`userType`,`userRole`,`userMentionName`,`hasDefaultPhoto`,`bgColor`,`isDeactivated`,`userHumanMentionName`,`bannerUrl`,`bannerColor`,`additionalInfo`,`customStatusModel`,`isBlock`,`isInnerCircle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EngageUser value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // objectType, modelDirty and presence are widened into a long for binding. The read
        // methods narrow them back through a byte cast.
        stmt.bindLong(2, value.objectType);
        stmt.bindLong(3, value.modelDirty);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        stmt.bindLong(5, value.presence);
        if (value.presenceStr == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.presenceStr);
        }
        // activeAt is bound as a long with no conversion, so it round-trips unchanged.
        stmt.bindLong(7, value.activeAt);
        if (value.userID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.userID);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.imageUrl);
        }
        if (value.emailId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.emailId);
        }
        if (value.serverEmailId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.serverEmailId);
        }
        if (value.aka == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.aka);
        }
        if (value.platform == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.platform);
        }
        if (value.IAmFollowing == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.IAmFollowing);
        }
        if (value.followingMe == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.followingMe);
        }
        // followerCount and followingCount are bound as text, not as numbers, so whatever string
        // the object holds is stored as-is; for example, "12" stays "12".
        if (value.followerCount == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.followerCount);
        }
        if (value.followingCount == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.followingCount);
        }
        if (value.conversationId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.conversationId);
        }
        if (value.contactId == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.contactId);
        }
        if (value.userType == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.userType);
        }
        if (value.userRole == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.userRole);
        }
        if (value.userMentionName == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.userMentionName);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers treat any
        // nonzero value as true.
        _tmp = value.hasDefaultPhoto ? 1 : 0;
        stmt.bindLong(23, _tmp);
        // bgColor is stored as the same integer, with no conversion.
        stmt.bindLong(24, value.bgColor);
        final int _tmp_1;
        _tmp_1 = value.isDeactivated ? 1 : 0;
        stmt.bindLong(25, _tmp_1);
        if (value.userHumanMentionName == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.userHumanMentionName);
        }
        if (value.bannerUrl == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.bannerUrl);
        }
        if (value.bannerColor == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.bannerColor);
        }
        if (value.additionalInfo == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.additionalInfo);
        }
        // The status object is turned into text before binding, and a null result from the
        // converter stores SQL NULL. On read, the column's text (or null) goes back through
        // storedCustomStatusMode.
        final String _tmp_2 = __libTypeConverter.restoreCustomStatusModel(value.customStatusModel);
        if (_tmp_2 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_2);
        }
        final int _tmp_3;
        // isBlock and isInnerCircle are read through getters rather than fields. On read they are
        // restored through setBlock and setInnerCircle.
        _tmp_3 = value.isBlock() ? 1 : 0;
        stmt.bindLong(31, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isInnerCircle() ? 1 : 0;
        stmt.bindLong(32, _tmp_4);
      }
    };
    // The DELETE has no WHERE clause, so every user row is removed. It takes no arguments, which
    // lets one compiled statement be reused across calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM EngageUser";
        return _query;
      }
    };
  }

  @Override
  public void insert(EngageUser users) {
    // Throws if the calling thread is inside a suspending Room transaction, which this blocking
    // call must not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the insert. If this throws, setTransactionSuccessful is skipped, so
      // endTransaction in finally rolls the row back.
      __insertionAdapterOfEngageUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(ArrayList<EngageUser> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEngageUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released only after it ends, in
    // finally. This returns it to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded. An already empty table simply deletes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<EngageUser> getAll() {
    final String _sql = "SELECT * FROM EngageUser";
    // Takes a query object from Room's pool with zero bind arguments. It must be released
    // afterwards, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread, without copying the cursor and with no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so the order of columns in SELECT *
      // does not matter. A missing column throws here instead of yielding misplaced data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
      final int _cursorIndexOfPresenceStr = CursorUtil.getColumnIndexOrThrow(_cursor, "presenceStr");
      final int _cursorIndexOfActiveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "activeAt");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfEmailId = CursorUtil.getColumnIndexOrThrow(_cursor, "emailId");
      final int _cursorIndexOfServerEmailId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverEmailId");
      final int _cursorIndexOfAka = CursorUtil.getColumnIndexOrThrow(_cursor, "aka");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfIAmFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "IAmFollowing");
      final int _cursorIndexOfFollowingMe = CursorUtil.getColumnIndexOrThrow(_cursor, "followingMe");
      final int _cursorIndexOfFollowerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followerCount");
      final int _cursorIndexOfFollowingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followingCount");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "userRole");
      final int _cursorIndexOfUserMentionName = CursorUtil.getColumnIndexOrThrow(_cursor, "userMentionName");
      final int _cursorIndexOfHasDefaultPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDefaultPhoto");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfIsDeactivated = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeactivated");
      final int _cursorIndexOfUserHumanMentionName = CursorUtil.getColumnIndexOrThrow(_cursor, "userHumanMentionName");
      final int _cursorIndexOfBannerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerUrl");
      final int _cursorIndexOfBannerColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerColor");
      final int _cursorIndexOfAdditionalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfo");
      final int _cursorIndexOfCustomStatusModel = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatusModel");
      final int _cursorIndexOfIsBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlock");
      final int _cursorIndexOfIsInnerCircle = CursorUtil.getColumnIndexOrThrow(_cursor, "isInnerCircle");
      // Capacity comes from the cursor's row count, so the list does not need to grow while rows
      // are added.
      final List<EngageUser> _result = new ArrayList<EngageUser>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last, so each row is
      // visited exactly once.
      while(_cursor.moveToNext()) {
        final EngageUser _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // id and name are read first because the object is built through a two-argument
        // constructor. Every other column is then assigned onto the new object.
        _item = new EngageUser(_tmpId,_tmpName);
        final byte _tmpObjectType;
        // The stored integer is read as a short and cast to byte, which keeps only its low 8 bits:
        // 5 stays 5, but 200 would come back as -56. Values originally written from a byte always
        // fit.
        _tmpObjectType = (byte)_cursor.getShort(_cursorIndexOfObjectType);
        _item.objectType = _tmpObjectType;
        final byte _tmpModelDirty;
        _tmpModelDirty = (byte)_cursor.getShort(_cursorIndexOfModelDirty);
        _item.modelDirty = _tmpModelDirty;
        final byte _tmpPresence;
        _tmpPresence = (byte)_cursor.getShort(_cursorIndexOfPresence);
        _item.presence = _tmpPresence;
        if (_cursor.isNull(_cursorIndexOfPresenceStr)) {
          _item.presenceStr = null;
        } else {
          _item.presenceStr = _cursor.getString(_cursorIndexOfPresenceStr);
        }
        final long _tmpActiveAt;
        _tmpActiveAt = _cursor.getLong(_cursorIndexOfActiveAt);
        _item.activeAt = _tmpActiveAt;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _item.userID = null;
        } else {
          _item.userID = _cursor.getString(_cursorIndexOfUserID);
        }
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _item.imageUrl = null;
        } else {
          _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        if (_cursor.isNull(_cursorIndexOfEmailId)) {
          _item.emailId = null;
        } else {
          _item.emailId = _cursor.getString(_cursorIndexOfEmailId);
        }
        if (_cursor.isNull(_cursorIndexOfServerEmailId)) {
          _item.serverEmailId = null;
        } else {
          _item.serverEmailId = _cursor.getString(_cursorIndexOfServerEmailId);
        }
        if (_cursor.isNull(_cursorIndexOfAka)) {
          _item.aka = null;
        } else {
          _item.aka = _cursor.getString(_cursorIndexOfAka);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _item.platform = null;
        } else {
          _item.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfIAmFollowing)) {
          _item.IAmFollowing = null;
        } else {
          _item.IAmFollowing = _cursor.getString(_cursorIndexOfIAmFollowing);
        }
        if (_cursor.isNull(_cursorIndexOfFollowingMe)) {
          _item.followingMe = null;
        } else {
          _item.followingMe = _cursor.getString(_cursorIndexOfFollowingMe);
        }
        if (_cursor.isNull(_cursorIndexOfFollowerCount)) {
          _item.followerCount = null;
        } else {
          _item.followerCount = _cursor.getString(_cursorIndexOfFollowerCount);
        }
        if (_cursor.isNull(_cursorIndexOfFollowingCount)) {
          _item.followingCount = null;
        } else {
          _item.followingCount = _cursor.getString(_cursorIndexOfFollowingCount);
        }
        if (_cursor.isNull(_cursorIndexOfConversationId)) {
          _item.conversationId = null;
        } else {
          _item.conversationId = _cursor.getString(_cursorIndexOfConversationId);
        }
        if (_cursor.isNull(_cursorIndexOfContactId)) {
          _item.contactId = null;
        } else {
          _item.contactId = _cursor.getString(_cursorIndexOfContactId);
        }
        if (_cursor.isNull(_cursorIndexOfUserType)) {
          _item.userType = null;
        } else {
          _item.userType = _cursor.getString(_cursorIndexOfUserType);
        }
        if (_cursor.isNull(_cursorIndexOfUserRole)) {
          _item.userRole = null;
        } else {
          _item.userRole = _cursor.getString(_cursorIndexOfUserRole);
        }
        if (_cursor.isNull(_cursorIndexOfUserMentionName)) {
          _item.userMentionName = null;
        } else {
          _item.userMentionName = _cursor.getString(_cursorIndexOfUserMentionName);
        }
        final boolean _tmpHasDefaultPhoto;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasDefaultPhoto);
        // Any nonzero integer reads as true, so both 1 and 2 give true; only 0 gives false.
        _tmpHasDefaultPhoto = _tmp != 0;
        _item.hasDefaultPhoto = _tmpHasDefaultPhoto;
        final int _tmpBgColor;
        _tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
        _item.bgColor = _tmpBgColor;
        final boolean _tmpIsDeactivated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeactivated);
        _tmpIsDeactivated = _tmp_1 != 0;
        _item.isDeactivated = _tmpIsDeactivated;
        if (_cursor.isNull(_cursorIndexOfUserHumanMentionName)) {
          _item.userHumanMentionName = null;
        } else {
          _item.userHumanMentionName = _cursor.getString(_cursorIndexOfUserHumanMentionName);
        }
        if (_cursor.isNull(_cursorIndexOfBannerUrl)) {
          _item.bannerUrl = null;
        } else {
          _item.bannerUrl = _cursor.getString(_cursorIndexOfBannerUrl);
        }
        if (_cursor.isNull(_cursorIndexOfBannerColor)) {
          _item.bannerColor = null;
        } else {
          _item.bannerColor = _cursor.getString(_cursorIndexOfBannerColor);
        }
        if (_cursor.isNull(_cursorIndexOfAdditionalInfo)) {
          _item.additionalInfo = null;
        } else {
          _item.additionalInfo = _cursor.getString(_cursorIndexOfAdditionalInfo);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCustomStatusModel)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfCustomStatusModel);
        }
        // Rebuilds the status object from its stored text, the reverse of restoreCustomStatusModel
        // in bind.
        _item.customStatusModel = __libTypeConverter.storedCustomStatusMode(_tmp_2);
        final boolean _tmpIsBlock;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsBlock);
        _tmpIsBlock = _tmp_3 != 0;
        // The block and inner-circle flags are set through setters, mirroring the getters used in
        // bind.
        _item.setBlock(_tmpIsBlock);
        final boolean _tmpIsInnerCircle;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsInnerCircle);
        _tmpIsInnerCircle = _tmp_4 != 0;
        _item.setInnerCircle(_tmpIsInnerCircle);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup or a
      // conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EngageUser getUser(String id) {
    final String _sql = "SELECT * FROM EngageUser WHERE userID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because userID = NULL is never true in SQL, such a lookup
    // finds no row and the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPresence = CursorUtil.getColumnIndexOrThrow(_cursor, "presence");
      final int _cursorIndexOfPresenceStr = CursorUtil.getColumnIndexOrThrow(_cursor, "presenceStr");
      final int _cursorIndexOfActiveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "activeAt");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "userID");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfEmailId = CursorUtil.getColumnIndexOrThrow(_cursor, "emailId");
      final int _cursorIndexOfServerEmailId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverEmailId");
      final int _cursorIndexOfAka = CursorUtil.getColumnIndexOrThrow(_cursor, "aka");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfIAmFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "IAmFollowing");
      final int _cursorIndexOfFollowingMe = CursorUtil.getColumnIndexOrThrow(_cursor, "followingMe");
      final int _cursorIndexOfFollowerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followerCount");
      final int _cursorIndexOfFollowingCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followingCount");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "userRole");
      final int _cursorIndexOfUserMentionName = CursorUtil.getColumnIndexOrThrow(_cursor, "userMentionName");
      final int _cursorIndexOfHasDefaultPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDefaultPhoto");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfIsDeactivated = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeactivated");
      final int _cursorIndexOfUserHumanMentionName = CursorUtil.getColumnIndexOrThrow(_cursor, "userHumanMentionName");
      final int _cursorIndexOfBannerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerUrl");
      final int _cursorIndexOfBannerColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bannerColor");
      final int _cursorIndexOfAdditionalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfo");
      final int _cursorIndexOfCustomStatusModel = CursorUtil.getColumnIndexOrThrow(_cursor, "customStatusModel");
      final int _cursorIndexOfIsBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlock");
      final int _cursorIndexOfIsInnerCircle = CursorUtil.getColumnIndexOrThrow(_cursor, "isInnerCircle");
      final EngageUser _result;
      // moveToFirst returns false on an empty result, which leads to the null branch. Any rows
      // after the first are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // Fields are restored exactly as in getAll, so a change to one mapping must be made in
        // both methods.
        _result = new EngageUser(_tmpId,_tmpName);
        final byte _tmpObjectType;
        _tmpObjectType = (byte)_cursor.getShort(_cursorIndexOfObjectType);
        _result.objectType = _tmpObjectType;
        final byte _tmpModelDirty;
        _tmpModelDirty = (byte)_cursor.getShort(_cursorIndexOfModelDirty);
        _result.modelDirty = _tmpModelDirty;
        final byte _tmpPresence;
        _tmpPresence = (byte)_cursor.getShort(_cursorIndexOfPresence);
        _result.presence = _tmpPresence;
        if (_cursor.isNull(_cursorIndexOfPresenceStr)) {
          _result.presenceStr = null;
        } else {
          _result.presenceStr = _cursor.getString(_cursorIndexOfPresenceStr);
        }
        final long _tmpActiveAt;
        _tmpActiveAt = _cursor.getLong(_cursorIndexOfActiveAt);
        _result.activeAt = _tmpActiveAt;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _result.userID = null;
        } else {
          _result.userID = _cursor.getString(_cursorIndexOfUserID);
        }
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _result.imageUrl = null;
        } else {
          _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        if (_cursor.isNull(_cursorIndexOfEmailId)) {
          _result.emailId = null;
        } else {
          _result.emailId = _cursor.getString(_cursorIndexOfEmailId);
        }
        if (_cursor.isNull(_cursorIndexOfServerEmailId)) {
          _result.serverEmailId = null;
        } else {
          _result.serverEmailId = _cursor.getString(_cursorIndexOfServerEmailId);
        }
        if (_cursor.isNull(_cursorIndexOfAka)) {
          _result.aka = null;
        } else {
          _result.aka = _cursor.getString(_cursorIndexOfAka);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _result.platform = null;
        } else {
          _result.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfIAmFollowing)) {
          _result.IAmFollowing = null;
        } else {
          _result.IAmFollowing = _cursor.getString(_cursorIndexOfIAmFollowing);
        }
        if (_cursor.isNull(_cursorIndexOfFollowingMe)) {
          _result.followingMe = null;
        } else {
          _result.followingMe = _cursor.getString(_cursorIndexOfFollowingMe);
        }
        if (_cursor.isNull(_cursorIndexOfFollowerCount)) {
          _result.followerCount = null;
        } else {
          _result.followerCount = _cursor.getString(_cursorIndexOfFollowerCount);
        }
        if (_cursor.isNull(_cursorIndexOfFollowingCount)) {
          _result.followingCount = null;
        } else {
          _result.followingCount = _cursor.getString(_cursorIndexOfFollowingCount);
        }
        if (_cursor.isNull(_cursorIndexOfConversationId)) {
          _result.conversationId = null;
        } else {
          _result.conversationId = _cursor.getString(_cursorIndexOfConversationId);
        }
        if (_cursor.isNull(_cursorIndexOfContactId)) {
          _result.contactId = null;
        } else {
          _result.contactId = _cursor.getString(_cursorIndexOfContactId);
        }
        if (_cursor.isNull(_cursorIndexOfUserType)) {
          _result.userType = null;
        } else {
          _result.userType = _cursor.getString(_cursorIndexOfUserType);
        }
        if (_cursor.isNull(_cursorIndexOfUserRole)) {
          _result.userRole = null;
        } else {
          _result.userRole = _cursor.getString(_cursorIndexOfUserRole);
        }
        if (_cursor.isNull(_cursorIndexOfUserMentionName)) {
          _result.userMentionName = null;
        } else {
          _result.userMentionName = _cursor.getString(_cursorIndexOfUserMentionName);
        }
        final boolean _tmpHasDefaultPhoto;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasDefaultPhoto);
        _tmpHasDefaultPhoto = _tmp != 0;
        _result.hasDefaultPhoto = _tmpHasDefaultPhoto;
        final int _tmpBgColor;
        _tmpBgColor = _cursor.getInt(_cursorIndexOfBgColor);
        _result.bgColor = _tmpBgColor;
        final boolean _tmpIsDeactivated;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeactivated);
        _tmpIsDeactivated = _tmp_1 != 0;
        _result.isDeactivated = _tmpIsDeactivated;
        if (_cursor.isNull(_cursorIndexOfUserHumanMentionName)) {
          _result.userHumanMentionName = null;
        } else {
          _result.userHumanMentionName = _cursor.getString(_cursorIndexOfUserHumanMentionName);
        }
        if (_cursor.isNull(_cursorIndexOfBannerUrl)) {
          _result.bannerUrl = null;
        } else {
          _result.bannerUrl = _cursor.getString(_cursorIndexOfBannerUrl);
        }
        if (_cursor.isNull(_cursorIndexOfBannerColor)) {
          _result.bannerColor = null;
        } else {
          _result.bannerColor = _cursor.getString(_cursorIndexOfBannerColor);
        }
        if (_cursor.isNull(_cursorIndexOfAdditionalInfo)) {
          _result.additionalInfo = null;
        } else {
          _result.additionalInfo = _cursor.getString(_cursorIndexOfAdditionalInfo);
        }
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCustomStatusModel)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfCustomStatusModel);
        }
        // The same converter instance as in bind turns the stored text, or null, back into the
        // status object.
        _result.customStatusModel = __libTypeConverter.storedCustomStatusMode(_tmp_2);
        final boolean _tmpIsBlock;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsBlock);
        _tmpIsBlock = _tmp_3 != 0;
        _result.setBlock(_tmpIsBlock);
        final boolean _tmpIsInnerCircle;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsInnerCircle);
        _tmpIsInnerCircle = _tmp_4 != 0;
        _result.setInnerCircle(_tmpIsInnerCircle);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // As in getAll, cleanup runs even if reading the row throws, so the pooled query is always
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because the only converter, LibTypeConverter, is created directly in
  // this class, so none has to be supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
