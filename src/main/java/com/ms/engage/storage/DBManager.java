/*
 * Builds the app's whole local schema the first time engage.db is opened: SQLiteOpenHelper calls
 * onCreate once, when the file does not exist yet, and onCreate runs one CREATE TABLE IF NOT
 * EXISTS statement per table. Some tables take their SQL from a createSql or CREATE_SQL of their
 * own class. Several share one builder under different names, so the feed lists, projects and
 * teams, and advanced and saved documents each have identical columns. The remaining tables are
 * spelled out inline here. The version stays 1 and onUpgrade does nothing, so a column added to
 * any builder reaches only databases created afterwards.
 */
package com.ms.engage.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * The app's local SQLite database: creates every table of this package. Each caller opens its own
 * handle and closes it; the tables' static methods do the reading and writing.
 */
public class DBManager extends SQLiteOpenHelper {

    /**
     * The file name SQLiteOpenHelper opens in the app's database directory; a different name would
     * open a new, empty database and leave this file where it is.
     */
    public static final String DATABASE_NAME = "engage.db";
    /**
     * SQLiteOpenHelper compares this with the version recorded in the file; raising it makes
     * onUpgrade run, and that method is empty, so existing tables would keep their old columns.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Prefix for the inline tables: the auto-increment row id followed by a comma and a space, so
     * each column list after it starts directly with its first column name.
     */
    private static final String ID = BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

