/*
 * Maps Project objects to rows using one column layout that any table can use. createSql builds
 * the schema from TEXT_COLUMNS and INTEGER_COLUMNS, addRecord writes a Project into a named table,
 * and loadProjects reads a named table back in insertion order. The public methods tie these
 * helpers to projects_table and MATeamsCache, and MATeamsTable reuses them for its own table. Both
 * directions depend on the column arrays: the schema comes from them, and addRecord finds its flag
 * columns by their position in INTEGER_COLUMNS.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;

import java.util.ArrayList;

import ms.imfusion.model.MConversation;

/**
 * The user's projects (MATeamsCache.projects), stored when the list arrives and read back on the
 * next start. MATeamsTable keeps the teams list in the same columns. Flags are 0 or 1.
 */
public class ProjectsTable implements BaseColumns {

    public static final String TABLE_PROJECTS = "projects_table";
    public static final String COLUMN_TEAM_ID = "team_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_PROFILE_IMAGE_URL = "profile_image_url";
    public static final String COLUMN_CREATOR_ID = "creator_id";
    public static final String COLUMN_ICON_PROPERTIES = "icon_properties";
    public static final String COLUMN_TEAM_MENTION = "team_mention";
    public static final String COLUMN_TEAM_HUMAN_MENTION = "team_human_mention";
    public static final String COLUMN_EMAIL_ID = "email_id";
    public static final String COLUMN_LANDING_PAGE = "landing_page";
    public static final String COLUMN_MLINK = "mlink";
    public static final String COLUMN_TEAM_TYPE = "team_type";
    public static final String COLUMN_MEMBER_COUNT = "member_total_count";
    public static final String COLUMN_BG_COLOR = "bg_color";
    public static final String COLUMN_CAN_POST = "can_post";
    public static final String COLUMN_UPLOAD_ACCESS = "upload_access";
    public static final String COLUMN_NOTIFICATION_SETTING = "notification_setting";
    public static final String COLUMN_HAS_DEFAULT_PHOTO = "has_default_photo";
    public static final String COLUMN_IS_MY_GROUP = "is_my_group";
    public static final String COLUMN_IS_PRIVATE = "is_private";
    public static final String COLUMN_IS_SECRET = "is_secret";
    public static final String COLUMN_IS_ARCHIVED = "is_archived";
    public static final String COLUMN_IS_PINNED = "is_pinned";
    public static final String COLUMN_IS_MUTE = "is_mute";
    public static final String COLUMN_IS_TEAM_ADMIN = "is_team_admin";
    public static final String COLUMN_CAN_EDIT = "can_edit";
    public static final String COLUMN_IS_GUEST_ENABLED = "is_guest_enabled";
    public static final String COLUMN_CHAT_ENABLED = "chat_enabled";
    public static final String COLUMN_FILE_ENABLED = "file_enabled";
    public static final String COLUMN_POST_ENABLED = "post_enabled";
    public static final String COLUMN_TASK_ENABLED = "task_enabled";
    public static final String COLUMN_WIKI_ENABLED = "wiki_enabled";
    public static final String COLUMN_IDEA_ENABLED = "idea_enabled";
    public static final String COLUMN_CALENDAR_ENABLED = "calendar_enabled";
    public static final String COLUMN_MEMBER_ENABLED = "member_enabled";
    public static final String COLUMN_PAGE_ENABLED = "page_enabled";
    public static final String COLUMN_WALL_ENABLED = "wall_enabled";

    /**
     * Only createSql reads this array, and its order sets the order of the TEXT columns in the
     * schema.
     */
    private static final String[] TEXT_COLUMNS = {COLUMN_TEAM_ID, COLUMN_NAME, COLUMN_DESCRIPTION,
            COLUMN_PROFILE_IMAGE_URL, COLUMN_CREATOR_ID, COLUMN_ICON_PROPERTIES, COLUMN_TEAM_MENTION,
            COLUMN_TEAM_HUMAN_MENTION, COLUMN_EMAIL_ID, COLUMN_LANDING_PAGE, COLUMN_MLINK};
    /**
     * The first six entries hold plain numbers. Entries 6 to 25 are the 20 flag columns, in the
     * same order as the flags array of addRecord, which writes flag i to entry 6 + i. Reordering
     * this array, or adding a column before the flags, would write the flags into the wrong
     * columns.
     */
    private static final String[] INTEGER_COLUMNS = {COLUMN_TEAM_TYPE, COLUMN_MEMBER_COUNT, COLUMN_BG_COLOR,
            COLUMN_CAN_POST, COLUMN_UPLOAD_ACCESS, COLUMN_NOTIFICATION_SETTING, COLUMN_HAS_DEFAULT_PHOTO,
            COLUMN_IS_MY_GROUP, COLUMN_IS_PRIVATE, COLUMN_IS_SECRET, COLUMN_IS_ARCHIVED, COLUMN_IS_PINNED,
            COLUMN_IS_MUTE, COLUMN_IS_TEAM_ADMIN, COLUMN_CAN_EDIT, COLUMN_IS_GUEST_ENABLED, COLUMN_CHAT_ENABLED,
            COLUMN_FILE_ENABLED, COLUMN_POST_ENABLED, COLUMN_TASK_ENABLED, COLUMN_WIKI_ENABLED, COLUMN_IDEA_ENABLED,
            COLUMN_CALENDAR_ENABLED, COLUMN_MEMBER_ENABLED, COLUMN_PAGE_ENABLED, COLUMN_WALL_ENABLED};

