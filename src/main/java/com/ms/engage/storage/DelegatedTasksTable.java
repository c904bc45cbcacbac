/*
 * Persists delegated tasks in a SQLite table, one row per task id, with the private and project
 * flags stored as single-letter codes. addTaskToDB flattens a Task into addRecord, which replaces
 * any existing row for the same id. getAllRecords and getRecord return cursors that the caller
 * must close, or null if the query throws. loadToCache walks every row and rebuilds a Task from
 * each, decoding the letter codes back to booleans.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Task;

public class DelegatedTasksTable implements BaseColumns {
    public static final String TABLE_DELEGATED_TASKS = "delegated_tasks_table";
    public static final String COLUMN_TASK_TITLE = "task_title";
    public static final String COLUMN_TASK_ID = "task_id";
    /**
     * Holds "R" for a private task and "P" otherwise.
     */
    public static final String COLUMN_IS_PRIVATE = "is_private";
    public static final String COLUMN_STATUS = "status";
    /**
     * Holds "Y" for a project task and "N" otherwise.
     */
    public static final String COLUMN_IS_PROJECT = "is_project";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_ASSIGNEE_ID = "assignee_id";
    public static final String COLUMN_ASSIGNER_ID = "assigner_id";
    public static final String COLUMN_NOTES = "notes";
    public static final String COLUMN_TASK_DATE = "task_date";

    /**
     * Behaves as an upsert keyed on task id: saving id "42" twice leaves one row carrying the
     * later values, because the delete runs before the insert.
     */
    public static long addRecord(SQLiteDatabase db, boolean isPrivate, String title, String status,
                                 String taskid, boolean isProject, int priority, String assignee_id, String assigner_id, String notes, String task_date) {

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TASK_ID, taskid);
        cv.put(COLUMN_TASK_TITLE, title);
        cv.put(COLUMN_STATUS, status);
        cv.put(COLUMN_IS_PRIVATE, isPrivate ? "R" : "P");
        cv.put(COLUMN_IS_PROJECT, isProject ? "Y" : "N");
        cv.put(COLUMN_PRIORITY, priority);
        cv.put(COLUMN_ASSIGNEE_ID, assignee_id);
        cv.put(COLUMN_ASSIGNER_ID, assigner_id);
        cv.put(COLUMN_NOTES, notes);
        cv.put(COLUMN_TASK_DATE, task_date);

        //to overcome duplicate task, first delete record if already exists and add
        db.execSQL("DELETE FROM " + TABLE_DELEGATED_TASKS + " WHERE " + COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(taskid));

        // insert row
        return db.insert(TABLE_DELEGATED_TASKS, COLUMN_TASK_TITLE, cv);
    }

    /**
     * Copies the Task fields in the order addRecord expects, so the same task id overwrites any
     * earlier row.
     */
    public static void addTaskToDB(SQLiteDatabase db, Task task) {
        addRecord(db, task.isPrivate, task.title, task.status, task.id, task.isProject, task.priority,
                task.assigneeId, task.assignerId, task.notes, task.date);

    }

    /**
     * Empties the whole table; the overload below removes the rows of a single task id.
     */
    public static void deleteRecord(SQLiteDatabase db) {
        Log.d("DelegatedTasksTable", "deleteRecord");
        db.execSQL("DELETE FROM " + TABLE_DELEGATED_TASKS);
    }

    public static void deleteRecord(SQLiteDatabase db, String taskId) {
        db.execSQL("DELETE FROM " + TABLE_DELEGATED_TASKS + " WHERE " + COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(taskId));
    }

    //Get Delegated Tasks from DB
    public static Cursor getAllRecords(SQLiteDatabase db) {
        String[] selection = {COLUMN_TASK_TITLE, COLUMN_TASK_ID, COLUMN_IS_PRIVATE, COLUMN_STATUS, COLUMN_IS_PROJECT
                , COLUMN_PRIORITY, COLUMN_ASSIGNEE_ID, COLUMN_ASSIGNER_ID, COLUMN_NOTES, COLUMN_TASK_DATE};

        // A query exception is swallowed and yields null, so callers must null-check the result
        // and close it when it is non-null.
        Cursor cursor = null;
        try {

            cursor = db.query(TABLE_DELEGATED_TASKS, selection, null, null, null, null, null, null);
        } catch (Exception e) {
        }
        return cursor;
    }

    // TO get Delegated task from DB by task id
    public static Cursor getRecord(SQLiteDatabase db, String id) {
        String[] selection = {COLUMN_TASK_TITLE, COLUMN_TASK_ID, COLUMN_IS_PRIVATE, COLUMN_STATUS, COLUMN_IS_PROJECT
                , COLUMN_IS_PROJECT, COLUMN_PRIORITY, COLUMN_ASSIGNEE_ID, COLUMN_ASSIGNER_ID, COLUMN_NOTES, COLUMN_TASK_DATE};

        Cursor cursor = null;
        try {
            // The id is escaped and embedded in the selection, so a quote inside the id cannot
            // break the WHERE clause.
            cursor = db.query(TABLE_DELEGATED_TASKS, selection, COLUMN_TASK_ID + "=" + DatabaseUtils.sqlEscapeString(id), null, null, null, null, null);
        } catch (Exception e) {
        }
        return cursor;
    }

    // Reads delegated tasks from db
    public static void loadToCache(SQLiteDatabase db) {

        int columnIndex;
        // This method owns the cursor from getAllRecords and closes it after the loop.
        Cursor cursor = getAllRecords(db);
        if (cursor != null) {
            int count = cursor.getCount();
            Log.i("DelegatedTasksTable", "loadToCache :: size : " + count);

            if (count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row is parsed in its own try, so a bad row, for example a null
                        // is_private value where equals would throw, is logged and skipped while
                        // the loop continues.
                        try {
                            columnIndex = cursor.getColumnIndex(COLUMN_TASK_ID);
                            String id = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_IS_PRIVATE);
                            String isPrivateTask = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_IS_PROJECT);
                            String isProject = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_PRIORITY);
                            int priority = cursor.getInt(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_STATUS);
                            String taskStatus = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_ASSIGNEE_ID);
                            String assigneeID = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_NOTES);
                            String notes = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_TASK_DATE);
                            String taskDate = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_TASK_TITLE);
                            String title = cursor.getString(columnIndex);

                            columnIndex = cursor.getColumnIndex(COLUMN_ASSIGNER_ID);
                            String assignerID = cursor.getString(columnIndex);

                            // Decoding mirrors addRecord: "R" means private and "Y" means project;
                            // any other value, including "P" and "N", gives false.
                            Task task = new Task(id, isPrivateTask.equals("R"), isProject.equals("Y"), priority, taskStatus, assigneeID,
                                    notes, taskDate, title, assignerID);

                            task.status.equals("C");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } while (cursor.moveToNext());
                }
            }
            // Closed whether or not any rows were read, releasing the query's resources.
            cursor.close();
        }

    }

}
