/*
 * Room schema migrations that take the local database from version 10 up to 15, with one Migration
 * object per step. Each step runs raw SQL on the open SupportSQLiteDatabase. Its statements sit in
 * try/catch blocks that print the stack trace and carry on, so a failing statement does not stop
 * the migration. When these steps are registered with the database builder, Room runs them in
 * version order, so each step can rely on the schema the previous one left.
 */
@file:JvmName("MigrationKt")

package com.ms.engage.room

import android.util.Log

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Each ALTER has its own try block, so if one table rejects remainingUserCount (for example
 * because the column already exists), the other table still gets it.
 */
val MIGRATION_10_11: Migration = object : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.w("Migration11", "migrate: BEGIN")
        try {
            database.execSQL("ALTER TABLE DirectMessage  ADD COLUMN remainingUserCount TEXT")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            database.execSQL("ALTER TABLE Feed  ADD COLUMN remainingUserCount TEXT")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w("Migration11", "migrate: END")
    }

}

val MIGRATION_11_12: Migration = object : Migration(11, 12) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.w("Migration12", "migrate: BEGIN")
        try {
            // Both statements share one try block, so if adding feedAction throws, isApprovalDM is
            // not added in this step.
            database.execSQL("ALTER TABLE Feed  ADD COLUMN feedAction TEXT")
            // SQLite only accepts an added NOT NULL column when it has a non-null default, so
            // existing Feed rows get 0.
            database.execSQL("ALTER TABLE Feed  ADD COLUMN isApprovalDM INTEGER DEFAULT 0 NOT NULL")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w("Migration12", "migrate: END")
    }
}

val MIGRATION_12_13: Migration = object : Migration(12, 13) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Log.w("Migration13", "migrate: BEGIN")
        try {
            // IF NOT EXISTS makes this a no-op when MConversation already exists. convId is the
            // primary key, and Room checks the resulting columns against the entity definition
            // after migrating.
            database.execSQL("CREATE TABLE IF NOT EXISTS `MConversation` (`id` TEXT, `objectType` INTEGER NOT NULL, `modelDirty` INTEGER NOT NULL, `name` TEXT, `noOfNewMsgs` INTEGER NOT NULL, `state` INTEGER NOT NULL, `convSubType` TEXT, `updatedTime` TEXT, `isGroup` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL, `creatorID` TEXT, `isDataStale` INTEGER NOT NULL, `lastMessage` TEXT, `profileImageUrl` TEXT, `isUnread` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `typingString` TEXT, `isHyperRealComing` INTEGER NOT NULL, `folderID` TEXT, `hasDefaultPhoto` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isDetailsAvailable` INTEGER NOT NULL, `creatorName` TEXT, `memberTotalCount` INTEGER NOT NULL, `isMute` INTEGER NOT NULL, `muteEndTime` TEXT, `isDefaultTeam` INTEGER NOT NULL, `canInviteMembers` INTEGER NOT NULL, `invitationSettings` INTEGER NOT NULL, `teamType` INTEGER NOT NULL, `otherUserID` TEXT, `isMsgReceivedInBG` INTEGER NOT NULL, `imPermission` TEXT, `isTeamAdmin` INTEGER NOT NULL, `canViewMember` TEXT, `importantMsgPermission` TEXT, `hasImportantMessage` INTEGER NOT NULL, `importantMessageCount` INTEGER NOT NULL, `convSpecialType` INTEGER NOT NULL, `otherUsersCanJoin` INTEGER NOT NULL, `lastAnimatedMsgId` TEXT, `iconProperties` TEXT, `isChatPinned` INTEGER NOT NULL, `convId` TEXT NOT NULL, PRIMARY KEY(`convId`))")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.w("Migration13", "migrate: END")
    }
}

val MIGRATION_13_14: Migration = object : Migration(13, 14) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The body runs only when the opened database reports version 13 or earlier; otherwise
        // this step changes nothing.
        if(database.version<=13){
            Log.w("Migration14", "migrate: BEGIN")
            try {
                // The defaults 0 and '' let existing LibraryModel rows satisfy the new NOT NULL
                // constraints.
                database.execSQL("ALTER TABLE LibraryModel ADD COLUMN isIconPropertyEnableForCategory INTEGER DEFAULT 0 NOT NULL")// added new column
                database.execSQL("ALTER TABLE LibraryModel ADD COLUMN viewMode TEXT  DEFAULT '' NOT NULL")// added new column
                database.execSQL("ALTER TABLE LibraryModel ADD COLUMN libraryType TEXT  DEFAULT '' NOT NULL")// added new column
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.w("Migration14", "migrate: END")
        }

    }
}
val MIGRATION_14_15: Migration = object : Migration(14, 15) {
    override fun migrate(database: SupportSQLiteDatabase) {
            Log.w("Migration14", "migrate: BEGIN")
            try {
                // The table is dropped and rebuilt rather than altered, so every stored
                // LibraryModel row is lost and must be stored again. The new definition already
                // has the three columns added in the previous step.
                database.execSQL("DROP TABLE IF EXISTS `LibraryModel`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `LibraryModel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `iconProperty` TEXT NOT NULL, `isIconPropertyEnable` INTEGER NOT NULL, `categoryList` TEXT NOT NULL, `isIconPropertyEnableForCategory` INTEGER NOT NULL, `libraryType` TEXT NOT NULL, `viewMode` TEXT NOT NULL, PRIMARY KEY(`id`))")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.w("Migration14", "migrate: END")
    }
}
