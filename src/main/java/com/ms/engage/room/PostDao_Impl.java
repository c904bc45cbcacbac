/*
 * Caches Post records in a local SQLite table through Room and reads them back, as the concrete
 * implementation of PostDao. The constructor builds three reusable pieces from one RoomDatabase:
 * an upsert that binds all 75 Post columns, a delete keyed on postID, and an unconditional table
 * wipe. The write methods each wrap one of these in a database transaction, which commits only if
 * the statement finishes without throwing. getAll is the read path: it walks a cursor over the
 * whole table and rebuilds each Post by column name. Values are stored as SQLite types, with
 * booleans turned into 0/1 and attachments turned into a String by FeedTypeConverter on the way in
 * and back on the way out.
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

import com.ms.engage.Cache.FeedTypeConverter;
import com.ms.engage.Cache.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each method below runs synchronously on the calling thread and returns only when its statement
 * or query has finished. The write methods share the one RoomDatabase handle for their
 * transactions. The insertion adapter, the deletion adapter and the delete-all statement are
 * created once per DAO instance and reused on every call, so their SQL text is compiled only when
 * needed and not rebuilt per call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PostDao_Impl implements PostDao {
  // Database every operation runs against; it supplies the transactions and the query execution,
  // and the three statement helpers below are bound to it.
  private final RoomDatabase __db;

  // Upsert helper shared by insert and insertAll; its createQuery and bind must stay in step,
  // column for column, with the entity's schema.
  private final EntityInsertionAdapter<Post> __insertionAdapterOfPost;

  // Delete helper used by delete; despite the adapter type it is only ever used here to delete,
  // matching rows by postID.
  private final EntityDeletionOrUpdateAdapter<Post> __deletionAdapterOfPost;

  // Pooled DELETE statement with no arguments, borrowed and returned on each deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds the three statement helpers up front; none of them touches the database until one of
  // the DAO methods runs it.
  public PostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPost = new EntityInsertionAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        // Lists 75 columns and 75 placeholders; the placeholder at position N receives the column
        // at position N of this list, so a column added, removed or reordered here must be matched
        // by the same change to the bind indexes below. OR REPLACE means a row that collides with
        // an existing one on a unique constraint replaces it instead of failing the insert.
        return "INSERT OR REPLACE INTO `Post` (`id`,`objectType`,`modelDirty`,`postID`,`name`,`shortName`,`description`,`stripDesc`,`creatorName`,`creatorID`,`createdAt`,`creatorImgUrl`,`tile_image`,`commentCount`,`assocFeedID`,`canComment`,`canEdit`,`canDelete`,`canMove`,`canDuplicate`,`mLink`,`type`,`isAcknowledge`,`isAckRequired`,`attachments`,`updatedByName`,`updatedByID`,`updatedAt`,`updatedByImgUrl`,`viewsCount`,`likeCount`,`superlikeCount`,`hahaCount`,`yayCount`,`wowCount`,`sadCount`,`isLiked`,`isSuperliked`,`isHaha`,`isYay`,`isWow`,`isSad`,`uiParentId`,`parentId`,`isExplored`,`isExploredPermission`,`children_count`,`isPinned`,`postDBType`,`isVoiceEnabled`,`voiceUrl`,`canShowViewCount`,`canShowReactions`,`isCompanyPost`,`isScheduled`,`expireOption`,`expiresOn`,`scheduledOn`,`isDraft`,`canSeeAckMembers`,`ackCount`,`postURL`,`conversation_id`,`isCompanyAnnouncement`,`isAnnouncement`,`isCompanyMustRead`,`isDepartmentMustRead`,`teamName`,`postTitleLocale`,`showTranslatedText`,`isShowingTranslatedlText`,`postTitleTranslatedText`,`isAlertPost`,`iconProperties`,`canSeeViewMembers`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies every field of one Post into the compiled statement, in the same order as the
      // column list above. Nullable fields get an explicit SQL NULL when they are null, and
      // primitive fields are always bound as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        // A null id is stored as SQL NULL rather than skipped, so the placeholder at position 1 is
        // always filled and the positions after it stay aligned.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // objectType and modelDirty are small integer fields bound as 64-bit values; getAll reads
        // them back with getShort and narrows them to byte, so a stored 5 returns as 5.
        stmt.bindLong(2, value.objectType);
        stmt.bindLong(3, value.modelDirty);
        if (value.postID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.postID);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.shortName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.shortName);
        }
        if (value.description == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.description);
        }
        if (value.stripDesc == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.stripDesc);
        }
        if (value.creatorName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.creatorName);
        }
        if (value.creatorID == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.creatorID);
        }
        if (value.createdAt == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.createdAt);
        }
        if (value.creatorImgUrl == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.creatorImgUrl);
        }
        if (value.tile_image == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.tile_image);
        }
        // commentCount has no null branch, so this is a primitive int that is always bound, with 0
        // for a post that has no comments.
        stmt.bindLong(14, value.commentCount);
        if (value.assocFeedID == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.assocFeedID);
        }
        // SQLite has no boolean type, so each flag from here on is stored as 1 for true and 0 for
        // false; getAll reverses this by testing the stored value for non-zero.
        final int _tmp;
        _tmp = value.canComment ? 1 : 0;
        stmt.bindLong(16, _tmp);
        final int _tmp_1;
        _tmp_1 = value.canEdit ? 1 : 0;
        stmt.bindLong(17, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.canDelete ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.canMove ? 1 : 0;
        stmt.bindLong(19, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.canDuplicate ? 1 : 0;
        stmt.bindLong(20, _tmp_4);
        if (value.mLink == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.mLink);
        }
        // type is a primitive number, bound as a plain integer with no null check; getAll reads it
        // back with getInt.
        stmt.bindLong(22, value.type);
        final int _tmp_5;
        _tmp_5 = value.isAcknowledge ? 1 : 0;
        stmt.bindLong(23, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isAckRequired ? 1 : 0;
        stmt.bindLong(24, _tmp_6);
        // attachments is not a plain column value, so FeedTypeConverter.restoreAttachment first
        // turns it into a String; if that conversion returns null the column gets SQL NULL, and
        // getAll turns the stored text back with FeedTypeConverter.storedAttachment.
        final String _tmp_7;
        _tmp_7 = FeedTypeConverter.restoreAttachment(value.attachments);
        if (_tmp_7 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_7);
        }
        if (value.updatedByName == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.updatedByName);
        }
        if (value.updatedByID == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.updatedByID);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.updatedAt);
        }
        if (value.updatedByImgUrl == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.updatedByImgUrl);
        }
        // The reaction and view counters at positions 30 to 36 are primitives, so they are always
        // bound and default to 0 rather than NULL.
        stmt.bindLong(30, value.viewsCount);
        stmt.bindLong(31, value.likeCount);
        stmt.bindLong(32, value.superlikeCount);
        stmt.bindLong(33, value.hahaCount);
        stmt.bindLong(34, value.yayCount);
        stmt.bindLong(35, value.wowCount);
        stmt.bindLong(36, value.sadCount);
        final int _tmp_8;
        _tmp_8 = value.isLiked ? 1 : 0;
        stmt.bindLong(37, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.isSuperliked ? 1 : 0;
        stmt.bindLong(38, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.isHaha ? 1 : 0;
        stmt.bindLong(39, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.isYay ? 1 : 0;
        stmt.bindLong(40, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.isWow ? 1 : 0;
        stmt.bindLong(41, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.isSad ? 1 : 0;
        stmt.bindLong(42, _tmp_13);
        // uiParentId and parentId are separate nullable text columns, each stored as NULL when
        // unset, so either may be present without the other.
        if (value.uiParentId == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.uiParentId);
        }
        if (value.parentId == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.parentId);
        }
        final int _tmp_14;
        _tmp_14 = value.isExplored ? 1 : 0;
        stmt.bindLong(45, _tmp_14);
        final int _tmp_15;
        _tmp_15 = value.isExploredPermission ? 1 : 0;
        stmt.bindLong(46, _tmp_15);
        // children_count is a primitive count bound as an integer with no null branch.
        stmt.bindLong(47, value.children_count);
        final int _tmp_16;
        _tmp_16 = value.isPinned ? 1 : 0;
        stmt.bindLong(48, _tmp_16);
        if (value.postDBType == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.postDBType);
        }
        final int _tmp_17;
        _tmp_17 = value.isVoiceEnabled ? 1 : 0;
        stmt.bindLong(50, _tmp_17);
        if (value.voiceUrl == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, value.voiceUrl);
        }
        final int _tmp_18;
        _tmp_18 = value.canShowViewCount ? 1 : 0;
        stmt.bindLong(52, _tmp_18);
        final int _tmp_19;
        _tmp_19 = value.canShowReactions ? 1 : 0;
        stmt.bindLong(53, _tmp_19);
        final int _tmp_20;
        _tmp_20 = value.isCompanyPost ? 1 : 0;
        stmt.bindLong(54, _tmp_20);
        final int _tmp_21;
        _tmp_21 = value.isScheduled ? 1 : 0;
        stmt.bindLong(55, _tmp_21);
        if (value.expireOption == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindString(56, value.expireOption);
        }
        if (value.expiresOn == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.expiresOn);
        }
        // scheduledOn is bound as a long, unlike the text columns expireOption and expiresOn just
        // before it; getAll reads it with getLong so its full 64-bit range survives the round
        // trip.
        stmt.bindLong(58, value.scheduledOn);
        final int _tmp_22;
        _tmp_22 = value.isDraft ? 1 : 0;
        stmt.bindLong(59, _tmp_22);
        final int _tmp_23;
        _tmp_23 = value.canSeeAckMembers ? 1 : 0;
        stmt.bindLong(60, _tmp_23);
        // ackCount is a primitive count, so a post with no acknowledgements stores 0 here.
        stmt.bindLong(61, value.ackCount);
        if (value.postURL == null) {
          stmt.bindNull(62);
        } else {
          stmt.bindString(62, value.postURL);
        }
        // conversation_id is a boxed, nullable number rather than a String, so an absent value is
        // stored as NULL and a present one as an integer; getAll reads it back with getInt.
        if (value.conversation_id == null) {
          stmt.bindNull(63);
        } else {
          stmt.bindLong(63, value.conversation_id);
        }
        final int _tmp_24;
        _tmp_24 = value.isCompanyAnnouncement ? 1 : 0;
        stmt.bindLong(64, _tmp_24);
        final int _tmp_25;
        _tmp_25 = value.isAnnouncement ? 1 : 0;
        stmt.bindLong(65, _tmp_25);
        final int _tmp_26;
        _tmp_26 = value.isCompanyMustRead ? 1 : 0;
        stmt.bindLong(66, _tmp_26);
        final int _tmp_27;
        _tmp_27 = value.isDepartmentMustRead ? 1 : 0;
        stmt.bindLong(67, _tmp_27);
        if (value.teamName == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindString(68, value.teamName);
        }
        if (value.postTitleLocale == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindString(69, value.postTitleLocale);
        }
        // showTranslatedText and isShowingTranslatedlText are two separate flags stored in two
        // columns; both follow the same 1/0 encoding.
        final int _tmp_28;
        _tmp_28 = value.showTranslatedText ? 1 : 0;
        stmt.bindLong(70, _tmp_28);
        final int _tmp_29;
        _tmp_29 = value.isShowingTranslatedlText ? 1 : 0;
        stmt.bindLong(71, _tmp_29);
        if (value.postTitleTranslatedText == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindString(72, value.postTitleTranslatedText);
        }
        final int _tmp_30;
        _tmp_30 = value.isAlertPost ? 1 : 0;
        stmt.bindLong(73, _tmp_30);
        // iconProperties is stored as raw text with no converter, so whatever string the Post
        // holds is written unchanged.
        if (value.iconProperties == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.iconProperties);
        }
        // Position 75 is the last placeholder; the column count, the VALUES list and this final
        // index must all agree or the insert fails when it runs.
        final int _tmp_31;
        _tmp_31 = value.canSeeViewMembers ? 1 : 0;
        stmt.bindLong(75, _tmp_31);
      }
    };
    // The deletion adapter binds only postID, so every other field of the Post passed to delete is
    // ignored when choosing which rows to remove.
    this.__deletionAdapterOfPost = new EntityDeletionOrUpdateAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        // Every row whose postID equals the bound value is removed, whether that is none, one or
        // several rows.
        return "DELETE FROM `Post` WHERE `postID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        // With a null postID the statement binds NULL, and in SQL `postID = NULL` never matches,
        // so deleting such a Post removes nothing.
        if (value.postID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.postID);
        }
      }
    };
    // Statement with no arguments that removes every row of Post; being a SharedSQLiteStatement,
    // one compiled instance is handed out and has to be released after each use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Post";
        return _query;
      }
    };
  }

  // FeedTypeConverter is only reached through static calls in bind and getAll, so no converter
  // instances need to be supplied, and the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Stores or replaces one Post and returns the row ID that SQLite assigned to the newly written
  // row.
  @Override
  public long insert(final Post mElement) {
    // Room's check that the call is not made while this thread is inside a suspending (coroutine)
    // transaction, where a blocking call like this one could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId runs the INSERT OR REPLACE built above once and yields the new row ID;
      // when OR REPLACE displaces a conflicting row, the old row is deleted and the new one gets
      // its own row ID.
      final long _result = __insertionAdapterOfPost.insertAndReturnId(mElement);
      // Marks the transaction for commit; if the insert throws, this line is skipped and
      // endTransaction rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs whether or not the insert succeeded, so the transaction is always closed and the
      // database is not left locked.
      __db.endTransaction();
    }
  }

  // Upserts the whole list inside one transaction: either every element is written or, if any bind
  // or insert throws, none are kept. An empty list commits a transaction that changed nothing.
  @Override
  public void insertAll(final ArrayList<Post> mElement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter compiles the statement once and re-binds it for each element in list order, so
      // when two elements collide on a unique constraint the later one replaces the earlier one.
      __insertionAdapterOfPost.insert(mElement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the rows whose postID matches the given Post, inside its own transaction.
  @Override
  public void delete(final Post mElement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns how many rows were deleted, but this method discards that count, so callers
      // cannot tell whether a row existed.
      __deletionAdapterOfPost.handle(mElement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the Post table in one transaction; afterwards getAll returns an empty list until
  // something is inserted again.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed before the transaction opens, so the finally block always
    // has the same instance to hand back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which is not passed on to the
      // caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Closes the transaction before the statement is returned to the pool, committing it if the
      // delete succeeded and rolling it back otherwise.
      __db.endTransaction();
      // Releasing in finally returns the statement even when the delete throws; without this,
      // later deleteAll calls could not reuse the compiled statement.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Loads every stored Post into a new list, with no filter or ORDER BY, so the order of the
  // returned list is whatever order SQLite returns the rows in.
  @Override
  public List<Post> getAll() {
    final String _sql = "SELECT * FROM Post";
    // The query has no placeholders, hence an argument count of 0; the RoomSQLiteQuery comes from
    // a shared pool and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly without opening a transaction; the false argument asks for no
    // copying of the cursor and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, rather than once per row;
      // getColumnIndexOrThrow throws if a column is missing, so a table schema that drifts from
      // this list fails here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfObjectType = CursorUtil.getColumnIndexOrThrow(_cursor, "objectType");
      final int _cursorIndexOfModelDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "modelDirty");
      final int _cursorIndexOfPostID = CursorUtil.getColumnIndexOrThrow(_cursor, "postID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfStripDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "stripDesc");
      final int _cursorIndexOfCreatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorName");
      final int _cursorIndexOfCreatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorID");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfCreatorImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorImgUrl");
      final int _cursorIndexOfTileImage = CursorUtil.getColumnIndexOrThrow(_cursor, "tile_image");
      final int _cursorIndexOfCommentCount = CursorUtil.getColumnIndexOrThrow(_cursor, "commentCount");
      final int _cursorIndexOfAssocFeedID = CursorUtil.getColumnIndexOrThrow(_cursor, "assocFeedID");
      final int _cursorIndexOfCanComment = CursorUtil.getColumnIndexOrThrow(_cursor, "canComment");
      final int _cursorIndexOfCanEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "canEdit");
      final int _cursorIndexOfCanDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "canDelete");
      final int _cursorIndexOfCanMove = CursorUtil.getColumnIndexOrThrow(_cursor, "canMove");
      final int _cursorIndexOfCanDuplicate = CursorUtil.getColumnIndexOrThrow(_cursor, "canDuplicate");
      final int _cursorIndexOfMLink = CursorUtil.getColumnIndexOrThrow(_cursor, "mLink");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsAcknowledge = CursorUtil.getColumnIndexOrThrow(_cursor, "isAcknowledge");
      final int _cursorIndexOfIsAckRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "isAckRequired");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
      final int _cursorIndexOfUpdatedByName = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByName");
      final int _cursorIndexOfUpdatedByID = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByID");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfUpdatedByImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedByImgUrl");
      final int _cursorIndexOfViewsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "viewsCount");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likeCount");
      final int _cursorIndexOfSuperlikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "superlikeCount");
      final int _cursorIndexOfHahaCount = CursorUtil.getColumnIndexOrThrow(_cursor, "hahaCount");
      final int _cursorIndexOfYayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "yayCount");
      final int _cursorIndexOfWowCount = CursorUtil.getColumnIndexOrThrow(_cursor, "wowCount");
      final int _cursorIndexOfSadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sadCount");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLiked");
      final int _cursorIndexOfIsSuperliked = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuperliked");
      final int _cursorIndexOfIsHaha = CursorUtil.getColumnIndexOrThrow(_cursor, "isHaha");
      final int _cursorIndexOfIsYay = CursorUtil.getColumnIndexOrThrow(_cursor, "isYay");
      final int _cursorIndexOfIsWow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWow");
      final int _cursorIndexOfIsSad = CursorUtil.getColumnIndexOrThrow(_cursor, "isSad");
      final int _cursorIndexOfUiParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "uiParentId");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final int _cursorIndexOfIsExplored = CursorUtil.getColumnIndexOrThrow(_cursor, "isExplored");
      final int _cursorIndexOfIsExploredPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "isExploredPermission");
      final int _cursorIndexOfChildrenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "children_count");
      final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
      final int _cursorIndexOfPostDBType = CursorUtil.getColumnIndexOrThrow(_cursor, "postDBType");
      final int _cursorIndexOfIsVoiceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isVoiceEnabled");
      final int _cursorIndexOfVoiceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUrl");
      final int _cursorIndexOfCanShowViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "canShowViewCount");
      final int _cursorIndexOfCanShowReactions = CursorUtil.getColumnIndexOrThrow(_cursor, "canShowReactions");
      final int _cursorIndexOfIsCompanyPost = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompanyPost");
      final int _cursorIndexOfIsScheduled = CursorUtil.getColumnIndexOrThrow(_cursor, "isScheduled");
      final int _cursorIndexOfExpireOption = CursorUtil.getColumnIndexOrThrow(_cursor, "expireOption");
      final int _cursorIndexOfExpiresOn = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresOn");
      final int _cursorIndexOfScheduledOn = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledOn");
      final int _cursorIndexOfIsDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "isDraft");
      final int _cursorIndexOfCanSeeAckMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "canSeeAckMembers");
      final int _cursorIndexOfAckCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ackCount");
      final int _cursorIndexOfPostURL = CursorUtil.getColumnIndexOrThrow(_cursor, "postURL");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_id");
      final int _cursorIndexOfIsCompanyAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompanyAnnouncement");
      final int _cursorIndexOfIsAnnouncement = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnnouncement");
      final int _cursorIndexOfIsCompanyMustRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompanyMustRead");
      final int _cursorIndexOfIsDepartmentMustRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isDepartmentMustRead");
      final int _cursorIndexOfTeamName = CursorUtil.getColumnIndexOrThrow(_cursor, "teamName");
      final int _cursorIndexOfPostTitleLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleLocale");
      final int _cursorIndexOfShowTranslatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "showTranslatedText");
      final int _cursorIndexOfIsShowingTranslatedlText = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowingTranslatedlText");
      final int _cursorIndexOfPostTitleTranslatedText = CursorUtil.getColumnIndexOrThrow(_cursor, "postTitleTranslatedText");
      final int _cursorIndexOfIsAlertPost = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlertPost");
      final int _cursorIndexOfIconProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "iconProperties");
      final int _cursorIndexOfCanSeeViewMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "canSeeViewMembers");
      // The list is sized to the cursor's row count up front so adding rows does not trigger
      // resizing; an empty table gives a list of size 0, never null.
      final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
      // moveToNext starts before the first row and returns false once the rows run out, so each
      // row is visited exactly once.
      while(_cursor.moveToNext()) {
        final Post _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        // id is the only value passed to the Post constructor; every other field is assigned
        // directly afterwards, which requires those fields to be writable from this package.
        _item = new Post(_tmpId);
        // The column holds a number written from a byte field; reading a short and narrowing it
        // restores the byte, so a stored 12 comes back as 12.
        _item.objectType = (byte) _cursor.getShort(_cursorIndexOfObjectType);
        _item.modelDirty = (byte) _cursor.getShort(_cursorIndexOfModelDirty);
        if (_cursor.isNull(_cursorIndexOfPostID)) {
          _item.postID = null;
        } else {
          _item.postID = _cursor.getString(_cursorIndexOfPostID);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfShortName)) {
          _item.shortName = null;
        } else {
          _item.shortName = _cursor.getString(_cursorIndexOfShortName);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfStripDesc)) {
          _item.stripDesc = null;
        } else {
          _item.stripDesc = _cursor.getString(_cursorIndexOfStripDesc);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorName)) {
          _item.creatorName = null;
        } else {
          _item.creatorName = _cursor.getString(_cursorIndexOfCreatorName);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorID)) {
          _item.creatorID = null;
        } else {
          _item.creatorID = _cursor.getString(_cursorIndexOfCreatorID);
        }
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _item.createdAt = null;
        } else {
          _item.createdAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfCreatorImgUrl)) {
          _item.creatorImgUrl = null;
        } else {
          _item.creatorImgUrl = _cursor.getString(_cursorIndexOfCreatorImgUrl);
        }
        if (_cursor.isNull(_cursorIndexOfTileImage)) {
          _item.tile_image = null;
        } else {
          _item.tile_image = _cursor.getString(_cursorIndexOfTileImage);
        }
        // Primitive counters are read with getInt and no null check, unlike the nullable text
        // columns around them.
        _item.commentCount = _cursor.getInt(_cursorIndexOfCommentCount);
        if (_cursor.isNull(_cursorIndexOfAssocFeedID)) {
          _item.assocFeedID = null;
        } else {
          _item.assocFeedID = _cursor.getString(_cursorIndexOfAssocFeedID);
        }
        // Booleans come back by testing the stored integer against zero: 1 gives true, 0 gives
        // false, and any other non-zero number such as 2 would also give true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCanComment);
        _item.canComment = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanEdit);
        _item.canEdit = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCanDelete);
        _item.canDelete = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCanMove);
        _item.canMove = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfCanDuplicate);
        _item.canDuplicate = _tmp_4 != 0;
        if (_cursor.isNull(_cursorIndexOfMLink)) {
          _item.mLink = null;
        } else {
          _item.mLink = _cursor.getString(_cursorIndexOfMLink);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAcknowledge);
        _item.isAcknowledge = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsAckRequired);
        _item.isAckRequired = _tmp_6 != 0;
        // attachments is first read as nullable text, then handed to
        // FeedTypeConverter.storedAttachment, which performs the reverse of the restoreAttachment
        // conversion used in bind.
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfAttachments)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfAttachments);
        }
        _item.attachments = FeedTypeConverter.storedAttachment(_tmp_7);
        if (_cursor.isNull(_cursorIndexOfUpdatedByName)) {
          _item.updatedByName = null;
        } else {
          _item.updatedByName = _cursor.getString(_cursorIndexOfUpdatedByName);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedByID)) {
          _item.updatedByID = null;
        } else {
          _item.updatedByID = _cursor.getString(_cursorIndexOfUpdatedByID);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _item.updatedAt = null;
        } else {
          _item.updatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfUpdatedByImgUrl)) {
          _item.updatedByImgUrl = null;
        } else {
          _item.updatedByImgUrl = _cursor.getString(_cursorIndexOfUpdatedByImgUrl);
        }
        // The seven counters here mirror bind positions 30 to 36 and are read back as ints in the
        // same order.
        _item.viewsCount = _cursor.getInt(_cursorIndexOfViewsCount);
        _item.likeCount = _cursor.getInt(_cursorIndexOfLikeCount);
        _item.superlikeCount = _cursor.getInt(_cursorIndexOfSuperlikeCount);
        _item.hahaCount = _cursor.getInt(_cursorIndexOfHahaCount);
        _item.yayCount = _cursor.getInt(_cursorIndexOfYayCount);
        _item.wowCount = _cursor.getInt(_cursorIndexOfWowCount);
        _item.sadCount = _cursor.getInt(_cursorIndexOfSadCount);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsLiked);
        _item.isLiked = _tmp_8 != 0;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsSuperliked);
        _item.isSuperliked = _tmp_9 != 0;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsHaha);
        _item.isHaha = _tmp_10 != 0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfIsYay);
        _item.isYay = _tmp_11 != 0;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfIsWow);
        _item.isWow = _tmp_12 != 0;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfIsSad);
        _item.isSad = _tmp_13 != 0;
        if (_cursor.isNull(_cursorIndexOfUiParentId)) {
          _item.uiParentId = null;
        } else {
          _item.uiParentId = _cursor.getString(_cursorIndexOfUiParentId);
        }
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _item.parentId = null;
        } else {
          _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        }
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfIsExplored);
        _item.isExplored = _tmp_14 != 0;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfIsExploredPermission);
        _item.isExploredPermission = _tmp_15 != 0;
        // children_count is read as a plain int, mirroring the primitive bind at position 47.
        _item.children_count = _cursor.getInt(_cursorIndexOfChildrenCount);
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfIsPinned);
        _item.isPinned = _tmp_16 != 0;
        if (_cursor.isNull(_cursorIndexOfPostDBType)) {
          _item.postDBType = null;
        } else {
          _item.postDBType = _cursor.getString(_cursorIndexOfPostDBType);
        }
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfIsVoiceEnabled);
        _item.isVoiceEnabled = _tmp_17 != 0;
        if (_cursor.isNull(_cursorIndexOfVoiceUrl)) {
          _item.voiceUrl = null;
        } else {
          _item.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
        }
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfCanShowViewCount);
        _item.canShowViewCount = _tmp_18 != 0;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfCanShowReactions);
        _item.canShowReactions = _tmp_19 != 0;
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfIsCompanyPost);
        _item.isCompanyPost = _tmp_20 != 0;
        final int _tmp_21;
        _tmp_21 = _cursor.getInt(_cursorIndexOfIsScheduled);
        _item.isScheduled = _tmp_21 != 0;
        if (_cursor.isNull(_cursorIndexOfExpireOption)) {
          _item.expireOption = null;
        } else {
          _item.expireOption = _cursor.getString(_cursorIndexOfExpireOption);
        }
        if (_cursor.isNull(_cursorIndexOfExpiresOn)) {
          _item.expiresOn = null;
        } else {
          _item.expiresOn = _cursor.getString(_cursorIndexOfExpiresOn);
        }
        // Read with getLong to match the 64-bit value bound at position 58; reading it as an int
        // could cut large values short.
        _item.scheduledOn = _cursor.getLong(_cursorIndexOfScheduledOn);
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfIsDraft);
        _item.isDraft = _tmp_22 != 0;
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfCanSeeAckMembers);
        _item.canSeeAckMembers = _tmp_23 != 0;
        _item.ackCount = _cursor.getInt(_cursorIndexOfAckCount);
        if (_cursor.isNull(_cursorIndexOfPostURL)) {
          _item.postURL = null;
        } else {
          _item.postURL = _cursor.getString(_cursorIndexOfPostURL);
        }
        // The null check keeps an absent conversation_id as null instead of letting it become a
        // number, matching the NULL written by bind.
        if (_cursor.isNull(_cursorIndexOfConversationId)) {
          _item.conversation_id = null;
        } else {
          _item.conversation_id = _cursor.getInt(_cursorIndexOfConversationId);
        }
        final int _tmp_24;
        _tmp_24 = _cursor.getInt(_cursorIndexOfIsCompanyAnnouncement);
        _item.isCompanyAnnouncement = _tmp_24 != 0;
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfIsAnnouncement);
        _item.isAnnouncement = _tmp_25 != 0;
        final int _tmp_26;
        _tmp_26 = _cursor.getInt(_cursorIndexOfIsCompanyMustRead);
        _item.isCompanyMustRead = _tmp_26 != 0;
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfIsDepartmentMustRead);
        _item.isDepartmentMustRead = _tmp_27 != 0;
        if (_cursor.isNull(_cursorIndexOfTeamName)) {
          _item.teamName = null;
        } else {
          _item.teamName = _cursor.getString(_cursorIndexOfTeamName);
        }
        if (_cursor.isNull(_cursorIndexOfPostTitleLocale)) {
          _item.postTitleLocale = null;
        } else {
          _item.postTitleLocale = _cursor.getString(_cursorIndexOfPostTitleLocale);
        }
        final int _tmp_28;
        _tmp_28 = _cursor.getInt(_cursorIndexOfShowTranslatedText);
        _item.showTranslatedText = _tmp_28 != 0;
        final int _tmp_29;
        _tmp_29 = _cursor.getInt(_cursorIndexOfIsShowingTranslatedlText);
        _item.isShowingTranslatedlText = _tmp_29 != 0;
        if (_cursor.isNull(_cursorIndexOfPostTitleTranslatedText)) {
          _item.postTitleTranslatedText = null;
        } else {
          _item.postTitleTranslatedText = _cursor.getString(_cursorIndexOfPostTitleTranslatedText);
        }
        final int _tmp_30;
        _tmp_30 = _cursor.getInt(_cursorIndexOfIsAlertPost);
        _item.isAlertPost = _tmp_30 != 0;
        // iconProperties is read back as the same raw text that bind stored, with no conversion in
        // either direction.
        if (_cursor.isNull(_cursorIndexOfIconProperties)) {
          _item.iconProperties = null;
        } else {
          _item.iconProperties = _cursor.getString(_cursorIndexOfIconProperties);
        }
        final int _tmp_31;
        _tmp_31 = _cursor.getInt(_cursorIndexOfCanSeeViewMembers);
        _item.canSeeViewMembers = _tmp_31 != 0;
        // Each Post is added only after all 75 columns are assigned, so every element of the list
        // is fully populated.
        _result.add(_item);
      }
      // The list belongs to the caller; it is a new list on each call and keeps no reference to
      // the cursor.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen in finally, so an exception
      // during mapping still frees the cursor and returns the query object to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
