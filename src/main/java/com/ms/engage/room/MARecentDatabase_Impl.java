/*
 * Gives Room the open helper for this database. On a fresh file it creates twelve tables plus an
 * identity row, and on a destructive migration it drops and recreates them. After migrations run,
 * it compares every table with its expected columns before the file may be used. The Room base
 * class itself calls createOpenHelper, createInvalidationTracker, getRequiredTypeConverters and
 * the two auto-migration methods. clearAllTables empties the twelve tables in one transaction,
 * then checkpoints and compacts the file, and each DAO getter builds its DAO on first call and
 * returns that same object afterwards.
 */
package com.ms.engage.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of MARecentDatabase that Room.databaseBuilder(..).build() loads by name
 * (written by hand, in the form room-compiler 2.6.1 gives it). It creates the twelve entity tables
 * of schema version 15, checks them after a migration and hands out the DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MARecentDatabase_Impl extends MARecentDatabase {
  /** Stored in room_master_table on creation and compared on every open. */
  private static final String IDENTITY_HASH = "ma-recent-database-15";

  // Each DAO field starts null and is assigned at most once, by its getter below, while holding
  // the lock on this database object. volatile guarantees that a thread reading the field without
  // the lock sees either null or a fully constructed DAO, never a half-built one. The DAOs keep a
  // reference to this database and run all their SQL against it, so one DAO object serves every
  // caller of this instance.
  private volatile RecentModelDao _recentDao;

  private volatile MediaModelDao _mediaDao;

  private volatile TrackerModelDao _trackerDao;

  private volatile NoteModelDao _noteDao;

  private volatile FeedDao _feedModelDao;

  private volatile DirectMessageModelDao _directMessageModelDao;

  private volatile PostDao _postModelDao;

  private volatile LibraryDao _libraryModelDao;

  private volatile LearnSectionModelDao _learnSectionDao;

  private volatile EngageUserModelDao _engageUserModelDao;

  private volatile CourseCategoryModelDao _courseCategoryModelDaoDao;

  private volatile MConversationDao _mConversationDao;

  // The Room base class calls this, not application code. It wraps the schema steps below in a
  // RoomOpenHelper and asks the configured factory for an open helper. The file is not opened
  // here; the create, upgrade and open callbacks below run when the helper first opens the
  // database. The helper returned is what getOpenHelper later hands out, for example in
  // clearAllTables.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 15 is the schema version kept in the SQLite file. A file stored at a lower version goes
    // through Room's upgrade path: onPreMigrate runs first, then the migrations supplied to the
    // builder, then onValidateSchema, then onPostMigrate. Both hash arguments passed after the
    // delegate are IDENTITY_HASH, so that single string is the only identity accepted when the
    // stored one is checked.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
      // Runs for a new file, and again after dropAllTables on a destructive migration. IF NOT
      // EXISTS leaves any table that already exists untouched, so a table with an outdated shape
      // is not altered here; only migrations change an existing table. The last two statements
      // create and fill the identity table that the open check reads.
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // id is an alias for SQLite's rowid, so inserting a row with a null id takes the next
        // number. AUTOINCREMENT stops numbers from being reused: with ids 1, 2 and 3, deleting row
        // 3 and inserting again gives 4. Numbering also carries on from the highest id ever used
        // after clearAllTables empties the table, because DELETE does not reset SQLite's sequence
        // record.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecentModel` (`type` TEXT NOT NULL, `json` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // Only id and the three flags isPinned, isDownloaded and isNewVersion are NOT NULL; every
        // other column may hold null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MediaGalleryItem` (`id` TEXT NOT NULL, `name` TEXT, `type` TEXT, `contentType` TEXT, `size` TEXT, `updatedAt` TEXT, `creatorID` TEXT, `feedID` TEXT, `userRole` TEXT, `mlink` TEXT, `downloadUrl` TEXT, `previewUrl` TEXT, `largePreviewUrl` TEXT, `versionID` TEXT, `aspectRatio` TEXT, `isPinned` INTEGER NOT NULL, `isDownloaded` INTEGER NOT NULL, `isNewVersion` INTEGER NOT NULL, `cardAttributes` TEXT, PRIMARY KEY(`id`))");
        // Every column of TrackerModel is NOT NULL, so SQLite rejects a row with any null field
        // with a constraint error instead of storing it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TrackerModel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `lastSubmissionDate` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `colorCode` TEXT NOT NULL, `iconUrl` TEXT NOT NULL, `mLink` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `conversationName` TEXT NOT NULL, `fontType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // All thirteen columns are NOT NULL. The snake_case names user_role and
        // last_updated_by_user_name are the stored column names, and onValidateSchema expects
        // exactly that spelling.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NoteModel` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `mLink` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `pinned` INTEGER NOT NULL, `isShare` INTEGER NOT NULL, `isLinkSharingOn` INTEGER NOT NULL, `isckeditorcollab` INTEGER NOT NULL, `canShareNote` INTEGER NOT NULL, `user_role` TEXT NOT NULL, `last_updated_by_user_name` TEXT NOT NULL, `shareableType` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The primary key is feedId, not id; id is an ordinary nullable column. Of the 50 columns,
        // feedId is the only text column that is NOT NULL, and the thirteen integer columns from
        // objectType to isApprovalDM are NOT NULL as well.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`id` TEXT, `name` TEXT, `feedId` TEXT NOT NULL, `feedType` TEXT, `category` TEXT, `subCategory` TEXT, `fromUserId` TEXT, `imgUrl` TEXT, `toUserId` TEXT, `toUserName` TEXT, `convId` TEXT, `convName` TEXT, `platform` TEXT, `feedMessage` TEXT, `fullFeedMessage` TEXT, `title` TEXT, `feedRawTitle` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `mLink` TEXT, `prjFeedVisibility` TEXT, `detailsURL` TEXT, `msgContentType` TEXT, `msgContentUrl` TEXT, `yourVote` TEXT, `pollCloseTime` TEXT, `pollLable1` TEXT, `pollLable2` TEXT, `ideaTitle` TEXT, `ideaCampId` TEXT, `iconProperties` TEXT, `attachments` TEXT, `toUserIDList` TEXT, `toUserNameList` TEXT, `feedDBType` TEXT, `remainingUserCount` TEXT, `feedAction` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `statusType` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `isUnseen` INTEGER NOT NULL, `areCommentsEnabled` INTEGER NOT NULL, `isAcked` INTEGER NOT NULL, `isAckRequired` INTEGER NOT NULL, `isSystem` INTEGER NOT NULL, `isApprovalDM` INTEGER NOT NULL, PRIMARY KEY(`feedId`))");
        // Repeats the Feed table's 50 columns in the same order and appends six more: dmSubject
        // and huddleSessionID as nullable text, and isMute, isArchived, isDraft and isBoostPostDm
        // as NOT NULL integers. The two tables are independent, so a column added to one does not
        // appear in the other.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DirectMessage` (`id` TEXT, `name` TEXT, `feedId` TEXT NOT NULL, `feedType` TEXT, `category` TEXT, `subCategory` TEXT, `fromUserId` TEXT, `imgUrl` TEXT, `toUserId` TEXT, `toUserName` TEXT, `convId` TEXT, `convName` TEXT, `platform` TEXT, `feedMessage` TEXT, `fullFeedMessage` TEXT, `title` TEXT, `feedRawTitle` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `mLink` TEXT, `prjFeedVisibility` TEXT, `detailsURL` TEXT, `msgContentType` TEXT, `msgContentUrl` TEXT, `yourVote` TEXT, `pollCloseTime` TEXT, `pollLable1` TEXT, `pollLable2` TEXT, `ideaTitle` TEXT, `ideaCampId` TEXT, `iconProperties` TEXT, `attachments` TEXT, `toUserIDList` TEXT, `toUserNameList` TEXT, `feedDBType` TEXT, `remainingUserCount` TEXT, `feedAction` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `statusType` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `isUnseen` INTEGER NOT NULL, `areCommentsEnabled` INTEGER NOT NULL, `isAcked` INTEGER NOT NULL, `isAckRequired` INTEGER NOT NULL, `isSystem` INTEGER NOT NULL, `isApprovalDM` INTEGER NOT NULL, `dmSubject` TEXT, `huddleSessionID` TEXT, `isMute` INTEGER NOT NULL, `isArchived` INTEGER NOT NULL, `isDraft` INTEGER NOT NULL, `isBoostPostDm` INTEGER NOT NULL, PRIMARY KEY(`feedId`))");
        // Keyed on postID, with id nullable as in Feed. conversation_id is the only integer column
        // declared without NOT NULL, so it is the one integer field that can be stored as null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Post` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `postID` TEXT NOT NULL, `name` TEXT, `shortName` TEXT, `description` TEXT, `stripDesc` TEXT, `creatorName` TEXT, `creatorID` TEXT, `createdAt` TEXT, `creatorImgUrl` TEXT, `tile_image` TEXT, `commentCount` INTEGER NOT NULL, `assocFeedID` TEXT, `canComment` INTEGER NOT NULL, `canEdit` INTEGER NOT NULL, `canDelete` INTEGER NOT NULL, `canMove` INTEGER NOT NULL, `canDuplicate` INTEGER NOT NULL, `mLink` TEXT, `type` INTEGER NOT NULL, `isAcknowledge` INTEGER NOT NULL, `isAckRequired` INTEGER NOT NULL, `attachments` TEXT, `updatedByName` TEXT, `updatedByID` TEXT, `updatedAt` TEXT, `updatedByImgUrl` TEXT, `viewsCount` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `superlikeCount` INTEGER NOT NULL, `hahaCount` INTEGER NOT NULL, `yayCount` INTEGER NOT NULL, `wowCount` INTEGER NOT NULL, `sadCount` INTEGER NOT NULL, `isLiked` INTEGER NOT NULL, `isSuperliked` INTEGER NOT NULL, `isHaha` INTEGER NOT NULL, `isYay` INTEGER NOT NULL, `isWow` INTEGER NOT NULL, `isSad` INTEGER NOT NULL, `uiParentId` TEXT, `parentId` TEXT, `isExplored` INTEGER NOT NULL, `isExploredPermission` INTEGER NOT NULL, `children_count` INTEGER NOT NULL, `isPinned` INTEGER NOT NULL, `postDBType` TEXT, `isVoiceEnabled` INTEGER NOT NULL, `voiceUrl` TEXT, `canShowViewCount` INTEGER NOT NULL, `canShowReactions` INTEGER NOT NULL, `isCompanyPost` INTEGER NOT NULL, `isScheduled` INTEGER NOT NULL, `expireOption` TEXT, `expiresOn` TEXT, `scheduledOn` INTEGER NOT NULL, `isDraft` INTEGER NOT NULL, `canSeeAckMembers` INTEGER NOT NULL, `ackCount` INTEGER NOT NULL, `postURL` TEXT, `conversation_id` INTEGER, `isCompanyAnnouncement` INTEGER NOT NULL, `isAnnouncement` INTEGER NOT NULL, `isCompanyMustRead` INTEGER NOT NULL, `isDepartmentMustRead` INTEGER NOT NULL, `teamName` TEXT, `postTitleLocale` TEXT, `showTranslatedText` INTEGER NOT NULL, `isShowingTranslatedlText` INTEGER NOT NULL, `postTitleTranslatedText` TEXT, `isAlertPost` INTEGER NOT NULL, `iconProperties` TEXT, `canSeeViewMembers` INTEGER NOT NULL, PRIMARY KEY(`postID`))");
        // All eight columns are NOT NULL, including the four that LibraryDao_Impl sets through
        // setters when reading. The two flags are stored as integers, 1 or 0, by that DAO.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LibraryModel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `iconProperty` TEXT NOT NULL, `isIconPropertyEnable` INTEGER NOT NULL, `categoryList` TEXT NOT NULL, `isIconPropertyEnableForCategory` INTEGER NOT NULL, `libraryType` TEXT NOT NULL, `viewMode` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // keyName, not name, is the key, so LearnSectionModelDao_Impl's REPLACE insert overwrites
        // rows by keyName. courses holds the converter's text form of the course list.
        db.execSQL("CREATE TABLE IF NOT EXISTS `LearnSectionModel` (`keyName` TEXT NOT NULL, `name` TEXT NOT NULL, `count` INTEGER NOT NULL, `courses` TEXT NOT NULL, PRIMARY KEY(`keyName`))");
        // The primary key spans id and type together, so two rows may share an id when their type
        // differs: ("7", "a") and ("7", "b") are distinct keys, while a second ("7", "a") collides
        // with the first.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CourseCategoryModel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `img` TEXT NOT NULL, `iconProperty` TEXT NOT NULL, `courseCatalogList` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`, `type`))");
        // Keyed on userID. id is a nullable column that plays no part in a row's identity.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EngageUser` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `name` TEXT, `presence` INTEGER NOT NULL, `presenceStr` TEXT, `activeAt` INTEGER NOT NULL, `userID` TEXT NOT NULL, `imageUrl` TEXT, `emailId` TEXT, `serverEmailId` TEXT, `aka` TEXT, `platform` TEXT, `IAmFollowing` TEXT, `followingMe` TEXT, `followerCount` TEXT, `followingCount` TEXT, `conversationId` TEXT, `contactId` TEXT, `userType` TEXT, `userRole` TEXT, `userMentionName` TEXT, `hasDefaultPhoto` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isDeactivated` INTEGER NOT NULL, `userHumanMentionName` TEXT, `bannerUrl` TEXT, `bannerColor` TEXT, `additionalInfo` TEXT, `customStatusModel` TEXT, `isBlock` INTEGER NOT NULL, `isInnerCircle` INTEGER NOT NULL, PRIMARY KEY(`userID`))");
        // convId, the last column, is the primary key; id stays a nullable column, as in the other
        // cached model tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MConversation` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `name` TEXT, `noOfNewMsgs` INTEGER NOT NULL, `state` INTEGER NOT NULL, `convSubType` TEXT, `updatedTime` TEXT, `isGroup` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL, `creatorID` TEXT, `isDataStale` INTEGER NOT NULL, `lastMessage` TEXT, `profileImageUrl` TEXT, `isUnread` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `typingString` TEXT, `isHyperRealComing` INTEGER NOT NULL, `folderID` TEXT, `hasDefaultPhoto` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isDetailsAvailable` INTEGER NOT NULL, `creatorName` TEXT, `memberTotalCount` INTEGER NOT NULL, `isMute` INTEGER NOT NULL, `muteEndTime` TEXT, `isDefaultTeam` INTEGER NOT NULL, `canInviteMembers` INTEGER NOT NULL, `invitationSettings` INTEGER NOT NULL, `teamType` INTEGER NOT NULL, `otherUserID` TEXT, `isMsgReceivedInBG` INTEGER NOT NULL, `imPermission` TEXT, `isTeamAdmin` INTEGER NOT NULL, `canViewMember` TEXT, `importantMsgPermission` TEXT, `hasImportantMessage` INTEGER NOT NULL, `importantMessageCount` INTEGER NOT NULL, `convSpecialType` INTEGER NOT NULL, `otherUsersCanJoin` INTEGER NOT NULL, `lastAnimatedMsgId` TEXT, `iconProperties` TEXT, `isChatPinned` INTEGER NOT NULL, `convId` TEXT NOT NULL, PRIMARY KEY(`convId`))");
        // dropAllTables does not drop room_master_table, so it survives a destructive migration,
        // and only the next statement overwrites its row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Using one fixed row id means INSERT OR REPLACE rewrites the same row each time the
        // tables are created instead of adding a second one. The hash is spliced straight into the
        // SQL text, so it must not contain a single quote.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      // Used on a destructive migration: it drops each of the twelve entity tables with all their
      // data, then lets every registered callback react through onDestructiveMigration. No table
      // has foreign keys, so the drop order does not matter, and IF EXISTS keeps a table that is
      // already missing from failing this step.
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `RecentModel`");
        db.execSQL("DROP TABLE IF EXISTS `MediaGalleryItem`");
        db.execSQL("DROP TABLE IF EXISTS `TrackerModel`");
        db.execSQL("DROP TABLE IF EXISTS `NoteModel`");
        db.execSQL("DROP TABLE IF EXISTS `Feed`");
        db.execSQL("DROP TABLE IF EXISTS `DirectMessage`");
        db.execSQL("DROP TABLE IF EXISTS `Post`");
        db.execSQL("DROP TABLE IF EXISTS `LibraryModel`");
        db.execSQL("DROP TABLE IF EXISTS `LearnSectionModel`");
        db.execSQL("DROP TABLE IF EXISTS `CourseCategoryModel`");
        db.execSQL("DROP TABLE IF EXISTS `EngageUser`");
        db.execSQL("DROP TABLE IF EXISTS `MConversation`");
        // mCallbacks stays null when the builder was given no callback, so each loop over it is
        // guarded; the same guard appears in onCreate and onOpen.
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only for a newly created file, after createAllTables has made the tables, so
      // callbacks can already write rows; nothing here touches the schema.
      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open. db is stored in mDatabase first, so the base class has its connection
      // before anything else runs, and the invalidation tracker is set up before any callback's
      // onOpen is called.
      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        // Sets up the tracker's bookkeeping on this connection. Without it, observers of the
        // tables listed in createInvalidationTracker would not be told about writes.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before the builder's migrations. It drops any trigger whose name Room uses for
      // full-text-search sync. None of the twelve tables is a full-text table, so this only has an
      // effect if such triggers already exist in the file.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs to happen once the migrations have run and onValidateSchema has accepted
      // every table.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      // After a migration each table must have exactly the columns it would have had if created
      // at version 15; otherwise Room stops with the message returned here.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Every table is checked in the same three steps: build the expected columns, read the
        // actual table, and compare the two. Each expected entry is TableInfo.Column(name, type,
        // not-null flag, primary-key position, default, origin). Position 0 means the column is
        // outside the key, and 1, 2 give its order inside the key. The map's initial capacity
        // equals the column count, which is 3 here.
        final HashMap<String, TableInfo.Column> _columnsRecentModel = new HashMap<String, TableInfo.Column>(3);
        _columnsRecentModel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecentModel.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This column is expected to be nullable although it is the key. SQLite reports a plain
        // INTEGER PRIMARY KEY column as not declared NOT NULL, and AUTOINCREMENT is not among the
        // properties TableInfo compares, so this entry matches the table created above.
        _columnsRecentModel.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are expected, so both sets are empty; every table below
        // is described the same way.
        final TableInfo _infoRecentModel = new TableInfo("RecentModel", _columnsRecentModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table's actual columns, foreign keys and indices from the file. A table that
        // does not exist reads back with no columns and so fails the comparison below.
        final TableInfo _existingRecentModel = TableInfo.read(db, "RecentModel");
        // Columns are matched by name, so their order in the file does not matter. An extra
        // column, a missing one, a changed type affinity, a changed not-null flag or a changed key
        // membership makes the two descriptions differ.
        if (!_infoRecentModel.equals(_existingRecentModel)) {
          // The text names the table and, in parentheses, its model class, then prints the
          // expected and found descriptions one after the other. Because this returns at once, a
          // single run reports only the first table that differs, and the tables after it are not
          // checked.
          return new RoomOpenHelper.ValidationResult(false, "RecentModel(com.ms.engage.room.entites.RecentModel).\n"
                  + " Expected:\n" + _infoRecentModel + "\n"
                  + " Found:\n" + _existingRecentModel);
        }
        // Nineteen columns keyed on id. Everything except id and the three flags is expected
        // nullable, mirroring the CREATE statement, so a migration that makes any other column NOT
        // NULL, or leaves a flag nullable, fails this table.
        final HashMap<String, TableInfo.Column> _columnsMediaGalleryItem = new HashMap<String, TableInfo.Column>(19);
        _columnsMediaGalleryItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("creatorID", new TableInfo.Column("creatorID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("feedID", new TableInfo.Column("feedID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("userRole", new TableInfo.Column("userRole", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("mlink", new TableInfo.Column("mlink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("largePreviewUrl", new TableInfo.Column("largePreviewUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("versionID", new TableInfo.Column("versionID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("aspectRatio", new TableInfo.Column("aspectRatio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("isNewVersion", new TableInfo.Column("isNewVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaGalleryItem.put("cardAttributes", new TableInfo.Column("cardAttributes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoMediaGalleryItem = new TableInfo("MediaGalleryItem", _columnsMediaGalleryItem, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingMediaGalleryItem = TableInfo.read(db, "MediaGalleryItem");
        if (!_infoMediaGalleryItem.equals(_existingMediaGalleryItem)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaGalleryItem(com.ms.engage.model.MediaGalleryItem).\n"
                  + " Expected:\n" + _infoMediaGalleryItem + "\n"
                  + " Found:\n" + _existingMediaGalleryItem);
        }
        // All ten columns are expected NOT NULL, with id as the only key column; the capacity of
        // 10 matches the ten entries.
        final HashMap<String, TableInfo.Column> _columnsTrackerModel = new HashMap<String, TableInfo.Column>(10);
        _columnsTrackerModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("lastSubmissionDate", new TableInfo.Column("lastSubmissionDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("colorCode", new TableInfo.Column("colorCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("mLink", new TableInfo.Column("mLink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("conversationId", new TableInfo.Column("conversationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("conversationName", new TableInfo.Column("conversationName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackerModel.put("fontType", new TableInfo.Column("fontType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoTrackerModel = new TableInfo("TrackerModel", _columnsTrackerModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingTrackerModel = TableInfo.read(db, "TrackerModel");
        if (!_infoTrackerModel.equals(_existingTrackerModel)) {
          return new RoomOpenHelper.ValidationResult(false, "TrackerModel(com.ms.engage.model.TrackerModel).\n"
                  + " Expected:\n" + _infoTrackerModel + "\n"
                  + " Found:\n" + _existingTrackerModel);
        }
        // Thirteen NOT NULL columns keyed on id. Names are compared exactly, so user_role and
        // last_updated_by_user_name must carry those snake_case names in the file.
        final HashMap<String, TableInfo.Column> _columnsNoteModel = new HashMap<String, TableInfo.Column>(13);
        _columnsNoteModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("mLink", new TableInfo.Column("mLink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("isShare", new TableInfo.Column("isShare", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("isLinkSharingOn", new TableInfo.Column("isLinkSharingOn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("isckeditorcollab", new TableInfo.Column("isckeditorcollab", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("canShareNote", new TableInfo.Column("canShareNote", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("user_role", new TableInfo.Column("user_role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("last_updated_by_user_name", new TableInfo.Column("last_updated_by_user_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("shareableType", new TableInfo.Column("shareableType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteModel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoNoteModel = new TableInfo("NoteModel", _columnsNoteModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingNoteModel = TableInfo.read(db, "NoteModel");
        if (!_infoNoteModel.equals(_existingNoteModel)) {
          return new RoomOpenHelper.ValidationResult(false, "NoteModel(com.ms.engage.model.NoteModel).\n"
                  + " Expected:\n" + _infoNoteModel + "\n"
                  + " Found:\n" + _existingNoteModel);
        }
        // Fifty columns: 37 text columns, all nullable except feedId, followed by thirteen NOT
        // NULL integers from objectType to isApprovalDM.
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(50);
        _columnsFeed.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // feedId has key position 1 and is the only key column; id, two entries up, has position 0
        // and is nullable.
        _columnsFeed.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedType", new TableInfo.Column("feedType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("subCategory", new TableInfo.Column("subCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("fromUserId", new TableInfo.Column("fromUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("toUserId", new TableInfo.Column("toUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("toUserName", new TableInfo.Column("toUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("convId", new TableInfo.Column("convId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("convName", new TableInfo.Column("convName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedMessage", new TableInfo.Column("feedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("fullFeedMessage", new TableInfo.Column("fullFeedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedRawTitle", new TableInfo.Column("feedRawTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("mLink", new TableInfo.Column("mLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("prjFeedVisibility", new TableInfo.Column("prjFeedVisibility", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("detailsURL", new TableInfo.Column("detailsURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("msgContentType", new TableInfo.Column("msgContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("msgContentUrl", new TableInfo.Column("msgContentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("yourVote", new TableInfo.Column("yourVote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollCloseTime", new TableInfo.Column("pollCloseTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollLable1", new TableInfo.Column("pollLable1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("pollLable2", new TableInfo.Column("pollLable2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ideaTitle", new TableInfo.Column("ideaTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("ideaCampId", new TableInfo.Column("ideaCampId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("toUserIDList", new TableInfo.Column("toUserIDList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("toUserNameList", new TableInfo.Column("toUserNameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedDBType", new TableInfo.Column("feedDBType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("remainingUserCount", new TableInfo.Column("remainingUserCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("feedAction", new TableInfo.Column("feedAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("statusType", new TableInfo.Column("statusType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isUnseen", new TableInfo.Column("isUnseen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("areCommentsEnabled", new TableInfo.Column("areCommentsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAcked", new TableInfo.Column("isAcked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isAckRequired", new TableInfo.Column("isAckRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isSystem", new TableInfo.Column("isSystem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeed.put("isApprovalDM", new TableInfo.Column("isApprovalDM", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoFeed = new TableInfo("Feed", _columnsFeed, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingFeed = TableInfo.read(db, "Feed");
        if (!_infoFeed.equals(_existingFeed)) {
          return new RoomOpenHelper.ValidationResult(false, "Feed(com.ms.engage.Cache.Feed).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        // The first 50 entries repeat the Feed check column for column. The last six, from
        // dmSubject on, exist only in DirectMessage, which brings the count to 56.
        final HashMap<String, TableInfo.Column> _columnsDirectMessage = new HashMap<String, TableInfo.Column>(56);
        _columnsDirectMessage.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedId", new TableInfo.Column("feedId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedType", new TableInfo.Column("feedType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("subCategory", new TableInfo.Column("subCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("fromUserId", new TableInfo.Column("fromUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserId", new TableInfo.Column("toUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserName", new TableInfo.Column("toUserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("convId", new TableInfo.Column("convId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("convName", new TableInfo.Column("convName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedMessage", new TableInfo.Column("feedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("fullFeedMessage", new TableInfo.Column("fullFeedMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedRawTitle", new TableInfo.Column("feedRawTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("mLink", new TableInfo.Column("mLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("prjFeedVisibility", new TableInfo.Column("prjFeedVisibility", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("detailsURL", new TableInfo.Column("detailsURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("msgContentType", new TableInfo.Column("msgContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("msgContentUrl", new TableInfo.Column("msgContentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("yourVote", new TableInfo.Column("yourVote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollCloseTime", new TableInfo.Column("pollCloseTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollLable1", new TableInfo.Column("pollLable1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("pollLable2", new TableInfo.Column("pollLable2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ideaTitle", new TableInfo.Column("ideaTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("ideaCampId", new TableInfo.Column("ideaCampId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserIDList", new TableInfo.Column("toUserIDList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("toUserNameList", new TableInfo.Column("toUserNameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedDBType", new TableInfo.Column("feedDBType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("remainingUserCount", new TableInfo.Column("remainingUserCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("feedAction", new TableInfo.Column("feedAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("statusType", new TableInfo.Column("statusType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isWatched", new TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isUnseen", new TableInfo.Column("isUnseen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("areCommentsEnabled", new TableInfo.Column("areCommentsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAcked", new TableInfo.Column("isAcked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isAckRequired", new TableInfo.Column("isAckRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isSystem", new TableInfo.Column("isSystem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isApprovalDM", new TableInfo.Column("isApprovalDM", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("dmSubject", new TableInfo.Column("dmSubject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("huddleSessionID", new TableInfo.Column("huddleSessionID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isMute", new TableInfo.Column("isMute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isArchived", new TableInfo.Column("isArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isDraft", new TableInfo.Column("isDraft", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDirectMessage.put("isBoostPostDm", new TableInfo.Column("isBoostPostDm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDirectMessage = new TableInfo("DirectMessage", _columnsDirectMessage, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingDirectMessage = TableInfo.read(db, "DirectMessage");
        if (!_infoDirectMessage.equals(_existingDirectMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "DirectMessage(com.ms.engage.Cache.DirectMessage).\n"
                  + " Expected:\n" + _infoDirectMessage + "\n"
                  + " Found:\n" + _existingDirectMessage);
        }
        // The largest table here: 75 columns keyed on postID, with id nullable as in Feed. Every
        // integer column is expected NOT NULL except conversation_id.
        final HashMap<String, TableInfo.Column> _columnsPost = new HashMap<String, TableInfo.Column>(75);
        _columnsPost.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postID", new TableInfo.Column("postID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("stripDesc", new TableInfo.Column("stripDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("creatorName", new TableInfo.Column("creatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("creatorID", new TableInfo.Column("creatorID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("creatorImgUrl", new TableInfo.Column("creatorImgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("tile_image", new TableInfo.Column("tile_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("assocFeedID", new TableInfo.Column("assocFeedID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canComment", new TableInfo.Column("canComment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canEdit", new TableInfo.Column("canEdit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canDelete", new TableInfo.Column("canDelete", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canMove", new TableInfo.Column("canMove", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canDuplicate", new TableInfo.Column("canDuplicate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("mLink", new TableInfo.Column("mLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAcknowledge", new TableInfo.Column("isAcknowledge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAckRequired", new TableInfo.Column("isAckRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedByName", new TableInfo.Column("updatedByName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedByID", new TableInfo.Column("updatedByID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("updatedByImgUrl", new TableInfo.Column("updatedByImgUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("viewsCount", new TableInfo.Column("viewsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("superlikeCount", new TableInfo.Column("superlikeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("hahaCount", new TableInfo.Column("hahaCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("yayCount", new TableInfo.Column("yayCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("wowCount", new TableInfo.Column("wowCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("sadCount", new TableInfo.Column("sadCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isSuperliked", new TableInfo.Column("isSuperliked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isHaha", new TableInfo.Column("isHaha", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isYay", new TableInfo.Column("isYay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isWow", new TableInfo.Column("isWow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isSad", new TableInfo.Column("isSad", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("uiParentId", new TableInfo.Column("uiParentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isExplored", new TableInfo.Column("isExplored", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isExploredPermission", new TableInfo.Column("isExploredPermission", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("children_count", new TableInfo.Column("children_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postDBType", new TableInfo.Column("postDBType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isVoiceEnabled", new TableInfo.Column("isVoiceEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("voiceUrl", new TableInfo.Column("voiceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canShowViewCount", new TableInfo.Column("canShowViewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canShowReactions", new TableInfo.Column("canShowReactions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isCompanyPost", new TableInfo.Column("isCompanyPost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isScheduled", new TableInfo.Column("isScheduled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("expireOption", new TableInfo.Column("expireOption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("expiresOn", new TableInfo.Column("expiresOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("scheduledOn", new TableInfo.Column("scheduledOn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isDraft", new TableInfo.Column("isDraft", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canSeeAckMembers", new TableInfo.Column("canSeeAckMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("ackCount", new TableInfo.Column("ackCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postURL", new TableInfo.Column("postURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The one nullable integer column, matching the bare INTEGER declaration in the CREATE
        // statement.
        _columnsPost.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isCompanyAnnouncement", new TableInfo.Column("isCompanyAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAnnouncement", new TableInfo.Column("isAnnouncement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isCompanyMustRead", new TableInfo.Column("isCompanyMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isDepartmentMustRead", new TableInfo.Column("isDepartmentMustRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("teamName", new TableInfo.Column("teamName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postTitleLocale", new TableInfo.Column("postTitleLocale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("showTranslatedText", new TableInfo.Column("showTranslatedText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isShowingTranslatedlText", new TableInfo.Column("isShowingTranslatedlText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("postTitleTranslatedText", new TableInfo.Column("postTitleTranslatedText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("isAlertPost", new TableInfo.Column("isAlertPost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPost.put("canSeeViewMembers", new TableInfo.Column("canSeeViewMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPost = new TableInfo("Post", _columnsPost, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPost = TableInfo.read(db, "Post");
        if (!_infoPost.equals(_existingPost)) {
          return new RoomOpenHelper.ValidationResult(false, "Post(com.ms.engage.Cache.Post).\n"
                  + " Expected:\n" + _infoPost + "\n"
                  + " Found:\n" + _existingPost);
        }
        // Eight NOT NULL columns keyed on id, the same eight that LibraryDao_Impl binds and reads
        // by name. A migration that leaves any of them nullable fails here.
        final HashMap<String, TableInfo.Column> _columnsLibraryModel = new HashMap<String, TableInfo.Column>(8);
        _columnsLibraryModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("iconProperty", new TableInfo.Column("iconProperty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("isIconPropertyEnable", new TableInfo.Column("isIconPropertyEnable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("categoryList", new TableInfo.Column("categoryList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("isIconPropertyEnableForCategory", new TableInfo.Column("isIconPropertyEnableForCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("libraryType", new TableInfo.Column("libraryType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLibraryModel.put("viewMode", new TableInfo.Column("viewMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLibraryModel = new TableInfo("LibraryModel", _columnsLibraryModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLibraryModel = TableInfo.read(db, "LibraryModel");
        if (!_infoLibraryModel.equals(_existingLibraryModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LibraryModel(com.ms.engage.model.LibraryModel).\n"
                  + " Expected:\n" + _infoLibraryModel + "\n"
                  + " Found:\n" + _existingLibraryModel);
        }
        // Four NOT NULL columns keyed on keyName, the same four that LearnSectionModelDao_Impl
        // writes and then finds by name when reading.
        final HashMap<String, TableInfo.Column> _columnsLearnSectionModel = new HashMap<String, TableInfo.Column>(4);
        _columnsLearnSectionModel.put("keyName", new TableInfo.Column("keyName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearnSectionModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearnSectionModel.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLearnSectionModel.put("courses", new TableInfo.Column("courses", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLearnSectionModel = new TableInfo("LearnSectionModel", _columnsLearnSectionModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLearnSectionModel = TableInfo.read(db, "LearnSectionModel");
        if (!_infoLearnSectionModel.equals(_existingLearnSectionModel)) {
          return new RoomOpenHelper.ValidationResult(false, "LearnSectionModel(com.ms.engage.model.LearnSectionModel).\n"
                  + " Expected:\n" + _infoLearnSectionModel + "\n"
                  + " Found:\n" + _existingLearnSectionModel);
        }
        // Six NOT NULL columns. The key is spread over two of them, so both key entries must agree
        // with the file.
        final HashMap<String, TableInfo.Column> _columnsCourseCategoryModel = new HashMap<String, TableInfo.Column>(6);
        _columnsCourseCategoryModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("img", new TableInfo.Column("img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("iconProperty", new TableInfo.Column("iconProperty", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCategoryModel.put("courseCatalogList", new TableInfo.Column("courseCatalogList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 places type second in the composite key, after id. A file whose key is id
        // alone has type outside the key and fails the check.
        _columnsCourseCategoryModel.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoCourseCategoryModel = new TableInfo("CourseCategoryModel", _columnsCourseCategoryModel, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingCourseCategoryModel = TableInfo.read(db, "CourseCategoryModel");
        if (!_infoCourseCategoryModel.equals(_existingCourseCategoryModel)) {
          return new RoomOpenHelper.ValidationResult(false, "CourseCategoryModel(com.ms.engage.model.CourseCategoryModel).\n"
                  + " Expected:\n" + _infoCourseCategoryModel + "\n"
                  + " Found:\n" + _existingCourseCategoryModel);
        }
        // Thirty-two columns keyed on userID. Apart from userID, the text columns are nullable,
        // and the nine integer columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsEngageUser = new HashMap<String, TableInfo.Column>(32);
        _columnsEngageUser.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // objectType and modelDirty appear as NOT NULL integers in this table, and likewise in
        // Feed, DirectMessage, Post and MConversation.
        _columnsEngageUser.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("presence", new TableInfo.Column("presence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("presenceStr", new TableInfo.Column("presenceStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("activeAt", new TableInfo.Column("activeAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userID", new TableInfo.Column("userID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("emailId", new TableInfo.Column("emailId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("serverEmailId", new TableInfo.Column("serverEmailId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("aka", new TableInfo.Column("aka", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("IAmFollowing", new TableInfo.Column("IAmFollowing", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("followingMe", new TableInfo.Column("followingMe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("followerCount", new TableInfo.Column("followerCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("followingCount", new TableInfo.Column("followingCount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("conversationId", new TableInfo.Column("conversationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("contactId", new TableInfo.Column("contactId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userType", new TableInfo.Column("userType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userRole", new TableInfo.Column("userRole", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userMentionName", new TableInfo.Column("userMentionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("hasDefaultPhoto", new TableInfo.Column("hasDefaultPhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("isDeactivated", new TableInfo.Column("isDeactivated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("userHumanMentionName", new TableInfo.Column("userHumanMentionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("bannerUrl", new TableInfo.Column("bannerUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("bannerColor", new TableInfo.Column("bannerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("additionalInfo", new TableInfo.Column("additionalInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("customStatusModel", new TableInfo.Column("customStatusModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("isBlock", new TableInfo.Column("isBlock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEngageUser.put("isInnerCircle", new TableInfo.Column("isInnerCircle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoEngageUser = new TableInfo("EngageUser", _columnsEngageUser, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingEngageUser = TableInfo.read(db, "EngageUser");
        if (!_infoEngageUser.equals(_existingEngageUser)) {
          return new RoomOpenHelper.ValidationResult(false, "EngageUser(com.ms.engage.Cache.EngageUser).\n"
                  + " Expected:\n" + _infoEngageUser + "\n"
                  + " Found:\n" + _existingEngageUser);
        }
        // Forty-four columns. The key column convId comes last in the CREATE statement, but since
        // columns are matched by name, its place in this map makes no difference.
        final HashMap<String, TableInfo.Column> _columnsMConversation = new HashMap<String, TableInfo.Column>(44);
        _columnsMConversation.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("objectType", new TableInfo.Column("objectType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("modelDirty", new TableInfo.Column("modelDirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("noOfNewMsgs", new TableInfo.Column("noOfNewMsgs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("convSubType", new TableInfo.Column("convSubType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("updatedTime", new TableInfo.Column("updatedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isGroup", new TableInfo.Column("isGroup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isOpen", new TableInfo.Column("isOpen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("creatorID", new TableInfo.Column("creatorID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isDataStale", new TableInfo.Column("isDataStale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("profileImageUrl", new TableInfo.Column("profileImageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("typingString", new TableInfo.Column("typingString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isHyperRealComing", new TableInfo.Column("isHyperRealComing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("folderID", new TableInfo.Column("folderID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("hasDefaultPhoto", new TableInfo.Column("hasDefaultPhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("bgColor", new TableInfo.Column("bgColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isDetailsAvailable", new TableInfo.Column("isDetailsAvailable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("creatorName", new TableInfo.Column("creatorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("memberTotalCount", new TableInfo.Column("memberTotalCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isMute", new TableInfo.Column("isMute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("muteEndTime", new TableInfo.Column("muteEndTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isDefaultTeam", new TableInfo.Column("isDefaultTeam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("canInviteMembers", new TableInfo.Column("canInviteMembers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("invitationSettings", new TableInfo.Column("invitationSettings", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("teamType", new TableInfo.Column("teamType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("otherUserID", new TableInfo.Column("otherUserID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isMsgReceivedInBG", new TableInfo.Column("isMsgReceivedInBG", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("imPermission", new TableInfo.Column("imPermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isTeamAdmin", new TableInfo.Column("isTeamAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("canViewMember", new TableInfo.Column("canViewMember", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("importantMsgPermission", new TableInfo.Column("importantMsgPermission", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("hasImportantMessage", new TableInfo.Column("hasImportantMessage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("importantMessageCount", new TableInfo.Column("importantMessageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("convSpecialType", new TableInfo.Column("convSpecialType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("otherUsersCanJoin", new TableInfo.Column("otherUsersCanJoin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("lastAnimatedMsgId", new TableInfo.Column("lastAnimatedMsgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("iconProperties", new TableInfo.Column("iconProperties", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMConversation.put("isChatPinned", new TableInfo.Column("isChatPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The key entry is NOT NULL with position 1, while id, the first entry, is nullable and
        // outside the key.
        _columnsMConversation.put("convId", new TableInfo.Column("convId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoMConversation = new TableInfo("MConversation", _columnsMConversation, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingMConversation = TableInfo.read(db, "MConversation");
        if (!_infoMConversation.equals(_existingMConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "MConversation(ms.imfusion.model.MConversation).\n"
                  + " Expected:\n" + _infoMConversation + "\n"
                  + " Found:\n" + _existingMConversation);
        }
        // Reached only when all twelve tables have matched. Room then runs onPostMigrate and
        // writes the identity row.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // configuration.name is the file name given to the builder. When it is null, as for an
    // in-memory builder, the framework helper keeps the database in memory instead of in a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    // The factory comes from the builder, so the SQLite implementation is chosen outside this
    // class; the callback built above is what ties that helper to this schema.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // Lists every table that observers may watch. Each name must match a table created in
  // createAllTables. A table left out here cannot be observed, and Room rejects an observer that
  // names an unknown table.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no full-text tables that need a shadow table, and no views
    // built over other tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names are passed as varargs. Their order has no effect, but each must be spelled as in
    // the CREATE statements, without the backticks.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecentModel", "MediaGalleryItem", "TrackerModel", "NoteModel", "Feed", "DirectMessage", "Post", "LibraryModel", "LearnSectionModel", "CourseCategoryModel", "EngageUser", "MConversation");
  }

  // Empties every entity table in one transaction but keeps the schema and the identity row,
  // because room_master_table is not in the list. If a delete throws, the transaction rolls back
  // and none of the tables is emptied, yet the checkpoint and VACUUM in the finally block still
  // run.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes and the VACUUM can take long on a large file.
    super.assertNotMainThread();
    // The DELETE statements run on the writable connection directly, while begin, success and end
    // go through the base class, which also keeps the invalidation tracker in step.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // No table has foreign keys, so the deletes can run in any order. A table is cleared here
      // only if it is listed, so a new table has to be added to this list as well.
      _db.execSQL("DELETE FROM `RecentModel`");
      _db.execSQL("DELETE FROM `MediaGalleryItem`");
      _db.execSQL("DELETE FROM `TrackerModel`");
      _db.execSQL("DELETE FROM `NoteModel`");
      _db.execSQL("DELETE FROM `Feed`");
      _db.execSQL("DELETE FROM `DirectMessage`");
      _db.execSQL("DELETE FROM `Post`");
      _db.execSQL("DELETE FROM `LibraryModel`");
      _db.execSQL("DELETE FROM `LearnSectionModel`");
      _db.execSQL("DELETE FROM `CourseCategoryModel`");
      _db.execSQL("DELETE FROM `EngageUser`");
      _db.execSQL("DELETE FROM `MConversation`");
      // The transaction is marked successful only after all twelve deletes have run; otherwise
      // endTransaction discards them together.
      super.setTransactionSuccessful();
    } finally {
      // Once the outermost transaction ends, the base class refreshes the invalidation tracker, so
      // observers of the emptied tables are notified.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When clearAllTables was called within an outer
      // transaction, the file is left uncompacted; otherwise VACUUM rebuilds the file and gives
      // the freed pages back.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // For each DAO, Room checks that every converter class in that DAO's list was supplied as an
  // instance on the builder. LibraryDao_Impl and LearnSectionModelDao_Impl create their converters
  // in their own fields and return empty lists, so nothing has to be supplied for those two.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecentModelDao.class, RecentModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MediaModelDao.class, MediaModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrackerModelDao.class, TrackerModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NoteModelDao.class, NoteModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeedDao.class, FeedDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DirectMessageModelDao.class, DirectMessageModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PostDao.class, PostDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LibraryDao.class, LibraryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LearnSectionModelDao.class, LearnSectionModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EngageUserModelDao.class, EngageUserModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CourseCategoryModelDao.class, CourseCategoryModelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MConversationDao.class, MConversationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty, in line with the empty list from getAutoMigrations below: there are no auto-migration
  // spec classes for which Room would need an instance.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  // Room adds whatever this returns to the builder's migrations. Since it returns none, every step
  // up to version 15 has to come from migrations passed to the builder, or from destructive
  // fallback if the builder enables it.
  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  // Builds the DAO once per database instance and returns that same object afterwards. The
  // unlocked check serves the common case with a single volatile read, so only the first calls pay
  // for the lock.
  @Override
  public RecentModelDao recentDao() {
    if (_recentDao != null) {
      return _recentDao;
    } else {
      // The check is repeated under the lock because another thread may have built the DAO after
      // this thread's unlocked check saw null; without the repeat, two threads could each create
      // an instance.
      synchronized(this) {
        if(_recentDao == null) {
          _recentDao = new RecentModelDao_Impl(this);
        }
        return _recentDao;
      }
    }
  }

  // Same once-only pattern as recentDao, and it uses the same lock on this database object, so
  // first calls to different getters briefly wait for one another.
  @Override
  public MediaModelDao mediaDao() {
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaModelDao_Impl(this);
        }
        return _mediaDao;
      }
    }
  }

  // TrackerModelDao is built lazily and cached in _trackerDao; after the first call, no lock is
  // taken.
  @Override
  public TrackerModelDao trackerDao() {
    if (_trackerDao != null) {
      return _trackerDao;
    } else {
      synchronized(this) {
        if(_trackerDao == null) {
          _trackerDao = new TrackerModelDao_Impl(this);
        }
        return _trackerDao;
      }
    }
  }

  // The first caller creates NoteModelDao_Impl under the lock; every later caller gets that object
  // from _noteDao.
  @Override
  public NoteModelDao noteDao() {
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteModelDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  // feedModelDao returns the FeedDao held in _feedModelDao, built on first use with this database.
  @Override
  public FeedDao feedModelDao() {
    if (_feedModelDao != null) {
      return _feedModelDao;
    } else {
      synchronized(this) {
        if(_feedModelDao == null) {
          _feedModelDao = new FeedDao_Impl(this);
        }
        return _feedModelDao;
      }
    }
  }

  // DirectMessageModelDao follows the same lazy, locked construction, so every caller shares one
  // DAO object.
  @Override
  public DirectMessageModelDao directMessageModelDao() {
    if (_directMessageModelDao != null) {
      return _directMessageModelDao;
    } else {
      synchronized(this) {
        if(_directMessageModelDao == null) {
          _directMessageModelDao = new DirectMessageModelDao_Impl(this);
        }
        return _directMessageModelDao;
      }
    }
  }

  // postModelDao hands out one PostDao_Impl per database instance, created on the first call.
  @Override
  public PostDao postModelDao() {
    if (_postModelDao != null) {
      return _postModelDao;
    } else {
      synchronized(this) {
        if(_postModelDao == null) {
          _postModelDao = new PostDao_Impl(this);
        }
        return _postModelDao;
      }
    }
  }

  // The LibraryDao_Impl constructor only stores this database and prepares its insert adapter and
  // delete statement, so building it under the lock is quick.
  @Override
  public LibraryDao libraryModelDao() {
    if (_libraryModelDao != null) {
      return _libraryModelDao;
    } else {
      synchronized(this) {
        if(_libraryModelDao == null) {
          _libraryModelDao = new LibraryDao_Impl(this);
        }
        return _libraryModelDao;
      }
    }
  }

  // LearnSectionModelDao_Impl is created once under the lock; its converter and statements are
  // then shared by all callers.
  @Override
  public LearnSectionModelDao learnSectionDao() {
    if (_learnSectionDao != null) {
      return _learnSectionDao;
    } else {
      synchronized(this) {
        if(_learnSectionDao == null) {
          _learnSectionDao = new LearnSectionModelDao_Impl(this);
        }
        return _learnSectionDao;
      }
    }
  }

  // EngageUserModelDao is cached in _engageUserModelDao after its first construction.
  @Override
  public EngageUserModelDao engageUserModelDao() {
    if (_engageUserModelDao != null) {
      return _engageUserModelDao;
    } else {
      synchronized(this) {
        if(_engageUserModelDao == null) {
          _engageUserModelDao = new EngageUserModelDao_Impl(this);
        }
        return _engageUserModelDao;
      }
    }
  }

  // Builds CourseCategoryModelDao_Impl once and returns it from _courseCategoryModelDaoDao
  // afterwards.
  @Override
  public CourseCategoryModelDao courseCategoryModelDaoDao() {
    if (_courseCategoryModelDaoDao != null) {
      return _courseCategoryModelDaoDao;
    } else {
      synchronized(this) {
        if(_courseCategoryModelDaoDao == null) {
          _courseCategoryModelDaoDao = new CourseCategoryModelDao_Impl(this);
        }
        return _courseCategoryModelDaoDao;
      }
    }
  }

  // The last of the twelve getters; MConversationDao is created on first use and then shared.
  @Override
  public MConversationDao mConversationDao() {
    if (_mConversationDao != null) {
      return _mConversationDao;
    } else {
      synchronized(this) {
        if(_mConversationDao == null) {
          _mConversationDao = new MConversationDao_Impl(this);
        }
        return _mConversationDao;
      }
    }
  }
}
