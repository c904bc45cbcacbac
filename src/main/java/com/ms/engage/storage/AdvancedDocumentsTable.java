/*
 * createSql, addFile and loadFiles take the table name, so their schema and row mapping serve any
 * table built with createSql; the public methods bind them to advanced_documents_table. addFile
 * writes a file whole, updateDocForDownloadFlag changes only its download flag and path,
 * deleteDocument removes it by doc id, and loadToCache reads every row back into DocsCache. Flags
 * are stored as "Y"/"N" text, except is_downloaded, which is 1 or 0.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;

import java.util.ArrayList;

/**
 * Files added to a docs folder while their upload runs, so that a restart still lists them; the
 * row goes when the upload ends. SavedDocsTables keeps its files in the same columns.
 */
public class AdvancedDocumentsTable implements BaseColumns {

    public static final String TABLE_ADVANCED_DOCUMENTS = "advanced_documents_table";
    /**
     * No constraint makes this unique, so adding a file twice stores two rows, and deleteDocument
     * and updateDocForDownloadFlag then act on both.
     */
    public static final String COLUMN_DOC_ID = "doc_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DOC_URL = "doc_url";
    public static final String COLUMN_PREVIEW_URL = "preview_url";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_SIZE = "size";
    public static final String COLUMN_FROM_USER_ID = "from_user_id";
    public static final String COLUMN_PARENT_DOC_ID = "parent_doc_id";
    public static final String COLUMN_PARENT_DOC_NAME = "parent_doc_name";
    public static final String COLUMN_CONTENT_TYPE = "content_type";
    public static final String COLUMN_UPLOADED_BY = "uploaded_by";
    public static final String COLUMN_FEED_ID = "feed_id";
    public static final String COLUMN_VERSION_NUMBER = "version_number";
    public static final String COLUMN_DOC_ROLE = "doc_role";
    public static final String COLUMN_MLINK = "mlink";
    public static final String COLUMN_IS_FOLDER = "is_folder";
    public static final String COLUMN_IS_FAVOURITE = "is_favourite";
    public static final String COLUMN_COMMENTS_ENABLED = "comments_enabled";
    public static final String COLUMN_VISIBILITY = "visibility";
    public static final String COLUMN_CONVERSATION_NAME = "conversation_name";
    public static final String COLUMN_LOCAL_PATH = "local_path";
    /**
     * The only INTEGER column besides _id; createSql appends it after TEXT_COLUMNS.
     */
    public static final String COLUMN_IS_DOWNLOADED = "is_downloaded";

    /**
     * Every TEXT column, in schema order. A new column must be added here, in addFile and in
     * loadFiles; an existing table is not altered, because createSql uses CREATE TABLE IF NOT
     * EXISTS.
     */
    private static final String[] TEXT_COLUMNS = {COLUMN_DOC_ID, COLUMN_NAME, COLUMN_MESSAGE, COLUMN_DOC_URL,
            COLUMN_PREVIEW_URL, COLUMN_UPDATED_AT, COLUMN_SIZE, COLUMN_FROM_USER_ID, COLUMN_PARENT_DOC_ID,
            COLUMN_PARENT_DOC_NAME, COLUMN_CONTENT_TYPE, COLUMN_UPLOADED_BY, COLUMN_FEED_ID, COLUMN_VERSION_NUMBER,
            COLUMN_DOC_ROLE, COLUMN_MLINK, COLUMN_IS_FOLDER, COLUMN_IS_FAVOURITE, COLUMN_COMMENTS_ENABLED,
            COLUMN_VISIBILITY, COLUMN_CONVERSATION_NAME, COLUMN_LOCAL_PATH};