    /**
     * These nine tables are all built by FeedTable.createSql, so they share one column set and
     * FeedTable's read and write code works on any of them by name.
     */
    private static final String[] FEED_TABLES = {FeedTable.TABLE_FEED, PrimaryFeedTable.PRIMARY_FEED_TABLE,
            SecondaryFeedTable.SECONDARY_FEED_TABLE, UnreadFeedTable.UNREAD_FEED_TABLE, MyFeedTable.MY_FEED_TABLE,
            WatchedFeedTable.WATCHED_FEED_TABLE, MentionFeedTable.MENTION_FEED_TABLE,
            CompanyNewsFeedTable.COMPANY_NEWS_FEED_TABLE, FeedNotificationTable.FEED_NOTIFICATION_TABLE};

    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each name gets its own copy of the feed columns; the IF NOT EXISTS in the generated SQL
        // makes a second run harmless.
        for (String table : FEED_TABLES)
            db.execSQL(FeedTable.createSql(table));
        // Goes through the public helper, so the statement used here is the same one used when
        // users_table is created again later.
        createUsersTable(db);
        db.execSQL(ProjectsTable.createSql(ProjectsTable.TABLE_PROJECTS));
        // Teams reuse the projects builder under their own table name, so both tables have the
        // same columns.
        db.execSQL(ProjectsTable.createSql(MATeamsTable.TABLE_TEAMS));
        db.execSQL(MAConversationTable.createSql());
        db.execSQL(MAMessagesTable.CREATE_SQL);
        db.execSQL(AdvancedDocumentsTable.createSql(AdvancedDocumentsTable.TABLE_ADVANCED_DOCUMENTS));
        // Saved documents reuse the advanced documents layout, which lets
        // AdvancedDocumentsTable.loadFiles read either table.
        db.execSQL(AdvancedDocumentsTable.createSql(SavedDocsTables.TABLE_SAVED_DOCS));
        db.execSQL(AttachmentTable.CREATE_SQL);
        db.execSQL(DownloadedAttachmentTable.CREATE_SQL);
        db.execSQL(IntegrationUserTable.CREATE_SQL);
        db.execSQL(ReminderWidgetTable.createSql());
        db.execSQL(TasksTable.CREATE_SQL);
        db.execSQL(PostTable.CREATE_SQL);
        db.execSQL(MARecentGifTable.CREATE_SQL);
        // Comments of feeds; times, the like count, the liked flag, the comment type and the two
        // document flags are INTEGER, and every other column is TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CommentTable.TABLE_COMMENT + " (" + ID
                + CommentTable.COLUMN_COMMENT_ID + " TEXT, " + CommentTable.COLUMN_FROM_USER_ID + " TEXT, "
                + CommentTable.COLUMN_COMMENT_MESSAGE + " TEXT, " + CommentTable.COLUMN_COMMENT + " TEXT, "
                + CommentTable.COLUMN_FEED_ID + " TEXT, " + CommentTable.COLUMN_CREATED_AT + " INTEGER, "
                + CommentTable.COLUMN_UPDATED_AT + " INTEGER, " + CommentTable.COLUMN_PLATFORM + " TEXT, "
                + CommentTable.COLUMN_NAME + " TEXT, " + CommentTable.COLUMN_I_LIKED + " INTEGER, "
                + CommentTable.COLUMN_LIKE_COUNT + " INTEGER, " + CommentTable.COLUMN_SENDER_IMAGE_URL + " TEXT, "
                + CommentTable.COLUMN_TITLE + " TEXT, " + CommentTable.COLUMN_TITLE_FOR_FEED + " TEXT, "
                + CommentTable.COLUMN_COMMENT_TYPE + " INTEGER, " + CommentTable.COLUMN_IS_DOC_COMMENT + " INTEGER, "
                + CommentTable.COLUMN_IS_DOC_SAVED + " INTEGER)");
        // String.join puts " TEXT, " between the names and the closing " TEXT" types the last one;
        // for columns a and b the list becomes "a TEXT, b TEXT".
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CompanyInfoTable.TABLE_NAME + " (" + ID
                + String.join(" TEXT, ", CompanyInfoTable.getColumns()) + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CustomStatusTable.TABLE_STATUS + " (" + ID
                + CustomStatusTable.COLUMN_STATUS_NAME + " TEXT)");
        // Here the flags are TEXT columns rather than 0 or 1 integers; priority is the only
        // number.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DelegatedTasksTable.TABLE_DELEGATED_TASKS + " (" + ID
                + DelegatedTasksTable.COLUMN_TASK_TITLE + " TEXT, " + DelegatedTasksTable.COLUMN_TASK_ID + " TEXT, "
                + DelegatedTasksTable.COLUMN_IS_PRIVATE + " TEXT, " + DelegatedTasksTable.COLUMN_STATUS + " TEXT, "
                + DelegatedTasksTable.COLUMN_IS_PROJECT + " TEXT, " + DelegatedTasksTable.COLUMN_PRIORITY + " INTEGER, "
                + DelegatedTasksTable.COLUMN_ASSIGNEE_ID + " TEXT, " + DelegatedTasksTable.COLUMN_ASSIGNER_ID + " TEXT, "
                + DelegatedTasksTable.COLUMN_NOTES + " TEXT, " + DelegatedTasksTable.COLUMN_TASK_DATE + " TEXT)");
        // Chat attachments keyed by conversation id; every column is TEXT, the size and message
        // time included, except ack, which is INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MAAttachmentTable.TABLE_ATTACHMENT + " (" + ID
                + MAAttachmentTable.COLUMN_CONVERSATION_ID + " TEXT, " + MAAttachmentTable.COLUMN_ATTACHMENT_ID + " TEXT, "
                + MAAttachmentTable.COLUMN_ATTACHMENT_NAME + " TEXT, " + MAAttachmentTable.COLUMN_DOWNLOAD_URL + " TEXT, "
                + MAAttachmentTable.COLUMN_PREVIEW_URL + " TEXT, " + MAAttachmentTable.COLUMN_ATTACHMENT_TYPE + " TEXT, "
                + MAAttachmentTable.COLUMN_MESSAGE_TIME + " TEXT, " + MAAttachmentTable.COLUMN_ATTACHMENT_SIZE + " TEXT, "
                + MAAttachmentTable.COLUMN_FROM_USER_NAME + " TEXT, " + MAAttachmentTable.COLUMN_MESSAGE_SENDER + " TEXT, "
                + MAAttachmentTable.COLUMN_ISFOLDER + " TEXT, " + MAAttachmentTable.COLUMN_ISFAV_STRING + " TEXT, "
                + MAAttachmentTable.COLUMN_ISCOMMENT_ENABLED + " TEXT, " + MAAttachmentTable.COLUMN_ACK + " INTEGER)");
        // One row per member and conversation, so a chat of three members has three rows;
        // MAConversationTable writes and reads them by conversation id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MAConversationMembersTable.TABLE_MEMBERS + " (" + ID
                + MAConversationMembersTable.COLUMN_USER_ID + " TEXT, "
                + MAConversationMembersTable.COLUMN_CONVERSATION_ID + " TEXT)");
    }

    /** Version 1 is the only one so far. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates users_table (when it is not there), e.g. after a failed read dropped it. */
    public void createUsersTable(SQLiteDatabase db) {
        // This is the same statement onCreate runs, so a table made again here has the columns of
        // a fresh install.
        db.execSQL(UsersTable.createSql());
    }
}