    /** The CREATE TABLE statement of a team table of the given name. */
    static String createSql(String table) {
        // For teams_table the result starts "CREATE TABLE IF NOT EXISTS teams_table (_id INTEGER
        // PRIMARY KEY AUTOINCREMENT, team_id TEXT" and ends "wall_enabled INTEGER)". IF NOT EXISTS
        // leaves an existing table untouched, so a column added to the arrays does not reach a
        // table created earlier.
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : TEXT_COLUMNS)
            sb.append(", ").append(column).append(" TEXT");
        for (String column : INTEGER_COLUMNS)
            sb.append(", ").append(column).append(" INTEGER");
        return sb.append(")").toString();
    }

    /**
     * Writes every column of the layout into the named table and returns the new row id, or -1 on
     * failure. team_id is not unique, so adding a project twice leaves two rows.
     */
    static long addRecord(SQLiteDatabase db, String table, Project p) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TEAM_ID, p.id);
        cv.put(COLUMN_NAME, p.name);
        cv.put(COLUMN_DESCRIPTION, p.description);
        cv.put(COLUMN_PROFILE_IMAGE_URL, p.profileImageUrl);
        cv.put(COLUMN_CREATOR_ID, p.creatorID);
        cv.put(COLUMN_ICON_PROPERTIES, p.iconProperties);
        cv.put(COLUMN_TEAM_MENTION, p.teamMention);
        cv.put(COLUMN_TEAM_HUMAN_MENTION, p.teamHumanMention);
        cv.put(COLUMN_EMAIL_ID, p.emailID);
        cv.put(COLUMN_LANDING_PAGE, p.landingPage);
        cv.put(COLUMN_MLINK, p.mlink);
        cv.put(COLUMN_TEAM_TYPE, p.teamType);
        cv.put(COLUMN_MEMBER_COUNT, p.memberTotalCount);
        cv.put(COLUMN_BG_COLOR, p.bgColor);
        cv.put(COLUMN_CAN_POST, p.canPost);
        cv.put(COLUMN_UPLOAD_ACCESS, p.uploadAccess);
        cv.put(COLUMN_NOTIFICATION_SETTING, p.notificationSetting);
        // Flag i goes to INTEGER_COLUMNS[6 + i]. For example, i = 0 writes hasDefaultPhoto to
        // has_default_photo, and i = 19 writes isWallEnabled to wall_enabled, the last of the 26
        // entries. Each flag is stored as 1 or 0.
        boolean[] flags = {p.hasDefaultPhoto, p.isMyGroup, p.isPrivate, p.isSecret, p.isArchived, p.isPinned,
                p.isMute, p.isTeamAdmin, p.canEdit, p.isGuestEnabled, p.isChatEnabled, p.isFileEnabled,
                p.isPostEnabled, p.isTaskEnabled, p.isWikiEnabled, p.isIdeaEnabled, p.isCalendarEnabled,
                p.isMemberEnabled, p.isPageEnabled, p.isWallEnabled};
        for (int i = 0; i < flags.length; i++)
            cv.put(INTEGER_COLUMNS[6 + i], flags[i] ? 1 : 0);
        return db.insert(table, null, cv);
    }

    /** The teams of the table in stored order. */
    static ArrayList<Project> loadProjects(SQLiteDatabase db, String table) {
        ArrayList<Project> projects = new ArrayList<>();
        // Ordering by the growing _ID returns rows in the order they were added, and an empty
        // table gives an empty list.
        Cursor c = db.query(table, null, null, null, null, null, _ID);
        try {
            while (c.moveToNext()) {
                Project p = new Project(FeedTable.text(c, COLUMN_TEAM_ID), FeedTable.text(c, COLUMN_NAME));
                // isGroup has no column, so every loaded project gets true.
                p.isGroup = true;
                p.description = FeedTable.text(c, COLUMN_DESCRIPTION);
                p.profileImageUrl = FeedTable.text(c, COLUMN_PROFILE_IMAGE_URL);
                p.creatorID = FeedTable.text(c, COLUMN_CREATOR_ID);
                p.iconProperties = FeedTable.text(c, COLUMN_ICON_PROPERTIES);
                p.teamMention = FeedTable.text(c, COLUMN_TEAM_MENTION);
                p.teamHumanMention = FeedTable.text(c, COLUMN_TEAM_HUMAN_MENTION);
                p.emailID = FeedTable.text(c, COLUMN_EMAIL_ID);
                p.landingPage = FeedTable.text(c, COLUMN_LANDING_PAGE);
                p.mlink = FeedTable.text(c, COLUMN_MLINK);
                p.teamType = FeedTable.number(c, COLUMN_TEAM_TYPE);
                p.memberTotalCount = FeedTable.number(c, COLUMN_MEMBER_COUNT);
                p.bgColor = FeedTable.number(c, COLUMN_BG_COLOR);
                p.canPost = FeedTable.number(c, COLUMN_CAN_POST);
                p.uploadAccess = FeedTable.number(c, COLUMN_UPLOAD_ACCESS);
                p.notificationSetting = FeedTable.number(c, COLUMN_NOTIFICATION_SETTING);
                // A flag reads true only for 1, so any other stored number, such as 2, reads
                // false.
                p.hasDefaultPhoto = FeedTable.number(c, COLUMN_HAS_DEFAULT_PHOTO) == 1;
                p.isMyGroup = FeedTable.number(c, COLUMN_IS_MY_GROUP) == 1;
                p.isPrivate = FeedTable.number(c, COLUMN_IS_PRIVATE) == 1;
                p.isSecret = FeedTable.number(c, COLUMN_IS_SECRET) == 1;
                p.isArchived = FeedTable.number(c, COLUMN_IS_ARCHIVED) == 1;
                p.isPinned = FeedTable.number(c, COLUMN_IS_PINNED) == 1;
                p.isMute = FeedTable.number(c, COLUMN_IS_MUTE) == 1;
                p.isTeamAdmin = FeedTable.number(c, COLUMN_IS_TEAM_ADMIN) == 1;
                p.canEdit = FeedTable.number(c, COLUMN_CAN_EDIT) == 1;
                p.isGuestEnabled = FeedTable.number(c, COLUMN_IS_GUEST_ENABLED) == 1;
                p.isChatEnabled = FeedTable.number(c, COLUMN_CHAT_ENABLED) == 1;
                p.isFileEnabled = FeedTable.number(c, COLUMN_FILE_ENABLED) == 1;
                p.isPostEnabled = FeedTable.number(c, COLUMN_POST_ENABLED) == 1;
                p.isTaskEnabled = FeedTable.number(c, COLUMN_TASK_ENABLED) == 1;
                p.isWikiEnabled = FeedTable.number(c, COLUMN_WIKI_ENABLED) == 1;
                p.isIdeaEnabled = FeedTable.number(c, COLUMN_IDEA_ENABLED) == 1;
                p.isCalendarEnabled = FeedTable.number(c, COLUMN_CALENDAR_ENABLED) == 1;
                p.isMemberEnabled = FeedTable.number(c, COLUMN_MEMBER_ENABLED) == 1;
                p.isPageEnabled = FeedTable.number(c, COLUMN_PAGE_ENABLED) == 1;
                p.isWallEnabled = FeedTable.number(c, COLUMN_WALL_ENABLED) == 1;
                projects.add(p);
            }
        } finally {
            c.close();
        }
        return projects;
    }

    public static long addRecord(SQLiteDatabase db, Project p) {
        // Writes the project into projects_table through the shared helper.
        return addRecord(db, TABLE_PROJECTS, p);
    }

    public static void deleteProjects(SQLiteDatabase db) {
        // Removes every row, but the AUTOINCREMENT sequence is kept, so later rows get higher _ID
        // values.
        db.execSQL("DELETE FROM " + TABLE_PROJECTS);
    }

    public static void deleteProject(SQLiteDatabase db, String projectId) {
        // Removes every row that carries this team id, duplicates included.
        db.delete(TABLE_PROJECTS, COLUMN_TEAM_ID + "=?", new String[]{projectId});
    }

    /** Adds the stored projects to MATeamsCache; true when there was at least one. */
    public static boolean loadToCache(SQLiteDatabase db) {
        // An empty table adds nothing to MATeamsCache and returns false.
        ArrayList<Project> projects = loadProjects(db, TABLE_PROJECTS);
        for (Project p : projects)
            MATeamsCache.addProject(p);
        return !projects.isEmpty();
    }

    /** The stored name of the project with this id, or null. */
    public static String getProjectName(SQLiteDatabase db, long projectId) {
        // The numeric id is turned into text and compared with the TEXT column as text, so
        // projectId 123 matches a stored "123" but not "0123". When several rows share the id, the
        // name of the first row returned is used.
        Cursor c = db.query(TABLE_PROJECTS, new String[]{COLUMN_NAME}, COLUMN_TEAM_ID + "=?",
                new String[]{String.valueOf(projectId)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Stores the conversation's name on its project row; returns the number of rows changed. */
    public static int updateConverstaionName(SQLiteDatabase db, MConversation conversation) {
        ContentValues cv = new ContentValues();
        // Only projects_table changes, and the copy in the teams table is left as it was. Every
        // row with the conversation's id gets the new name, and 0 is returned when no row matches.
        cv.put(COLUMN_NAME, conversation.name);
        return db.update(TABLE_PROJECTS, cv, COLUMN_TEAM_ID + "=?", new String[]{conversation.id});
    }
}
