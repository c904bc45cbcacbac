/*
 * Holds the schema of a task table with an auto-increment _ID, task id and title. deleteRecord
 * empties it in one statement.
 */
package com.ms.engage.storage;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * The user's own tasks, emptied on sign-out (DelegatedTasksTable holds the delegated ones).
 */
public class TasksTable implements BaseColumns {

    public static final String TABLE_TASKS = "tasks_table";
    public static final String COLUMN_TASK_ID = "task_id";
    public static final String COLUMN_TASK_TITLE = "task_title";

    /**
     * IF NOT EXISTS makes running this on an existing database a no-op rather than an error.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_TASKS + " (" + _ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TASK_ID + " TEXT, " + COLUMN_TASK_TITLE + " TEXT)";

    public static void deleteRecord(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_TASKS);
    }
}
