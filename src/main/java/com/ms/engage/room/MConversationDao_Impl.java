/*
 * Stores MConversation objects as rows of the MConversation table through a RoomDatabase and reads
 * them back, implementing the MConversationDao operations. Writes go through an insertion adapter
 * (insert, insertAll), a deletion adapter keyed on convId (delete by object) and three reusable
 * prepared statements (deleteAll, delete by id, pin update). Each write runs in its own
 * transaction, which commits only if the statement finishes without throwing. Reads (getAll,
 * getConversation) run a SELECT, look up every column index by name, and copy each row into a new
 * MConversation, turning 0/1 integers back into booleans and the stored lastMessage string back
 * into an object through ConversationTypeConverter. The column list and placeholder positions in
 * the insert binding and the two read mappings must be kept in step whenever a column changes.
 */
package com.ms.engage.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ms.imfusion.model.ConversationTypeConverter;
import ms.imfusion.model.MConversation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MConversationDao_Impl implements MConversationDao {
  // Database every statement runs against; its transactions wrap each write so a failed statement
  // leaves the table unchanged.
  private final RoomDatabase __db;

  // Writes a whole MConversation as one row with INSERT OR REPLACE; used by both insert and
  // insertAll.
  private final EntityInsertionAdapter<MConversation> __insertionAdapterOfMConversation;

  // Deletes the row whose convId equals the given object's convId; no other field of the object
  // takes part in the match.
  private final EntityDeletionOrUpdateAdapter<MConversation> __deletionAdapterOfMConversation;

  // Statement with no placeholders that empties the table; it is acquired and released around each
  // deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Statement deleting by convId; its single placeholder is bound anew on every delete(String)
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Statement setting isChatPinned for one convId; placeholder 1 carries the flag as 1 or 0 and
  // placeholder 2 the convId.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePinned;

  // Builds all five statement helpers against the given database; no SQL is executed here, the
  // helpers only supply their query text and bindings when a DAO method uses them.
  public MConversationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMConversation = new EntityInsertionAdapter<MConversation>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that collides with an existing one on the table's key or a
        // unique column replaces it in full, so every column, including isChatPinned, takes the
        // new object's value. The 44 column names fix the placeholder order: the n-th column here
        // is filled by bindXxx(n, ...) in bind below, so adding or moving a column means
        // renumbering those calls.
        return "INSERT OR REPLACE INTO `MConversation` (`id`,`objectType`,`modelDirty`,`name`,`noOfNewMsgs`,`state`,`convSubType`,`updatedTime`,`isGroup`,`isOpen`,`creatorID`,`isDataStale`,`lastMessage`,`profileImageUrl`,`isUnread`,`createdAt`,`typingString`,`isHyperRealComing`,`folderID`,`hasDefaultPhoto`,`bgColor`,`isDetailsAvailable`,`creatorName`,`memberTotalCount`,`isMute`,`muteEndTime`,`isDefaultTeam`,`canInviteMembers`,`invitationSettings`,`teamType`,`otherUserID`,`isMsgReceivedInBG`,`imPermission`,`isTeamAdmin`,`canViewMember`,`importantMsgPermission`,`hasImportantMessage`,`importantMessageCount`,`convSpecialType`,`otherUsersCanJoin`,`lastAnimatedMsgId`,`iconProperties`,`isChatPinned`,`convId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MConversation value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // objectType and modelDirty are bound as long here; the read side narrows them with a
        // (byte) cast, so values from -128 to 127 come back unchanged.
        stmt.bindLong(2, value.objectType);
        stmt.bindLong(3, value.modelDirty);
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        stmt.bindLong(5, value.noOfNewMsgs);
        stmt.bindLong(6, value.state);
        if (value.convSubType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.convSubType);
        }
        if (value.updatedTime == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.updatedTime);
        }
        final int _tmpIsGroup;
        // Booleans have no SQLite type of their own, so they are stored as integers; the read side
        // reverses this by comparing the stored number with 0.
        _tmpIsGroup = value.isGroup ? 1 : 0;
        stmt.bindLong(9, _tmpIsGroup);
        final int _tmpIsOpen;
        _tmpIsOpen = value.isOpen ? 1 : 0;
        stmt.bindLong(10, _tmpIsOpen);
        if (value.creatorID == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.creatorID);
        }
        final int _tmpIsDataStale;
        _tmpIsDataStale = value.isDataStale ? 1 : 0;
        stmt.bindLong(12, _tmpIsDataStale);
        final String _tmpLastMessage;
        // lastMessage is an object, so it is stored as the string ConversationTypeConverter
        // produces from it; a null result from the converter is stored as SQL NULL, and
        // storedStringToMyObjects turns the string back on read.
        _tmpLastMessage = ConversationTypeConverter.myObjectsToStoredString(value.lastMessage);
        if (_tmpLastMessage == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmpLastMessage);
        }
        if (value.profileImageUrl == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.profileImageUrl);
        }
        final int _tmpIsUnread;
        _tmpIsUnread = value.isUnread ? 1 : 0;
        stmt.bindLong(15, _tmpIsUnread);
        // createdAt is bound as a full long and read back with getLong, so the whole 64-bit range
        // survives the round trip.
        stmt.bindLong(16, value.createdAt);
        if (value.typingString == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.typingString);
        }
        final int _tmpIsHyperRealComing;
        _tmpIsHyperRealComing = value.isHyperRealComing ? 1 : 0;
        stmt.bindLong(18, _tmpIsHyperRealComing);
        if (value.folderID == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.folderID);
        }
        final int _tmpHasDefaultPhoto;
        _tmpHasDefaultPhoto = value.hasDefaultPhoto ? 1 : 0;
        stmt.bindLong(20, _tmpHasDefaultPhoto);
        stmt.bindLong(21, value.bgColor);
        final int _tmpIsDetailsAvailable;
        _tmpIsDetailsAvailable = value.isDetailsAvailable ? 1 : 0;
        stmt.bindLong(22, _tmpIsDetailsAvailable);
        if (value.creatorName == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.creatorName);
        }
        stmt.bindLong(24, value.memberTotalCount);
        final int _tmpIsMute;
        _tmpIsMute = value.isMute ? 1 : 0;
        stmt.bindLong(25, _tmpIsMute);
        if (value.muteEndTime == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.muteEndTime);
        }
        final int _tmpIsDefaultTeam;
        _tmpIsDefaultTeam = value.isDefaultTeam ? 1 : 0;
        stmt.bindLong(27, _tmpIsDefaultTeam);
        final int _tmpCanInviteMembers;
        _tmpCanInviteMembers = value.canInviteMembers ? 1 : 0;
        stmt.bindLong(28, _tmpCanInviteMembers);
        final int _tmpInvitationSettings;
        _tmpInvitationSettings = value.invitationSettings ? 1 : 0;
        stmt.bindLong(29, _tmpInvitationSettings);
        stmt.bindLong(30, value.teamType);
        if (value.otherUserID == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.otherUserID);
        }
        final int _tmpIsMsgReceivedInBG;
        _tmpIsMsgReceivedInBG = value.isMsgReceivedInBG ? 1 : 0;
        stmt.bindLong(32, _tmpIsMsgReceivedInBG);
        if (value.imPermission == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.imPermission);
        }
        final int _tmpIsTeamAdmin;
        _tmpIsTeamAdmin = value.isTeamAdmin ? 1 : 0;
        stmt.bindLong(34, _tmpIsTeamAdmin);
        if (value.canViewMember == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.canViewMember);
        }
        if (value.importantMsgPermission == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.importantMsgPermission);
        }
        // hasImportantMessage and importantMessageCount are bound as plain numbers, not through
        // the 1/0 boolean encoding, and read back with getInt, so any stored integer is kept as
        // is.
        stmt.bindLong(37, value.hasImportantMessage);
        stmt.bindLong(38, value.importantMessageCount);
        final int _tmpConvSpecialType;
        // convSpecialType goes through the same 1/0 encoding as the other boolean fields.
        _tmpConvSpecialType = value.convSpecialType ? 1 : 0;
        stmt.bindLong(39, _tmpConvSpecialType);
        final int _tmpOtherUsersCanJoin;
        _tmpOtherUsersCanJoin = value.otherUsersCanJoin ? 1 : 0;
        stmt.bindLong(40, _tmpOtherUsersCanJoin);
        if (value.lastAnimatedMsgId == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.lastAnimatedMsgId);
        }
        if (value.iconProperties == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.iconProperties);
        }
        // isChatPinned is written here on every insert, so re-inserting a conversation overwrites
        // a pin flag set earlier through update.
        final int _tmpIsChatPinned;
        _tmpIsChatPinned = value.isChatPinned ? 1 : 0;
        stmt.bindLong(43, _tmpIsChatPinned);
        // convId is the last placeholder and the column that delete, update and getConversation
        // match on; a null convId is stored as SQL NULL.
        if (value.convId == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.convId);
        }
      }
    };
    this.__deletionAdapterOfMConversation = new EntityDeletionOrUpdateAdapter<MConversation>(__db) {
      @Override
      public String createQuery() {
        // Matching on convId alone means deleting a copy of a conversation whose other fields
        // differ still removes the stored row with the same convId.
        return "DELETE FROM `MConversation` WHERE `convId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MConversation value) {
        // With a null convId the WHERE clause becomes convId = NULL, which is never true in SQL,
        // so no row is deleted.
        if (value.convId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.convId);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM MConversation";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is the convId; rows with any other convId are untouched.
        final String _query = "DELETE FROM MConversation where convId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePinned = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order matters: the first ? is the pin flag and the second the convId,
        // matching the indexes bound in update.
        final String _query = "UPDATE MConversation SET isChatPinned=? WHERE convId = ?";
        return _query;
      }
    };
  }

  // Returns an empty list: ConversationTypeConverter is called here through static methods, so no
  // converter instance has to be supplied to the database for this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(MConversation conversation) {
    // Room's guard that this blocking call is not mixed with a suspending transaction; it is
    // checked before any transaction is opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conversation colliding with a stored row replaces that row in full, per the INSERT OR
      // REPLACE query.
      __insertionAdapterOfMConversation.insert(conversation);
      // Marking success before endTransaction is what commits; if insert throws, this step is
      // skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exception alike, so the transaction is always closed before the
      // method returns or throws.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MConversation conversation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object's convId and runs the DELETE; a conversation not present in the
      // table matches no row and simply deletes nothing.
      __deletionAdapterOfMConversation.handle(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement for this query; it must be paired with the
    // release in the finally block so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is not passed back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and inside finally, so the shared statement is returned
      // even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(String convId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null convId binds NULL; since convId = NULL is never true in SQL, the call then deletes no
    // rows.
    if (convId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, convId);
    }
    // The argument is bound before the transaction opens; only the execution itself runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned in finally so the shared statement is available to the next delete(String) call
      // even after a failure.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void insertAll(ArrayList<MConversation> conversations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows are written inside this single transaction, so if any one fails none of the batch
      // is kept; an empty list runs no insert and just commits an empty transaction.
      __insertionAdapterOfMConversation.insert(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(String convId, boolean isChatPinned) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePinned.acquire();
    int _argIndex = 1;
    final int _tmpIsChatPinned;
    // true is stored as 1 and false as 0, the same encoding bind uses, so the read methods turn it
    // back with != 0.
    _tmpIsChatPinned = isChatPinned ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmpIsChatPinned);
    _argIndex = 2;
    // A null convId binds NULL, and convId = NULL matches nothing, so no row is updated.
    if (convId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, convId);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is not returned, so a convId with no stored row changes nothing
      // and the caller is not told.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends and in finally, so the shared statement is freed on
      // every path.
      __preparedStmtOfUpdatePinned.release(_stmt);
    }
  }

  @Override
  public List<MConversation> getAll() {
    final String _sql = "SELECT * FROM MConversation";
    // Takes a pooled query object with zero bind arguments; it goes back to the pool through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the cursor it returns is closed in the finally
    // block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the mapping does not
      // depend on the order in which SELECT * returns columns; a missing column throws here,
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNoOfNewMsgs = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfNewMsgs");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfConvSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "convSubType");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final int _cursorIndexOfCreatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorID");
      final int _cursorIndexOfIsDataStale = CursorUtil.getColumnIndexOrThrow(_cursor, "isDataStale");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfProfileImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImageUrl");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfTypingString = CursorUtil.getColumnIndexOrThrow(_cursor, "typingString");
      final int _cursorIndexOfIsHyperRealComing = CursorUtil.getColumnIndexOrThrow(_cursor, "isHyperRealComing");
      final int _cursorIndexOfFolderID = CursorUtil.getColumnIndexOrThrow(_cursor, "folderID");
      final int _cursorIndexOfHasDefaultPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDefaultPhoto");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfIsDetailsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isDetailsAvailable");
      final int _cursorIndexOfCreatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorName");
      final int _cursorIndexOfMemberTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberTotalCount");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfMuteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "muteEndTime");
      final int _cursorIndexOfIsDefaultTeam = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultTeam");
      final int _cursorIndexOfCanInviteMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "canInviteMembers");
      final int _cursorIndexOfInvitationSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationSettings");
      final int _cursorIndexOfTeamType = CursorUtil.getColumnIndexOrThrow(_cursor, "teamType");
      final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
      final int _cursorIndexOfIsMsgReceivedInBG = CursorUtil.getColumnIndexOrThrow(_cursor, "isMsgReceivedInBG");
      final int _cursorIndexOfImPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "imPermission");
      final int _cursorIndexOfIsTeamAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isTeamAdmin");
      final int _cursorIndexOfCanViewMember = CursorUtil.getColumnIndexOrThrow(_cursor, "canViewMember");
      final int _cursorIndexOfImportantMsgPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "importantMsgPermission");
      final int _cursorIndexOfHasImportantMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "hasImportantMessage");
      final int _cursorIndexOfImportantMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "importantMessageCount");
      final int _cursorIndexOfConvSpecialType = CursorUtil.getColumnIndexOrThrow(_cursor, "convSpecialType");
      final int _cursorIndexOfOtherUsersCanJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUsersCanJoin");
      final int _cursorIndexOfLastAnimatedMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAnimatedMsgId");
      final int _cursorIndexOfIconProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperties");
      final int _cursorIndexOfIsChatPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isChatPinned");
      final int _cursorIndexOfConvId = CursorUtil.getColumnIndexOrThrow(_cursor, "convId");
      // Sized to the row count up front; with 0 rows the loop body never runs and the empty list
      // is returned.
      final List<MConversation> _result = new ArrayList<MConversation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MConversation _item;
        // id, name and noOfNewMsgs are read first because they are the constructor's arguments;
        // every other column is assigned to a field after construction.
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
        final int _tmpNoOfNewMsgs;
        _tmpNoOfNewMsgs = _cursor.getInt(_cursorIndexOfNoOfNewMsgs);
        // Every column not passed to the constructor is assigned below, so the stored value
        // replaces whatever the constructor set for that field.
        _item = new MConversation(_tmpId,_tmpName,_tmpNoOfNewMsgs);
        // The stored value is read as a short and narrowed to byte, so it keeps its value only
        // within -128 to 127; a stored 200, for example, would come back as -56.
        _item.objectType = (byte) _cursor.getShort(_cursorIndexOfObjectType);
        _item.modelDirty = (byte) _cursor.getShort(_cursorIndexOfModelDirty);
        _item.state = (byte) _cursor.getShort(_cursorIndexOfState);
        if (_cursor.isNull(_cursorIndexOfConvSubType)) {
          _item.convSubType = null;
        } else {
          _item.convSubType = _cursor.getString(_cursorIndexOfConvSubType);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
          _item.updatedTime = null;
        } else {
          _item.updatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        }
        final int _tmpIsGroup;
        _tmpIsGroup = _cursor.getInt(_cursorIndexOfIsGroup);
        // Any nonzero stored value reads as true and only 0 reads as false, so a stored 1 or 2
        // both give true.
        _item.isGroup = _tmpIsGroup != 0;
        final int _tmpIsOpen;
        _tmpIsOpen = _cursor.getInt(_cursorIndexOfIsOpen);
        _item.isOpen = _tmpIsOpen != 0;
        if (_cursor.isNull(_cursorIndexOfCreatorID)) {
          _item.creatorID = null;
        } else {
          _item.creatorID = _cursor.getString(_cursorIndexOfCreatorID);
        }
        final int _tmpIsDataStale;
        _tmpIsDataStale = _cursor.getInt(_cursorIndexOfIsDataStale);
        _item.isDataStale = _tmpIsDataStale != 0;
        final String _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        // The stored string, or null for SQL NULL, goes back through ConversationTypeConverter to
        // rebuild the lastMessage object; this is the inverse of the conversion in bind.
        _item.lastMessage = ConversationTypeConverter.storedStringToMyObjects(_tmpLastMessage);
        if (_cursor.isNull(_cursorIndexOfProfileImageUrl)) {
          _item.profileImageUrl = null;
        } else {
          _item.profileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
        }
        final int _tmpIsUnread;
        _tmpIsUnread = _cursor.getInt(_cursorIndexOfIsUnread);
        _item.isUnread = _tmpIsUnread != 0;
        // Read with getLong to match the long bound on insert.
        _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfTypingString)) {
          _item.typingString = null;
        } else {
          _item.typingString = _cursor.getString(_cursorIndexOfTypingString);
        }
        final int _tmpIsHyperRealComing;
        _tmpIsHyperRealComing = _cursor.getInt(_cursorIndexOfIsHyperRealComing);
        _item.isHyperRealComing = _tmpIsHyperRealComing != 0;
        if (_cursor.isNull(_cursorIndexOfFolderID)) {
          _item.folderID = null;
        } else {
          _item.folderID = _cursor.getString(_cursorIndexOfFolderID);
        }
        final int _tmpHasDefaultPhoto;
        _tmpHasDefaultPhoto = _cursor.getInt(_cursorIndexOfHasDefaultPhoto);
        _item.hasDefaultPhoto = _tmpHasDefaultPhoto != 0;
        // bgColor, memberTotalCount and teamType are read as plain ints, matching the numbers
        // bound on insert.
        _item.bgColor = _cursor.getInt(_cursorIndexOfBgColor);
        final int _tmpIsDetailsAvailable;
        _tmpIsDetailsAvailable = _cursor.getInt(_cursorIndexOfIsDetailsAvailable);
        _item.isDetailsAvailable = _tmpIsDetailsAvailable != 0;
        if (_cursor.isNull(_cursorIndexOfCreatorName)) {
          _item.creatorName = null;
        } else {
          _item.creatorName = _cursor.getString(_cursorIndexOfCreatorName);
        }
        _item.memberTotalCount = _cursor.getInt(_cursorIndexOfMemberTotalCount);
        final int _tmpIsMute;
        _tmpIsMute = _cursor.getInt(_cursorIndexOfIsMute);
        _item.isMute = _tmpIsMute != 0;
        if (_cursor.isNull(_cursorIndexOfMuteEndTime)) {
          _item.muteEndTime = null;
        } else {
          _item.muteEndTime = _cursor.getString(_cursorIndexOfMuteEndTime);
        }
        final int _tmpIsDefaultTeam;
        _tmpIsDefaultTeam = _cursor.getInt(_cursorIndexOfIsDefaultTeam);
        _item.isDefaultTeam = _tmpIsDefaultTeam != 0;
        final int _tmpCanInviteMembers;
        _tmpCanInviteMembers = _cursor.getInt(_cursorIndexOfCanInviteMembers);
        _item.canInviteMembers = _tmpCanInviteMembers != 0;
        final int _tmpInvitationSettings;
        _tmpInvitationSettings = _cursor.getInt(_cursorIndexOfInvitationSettings);
        _item.invitationSettings = _tmpInvitationSettings != 0;
        _item.teamType = _cursor.getInt(_cursorIndexOfTeamType);
        if (_cursor.isNull(_cursorIndexOfOtherUserID)) {
          _item.otherUserID = null;
        } else {
          _item.otherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
        }
        final int _tmpIsMsgReceivedInBG;
        _tmpIsMsgReceivedInBG = _cursor.getInt(_cursorIndexOfIsMsgReceivedInBG);
        _item.isMsgReceivedInBG = _tmpIsMsgReceivedInBG != 0;
        if (_cursor.isNull(_cursorIndexOfImPermission)) {
          _item.imPermission = null;
        } else {
          _item.imPermission = _cursor.getString(_cursorIndexOfImPermission);
        }
        final int _tmpIsTeamAdmin;
        _tmpIsTeamAdmin = _cursor.getInt(_cursorIndexOfIsTeamAdmin);
        _item.isTeamAdmin = _tmpIsTeamAdmin != 0;
        if (_cursor.isNull(_cursorIndexOfCanViewMember)) {
          _item.canViewMember = null;
        } else {
          _item.canViewMember = _cursor.getString(_cursorIndexOfCanViewMember);
        }
        if (_cursor.isNull(_cursorIndexOfImportantMsgPermission)) {
          _item.importantMsgPermission = null;
        } else {
          _item.importantMsgPermission = _cursor.getString(_cursorIndexOfImportantMsgPermission);
        }
        // Read as a number, not through != 0, so the value written by bind comes back unchanged.
        _item.hasImportantMessage = _cursor.getInt(_cursorIndexOfHasImportantMessage);
        _item.importantMessageCount = _cursor.getInt(_cursorIndexOfImportantMessageCount);
        final int _tmpConvSpecialType;
        _tmpConvSpecialType = _cursor.getInt(_cursorIndexOfConvSpecialType);
        _item.convSpecialType = _tmpConvSpecialType != 0;
        final int _tmpOtherUsersCanJoin;
        _tmpOtherUsersCanJoin = _cursor.getInt(_cursorIndexOfOtherUsersCanJoin);
        _item.otherUsersCanJoin = _tmpOtherUsersCanJoin != 0;
        if (_cursor.isNull(_cursorIndexOfLastAnimatedMsgId)) {
          _item.lastAnimatedMsgId = null;
        } else {
          _item.lastAnimatedMsgId = _cursor.getString(_cursorIndexOfLastAnimatedMsgId);
        }
        if (_cursor.isNull(_cursorIndexOfIconProperties)) {
          _item.iconProperties = null;
        } else {
          _item.iconProperties = _cursor.getString(_cursorIndexOfIconProperties);
        }
        final int _tmpIsChatPinned;
        _tmpIsChatPinned = _cursor.getInt(_cursorIndexOfIsChatPinned);
        // Restores the pin flag written either by insert or by the single-column update.
        _item.isChatPinned = _tmpIsChatPinned != 0;
        if (_cursor.isNull(_cursorIndexOfConvId)) {
          _item.convId = null;
        } else {
          _item.convId = _cursor.getString(_cursorIndexOfConvId);
        }
        // Each row yields a separate new object, so callers can change items without affecting the
        // others.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even if mapping throws, for example
      // from getColumnIndexOrThrow.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MConversation getConversation(String convId) {
    final String _sql = "SELECT * FROM MConversation WHERE convId = ?";
    // Pooled query with one bind argument, the convId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null convId binds NULL; convId = NULL never matches in SQL, so the method then returns
    // null.
    if (convId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, convId);
    }
    __db.assertNotSuspendingTransaction();
    // Same query call as in getAll; the cursor is closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name before the row is read, so a missing column throws before
      // anything is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNoOfNewMsgs = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfNewMsgs");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfConvSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "convSubType");
      final int _cursorIndexOfUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedTime");
      final int _cursorIndexOfIsGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "isGroup");
      final int _cursorIndexOfIsOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final int _cursorIndexOfCreatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorID");
      final int _cursorIndexOfIsDataStale = CursorUtil.getColumnIndexOrThrow(_cursor, "isDataStale");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfProfileImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "profileImageUrl");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfTypingString = CursorUtil.getColumnIndexOrThrow(_cursor, "typingString");
      final int _cursorIndexOfIsHyperRealComing = CursorUtil.getColumnIndexOrThrow(_cursor, "isHyperRealComing");
      final int _cursorIndexOfFolderID = CursorUtil.getColumnIndexOrThrow(_cursor, "folderID");
      final int _cursorIndexOfHasDefaultPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDefaultPhoto");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfIsDetailsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "isDetailsAvailable");
      final int _cursorIndexOfCreatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorName");
      final int _cursorIndexOfMemberTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "memberTotalCount");
      final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "isMute");
      final int _cursorIndexOfMuteEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "muteEndTime");
      final int _cursorIndexOfIsDefaultTeam = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefaultTeam");
      final int _cursorIndexOfCanInviteMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "canInviteMembers");
      final int _cursorIndexOfInvitationSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "invitationSettings");
      final int _cursorIndexOfTeamType = CursorUtil.getColumnIndexOrThrow(_cursor, "teamType");
      final int _cursorIndexOfOtherUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUserID");
      final int _cursorIndexOfIsMsgReceivedInBG = CursorUtil.getColumnIndexOrThrow(_cursor, "isMsgReceivedInBG");
      final int _cursorIndexOfImPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "imPermission");
      final int _cursorIndexOfIsTeamAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "isTeamAdmin");
      final int _cursorIndexOfCanViewMember = CursorUtil.getColumnIndexOrThrow(_cursor, "canViewMember");
      final int _cursorIndexOfImportantMsgPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "importantMsgPermission");
      final int _cursorIndexOfHasImportantMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "hasImportantMessage");
      final int _cursorIndexOfImportantMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "importantMessageCount");
      final int _cursorIndexOfConvSpecialType = CursorUtil.getColumnIndexOrThrow(_cursor, "convSpecialType");
      final int _cursorIndexOfOtherUsersCanJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "otherUsersCanJoin");
      final int _cursorIndexOfLastAnimatedMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAnimatedMsgId");
      final int _cursorIndexOfIconProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperties");
      final int _cursorIndexOfIsChatPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isChatPinned");
      final int _cursorIndexOfConvId = CursorUtil.getColumnIndexOrThrow(_cursor, "convId");
      final MConversation _result;
      // Only the first matching row is read; if several rows shared a convId the others would not
      // be reflected in the result.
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
        final int _tmpNoOfNewMsgs;
        _tmpNoOfNewMsgs = _cursor.getInt(_cursorIndexOfNoOfNewMsgs);
        // Same constructor-then-fields mapping as in getAll; both copies must change together when
        // a column is added or renamed.
        _result = new MConversation(_tmpId,_tmpName,_tmpNoOfNewMsgs);
        _result.objectType = (byte) _cursor.getShort(_cursorIndexOfObjectType);
        _result.modelDirty = (byte) _cursor.getShort(_cursorIndexOfModelDirty);
        // Narrowed to byte as in getAll, so only values from -128 to 127 come back unchanged.
        _result.state = (byte) _cursor.getShort(_cursorIndexOfState);
        if (_cursor.isNull(_cursorIndexOfConvSubType)) {
          _result.convSubType = null;
        } else {
          _result.convSubType = _cursor.getString(_cursorIndexOfConvSubType);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedTime)) {
          _result.updatedTime = null;
        } else {
          _result.updatedTime = _cursor.getString(_cursorIndexOfUpdatedTime);
        }
        final int _tmpIsGroup;
        _tmpIsGroup = _cursor.getInt(_cursorIndexOfIsGroup);
        _result.isGroup = _tmpIsGroup != 0;
        final int _tmpIsOpen;
        _tmpIsOpen = _cursor.getInt(_cursorIndexOfIsOpen);
        _result.isOpen = _tmpIsOpen != 0;
        if (_cursor.isNull(_cursorIndexOfCreatorID)) {
          _result.creatorID = null;
        } else {
          _result.creatorID = _cursor.getString(_cursorIndexOfCreatorID);
        }
        final int _tmpIsDataStale;
        _tmpIsDataStale = _cursor.getInt(_cursorIndexOfIsDataStale);
        _result.isDataStale = _tmpIsDataStale != 0;
        final String _tmpLastMessage;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _tmpLastMessage = null;
        } else {
          _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        // Rebuilds lastMessage from its stored string through ConversationTypeConverter, the
        // inverse of the conversion in bind.
        _result.lastMessage = ConversationTypeConverter.storedStringToMyObjects(_tmpLastMessage);
        if (_cursor.isNull(_cursorIndexOfProfileImageUrl)) {
          _result.profileImageUrl = null;
        } else {
          _result.profileImageUrl = _cursor.getString(_cursorIndexOfProfileImageUrl);
        }
        final int _tmpIsUnread;
        _tmpIsUnread = _cursor.getInt(_cursorIndexOfIsUnread);
        _result.isUnread = _tmpIsUnread != 0;
        _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        if (_cursor.isNull(_cursorIndexOfTypingString)) {
          _result.typingString = null;
        } else {
          _result.typingString = _cursor.getString(_cursorIndexOfTypingString);
        }
        final int _tmpIsHyperRealComing;
        _tmpIsHyperRealComing = _cursor.getInt(_cursorIndexOfIsHyperRealComing);
        _result.isHyperRealComing = _tmpIsHyperRealComing != 0;
        if (_cursor.isNull(_cursorIndexOfFolderID)) {
          _result.folderID = null;
        } else {
          _result.folderID = _cursor.getString(_cursorIndexOfFolderID);
        }
        final int _tmpHasDefaultPhoto;
        _tmpHasDefaultPhoto = _cursor.getInt(_cursorIndexOfHasDefaultPhoto);
        _result.hasDefaultPhoto = _tmpHasDefaultPhoto != 0;
        _result.bgColor = _cursor.getInt(_cursorIndexOfBgColor);
        final int _tmpIsDetailsAvailable;
        _tmpIsDetailsAvailable = _cursor.getInt(_cursorIndexOfIsDetailsAvailable);
        _result.isDetailsAvailable = _tmpIsDetailsAvailable != 0;
        if (_cursor.isNull(_cursorIndexOfCreatorName)) {
          _result.creatorName = null;
        } else {
          _result.creatorName = _cursor.getString(_cursorIndexOfCreatorName);
        }
        _result.memberTotalCount = _cursor.getInt(_cursorIndexOfMemberTotalCount);
        final int _tmpIsMute;
        _tmpIsMute = _cursor.getInt(_cursorIndexOfIsMute);
        _result.isMute = _tmpIsMute != 0;
        if (_cursor.isNull(_cursorIndexOfMuteEndTime)) {
          _result.muteEndTime = null;
        } else {
          _result.muteEndTime = _cursor.getString(_cursorIndexOfMuteEndTime);
        }
        final int _tmpIsDefaultTeam;
        _tmpIsDefaultTeam = _cursor.getInt(_cursorIndexOfIsDefaultTeam);
        _result.isDefaultTeam = _tmpIsDefaultTeam != 0;
        final int _tmpCanInviteMembers;
        _tmpCanInviteMembers = _cursor.getInt(_cursorIndexOfCanInviteMembers);
        _result.canInviteMembers = _tmpCanInviteMembers != 0;
        final int _tmpInvitationSettings;
        _tmpInvitationSettings = _cursor.getInt(_cursorIndexOfInvitationSettings);
        _result.invitationSettings = _tmpInvitationSettings != 0;
        _result.teamType = _cursor.getInt(_cursorIndexOfTeamType);
        if (_cursor.isNull(_cursorIndexOfOtherUserID)) {
          _result.otherUserID = null;
        } else {
          _result.otherUserID = _cursor.getString(_cursorIndexOfOtherUserID);
        }
        final int _tmpIsMsgReceivedInBG;
        _tmpIsMsgReceivedInBG = _cursor.getInt(_cursorIndexOfIsMsgReceivedInBG);
        _result.isMsgReceivedInBG = _tmpIsMsgReceivedInBG != 0;
        if (_cursor.isNull(_cursorIndexOfImPermission)) {
          _result.imPermission = null;
        } else {
          _result.imPermission = _cursor.getString(_cursorIndexOfImPermission);
        }
        final int _tmpIsTeamAdmin;
        _tmpIsTeamAdmin = _cursor.getInt(_cursorIndexOfIsTeamAdmin);
        _result.isTeamAdmin = _tmpIsTeamAdmin != 0;
        if (_cursor.isNull(_cursorIndexOfCanViewMember)) {
          _result.canViewMember = null;
        } else {
          _result.canViewMember = _cursor.getString(_cursorIndexOfCanViewMember);
        }
        if (_cursor.isNull(_cursorIndexOfImportantMsgPermission)) {
          _result.importantMsgPermission = null;
        } else {
          _result.importantMsgPermission = _cursor.getString(_cursorIndexOfImportantMsgPermission);
        }
        _result.hasImportantMessage = _cursor.getInt(_cursorIndexOfHasImportantMessage);
        _result.importantMessageCount = _cursor.getInt(_cursorIndexOfImportantMessageCount);
        final int _tmpConvSpecialType;
        _tmpConvSpecialType = _cursor.getInt(_cursorIndexOfConvSpecialType);
        _result.convSpecialType = _tmpConvSpecialType != 0;
        final int _tmpOtherUsersCanJoin;
        _tmpOtherUsersCanJoin = _cursor.getInt(_cursorIndexOfOtherUsersCanJoin);
        _result.otherUsersCanJoin = _tmpOtherUsersCanJoin != 0;
        if (_cursor.isNull(_cursorIndexOfLastAnimatedMsgId)) {
          _result.lastAnimatedMsgId = null;
        } else {
          _result.lastAnimatedMsgId = _cursor.getString(_cursorIndexOfLastAnimatedMsgId);
        }
        if (_cursor.isNull(_cursorIndexOfIconProperties)) {
          _result.iconProperties = null;
        } else {
          _result.iconProperties = _cursor.getString(_cursorIndexOfIconProperties);
        }
        final int _tmpIsChatPinned;
        _tmpIsChatPinned = _cursor.getInt(_cursorIndexOfIsChatPinned);
        // Restores the pin flag from 1 or 0, any nonzero value giving true.
        _result.isChatPinned = _tmpIsChatPinned != 0;
        if (_cursor.isNull(_cursorIndexOfConvId)) {
          _result.convId = null;
        } else {
          _result.convId = _cursor.getString(_cursorIndexOfConvId);
        }
      } else {
        // no conversation with this convId
        _result = null;
      }
      // Either the mapped conversation or the null set in the else branch; callers must check for
      // null before use.
      return _result;
    } finally {
      // Cursor and pooled query are released on every path, including when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