    /** The CREATE TABLE statement of a file table of the given name. */
    static String createSql(String table) {
        // The result begins "CREATE TABLE IF NOT EXISTS advanced_documents_table (_id INTEGER
        // PRIMARY KEY AUTOINCREMENT, doc_id TEXT, name TEXT" and ends "local_path TEXT,
        // is_downloaded INTEGER)".
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : TEXT_COLUMNS)
            sb.append(", ").append(column).append(" TEXT");
        return sb.append(", ").append(COLUMN_IS_DOWNLOADED).append(" INTEGER)").toString();
    }

    /**
     * Writes every column of the file and returns the new row id, or -1 when SQLite rejects the
     * insert.
     */
    static long addFile(SQLiteDatabase db, String table, MFile file) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DOC_ID, file.id);
        cv.put(COLUMN_NAME, file.name);
        cv.put(COLUMN_MESSAGE, file.message);
        cv.put(COLUMN_DOC_URL, file.documentUrl);
        cv.put(COLUMN_PREVIEW_URL, file.docPreviewUrl);
        cv.put(COLUMN_UPDATED_AT, file.updatedAt);
        cv.put(COLUMN_SIZE, file.size);
        cv.put(COLUMN_FROM_USER_ID, file.fromUserId);
        cv.put(COLUMN_PARENT_DOC_ID, file.parentDocID);
        cv.put(COLUMN_PARENT_DOC_NAME, file.parentDocName);
        cv.put(COLUMN_CONTENT_TYPE, file.contentType);
        cv.put(COLUMN_UPLOADED_BY, file.uploadedBy);
        cv.put(COLUMN_FEED_ID, file.docFeedId);
        cv.put(COLUMN_VERSION_NUMBER, file.versionNumber);
        cv.put(COLUMN_DOC_ROLE, file.docRole);
        cv.put(COLUMN_MLINK, file.mLink);
        // Booleans are stored as "Y" or "N"; loadFiles passes these strings back to the MFile
        // constructor.
        cv.put(COLUMN_IS_FOLDER, file.isFolder ? "Y" : "N");
        cv.put(COLUMN_IS_FAVOURITE, file.isFavourite ? "Y" : "N");
        cv.put(COLUMN_COMMENTS_ENABLED, file.isCommentEnabled ? "Y" : "N");
        cv.put(COLUMN_VISIBILITY, file.visibility);
        cv.put(COLUMN_CONVERSATION_NAME, file.conversationName);
        cv.put(COLUMN_LOCAL_PATH, file.localStorageDownloadedPath);
        // Stored as 1 or 0 so that loadFiles can compare it with 1.
        cv.put(COLUMN_IS_DOWNLOADED, file.isDownloaded ? 1 : 0);
        return db.insert(table, null, cv);
    }

    /** The files of the table, the latest added first. */
    static ArrayList<MFile> loadFiles(SQLiteDatabase db, String table) {
        ArrayList<MFile> files = new ArrayList<>();
        // No filter: every row is read, newest _id first.
        Cursor c = db.query(table, null, null, null, null, null, _ID + " DESC");
        try {
            while (c.moveToNext()) {
                // The arguments follow the MFile constructor's parameters, not the order of
                // TEXT_COLUMNS; the local path and download flag are set after construction.
                MFile file = new MFile(FeedTable.text(c, COLUMN_DOC_ID), FeedTable.text(c, COLUMN_NAME),
                        FeedTable.text(c, COLUMN_MESSAGE), FeedTable.text(c, COLUMN_DOC_URL),
                        FeedTable.text(c, COLUMN_PREVIEW_URL), FeedTable.text(c, COLUMN_UPDATED_AT),
                        FeedTable.text(c, COLUMN_SIZE), FeedTable.text(c, COLUMN_FROM_USER_ID),
                        FeedTable.text(c, COLUMN_FROM_USER_ID), FeedTable.text(c, COLUMN_PARENT_DOC_ID),
                        FeedTable.text(c, COLUMN_PARENT_DOC_NAME), FeedTable.text(c, COLUMN_CONTENT_TYPE),
                        FeedTable.text(c, COLUMN_UPLOADED_BY), FeedTable.text(c, COLUMN_FEED_ID),
                        FeedTable.text(c, COLUMN_VERSION_NUMBER), FeedTable.text(c, COLUMN_DOC_ROLE),
                        FeedTable.text(c, COLUMN_MLINK), FeedTable.text(c, COLUMN_IS_FOLDER),
                        FeedTable.text(c, COLUMN_IS_FAVOURITE), FeedTable.text(c, COLUMN_COMMENTS_ENABLED),
                        FeedTable.text(c, COLUMN_VISIBILITY), FeedTable.text(c, COLUMN_CONVERSATION_NAME));
                // Any stored value other than 1, including 0, counts as not downloaded.
                file.isDownloaded = FeedTable.number(c, COLUMN_IS_DOWNLOADED) == 1;
                file.localStorageDownloadedPath = FeedTable.text(c, COLUMN_LOCAL_PATH);
                // The view path is restored from the same column, because only the downloaded path
                // is saved.
                file.localStorageViewPath = file.localStorageDownloadedPath;
                files.add(file);
            }
        } finally {
            c.close();
        }
        return files;
    }

    public static long addFile(MFile file, SQLiteDatabase db) {
        // The single-table form of addFile, bound to advanced_documents_table.
        return addFile(db, TABLE_ADVANCED_DOCUMENTS, file);
    }

    public static void deleteDocument(SQLiteDatabase db, String docId) {
        // Removes every row with this doc id; if none matches, nothing happens.
        db.delete(TABLE_ADVANCED_DOCUMENTS, COLUMN_DOC_ID + "=?", new String[]{docId});
    }

    /** Stores the file's downloaded state and local path. */
    public static void updateDocForDownloadFlag(SQLiteDatabase db, MFile file) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IS_DOWNLOADED, file.isDownloaded ? 1 : 0);
        cv.put(COLUMN_LOCAL_PATH, file.localStorageDownloadedPath);
        // file.id selects the rows, so a file that was never added changes nothing.
        db.update(TABLE_ADVANCED_DOCUMENTS, cv, COLUMN_DOC_ID + "=?", new String[]{file.id});
    }

    /**
     * Puts each file into DocsCache.masterDocsList and at the top of its folder's files when that
     * folder is cached, the latest added first.
     */
    public static void loadToCache(SQLiteDatabase db) {
        ArrayList<MFile> files = loadFiles(db, TABLE_ADVANCED_DOCUMENTS);
        // Walks from oldest to newest so that each add(0, ...) puts the newer file in front: rows
        // C, B, A (C newest) are placed as A, then B, then C, leaving the folder's files as C, B,
        // A and then the folder's earlier files.
        for (int i = files.size() - 1; i >= 0; i--) {
            MFile file = files.get(i);
            // Every stored file enters masterDocsList, even when its folder isn't cached, and
            // replaces any entry with the same id.
            DocsCache.masterDocsList.put(file.id, file);
            // A null parent id, or a parent that is missing from the cache or is not an MFolder,
            // leaves the file out of every folder list.
            Object parent = file.parentDocID == null ? null : DocsCache.masterDocsList.get(file.parentDocID);
            // The contains check keeps a file that the folder already lists from being added
            // twice.
            if (parent instanceof MFolder && !((MFolder) parent).files.contains(file))
                ((MFolder) parent).files.add(0, file);
        }
    }
}
