/*
 * Stores and reads TrackerModel rows in SQLite through Room's RoomDatabase. It uses the same
 * pieces as the recent-item store: an insertion adapter that binds ten columns, a reusable
 * statement that clears the table, and a query that returns every row. Writes run inside a
 * begin/setSuccessful/end transaction, and getAll maps cursor columns by name back into
 * TrackerModel objects. Strings may be NULL in the table, while the pinned flag is always written
 * as the integer 1 or 0.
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

import com.ms.engage.model.TrackerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements TrackerModelDao with no filtering: reads return the whole table and deletes clear it.
 */
public final class TrackerModelDao_Impl implements TrackerModelDao {
    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Built once in the constructor and reused by every insertAll call.
     */
    private final EntityInsertionAdapter<TrackerModel> insertionAdapter;

    /**
     * Returns an empty list because every column maps to a String or a boolean without a type
     * converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public TrackerModelDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<TrackerModel>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, TrackerModel trackerModel) {
                if (trackerModel.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, trackerModel.getId());
                }
                if (trackerModel.getName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, trackerModel.getName());
                }
                if (trackerModel.getLastSubmissionDate() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, trackerModel.getLastSubmissionDate());
                }
                // isPinned is a primitive boolean, so it is never NULL and is stored as 1 for true
                // and 0 for false.
                supportSQLiteStatement.bindLong(4, trackerModel.isPinned() ? 1L : 0L);
                if (trackerModel.getColorCode() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, trackerModel.getColorCode());
                }
                if (trackerModel.getIconUrl() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, trackerModel.getIconUrl());
                }
                // mLink, conversationId, conversationName and fontType follow the same
                // null-to-NULL rule as the fields above.
                if (trackerModel.getMLink() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, trackerModel.getMLink());
                }
                if (trackerModel.getConversationId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, trackerModel.getConversationId());
                }
                if (trackerModel.getConversationName() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, trackerModel.getConversationName());
                }
                if (trackerModel.getFontType() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, trackerModel.getFontType());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR ABORT makes a conflicting row, such as a duplicate id, throw; inside
                // insertAll that skips setTransactionSuccessful, so none of the batch is kept.
                return "INSERT OR ABORT INTO `TrackerModel` (`id`,`name`,`lastSubmissionDate`,`isPinned`,`colorCode`,`iconUrl`,`mLink`,`conversationId`,`conversationName`,`fontType`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM TrackerModel";
            }
        };
    }

    @Override // com.ms.engage.room.TrackerModelDao
    public void insertAll(ArrayList<TrackerModel> arrayList) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Executes one insert per list element inside a single transaction, so the batch is
            // stored all together or not at all.
            this.insertionAdapter.insert(arrayList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.ms.engage.room.TrackerModelDao
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in the finally
        // block after it ends, so it can be reused even after a failure.
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }

    @Override // com.ms.engage.room.TrackerModelDao
    public List<TrackerModel> getAll() {
        // Pooled query with zero arguments, because every row is returned; it is released after
        // the cursor is closed.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM TrackerModel", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            // Columns are resolved by name, so the order of SELECT * does not matter; a missing
            // column throws IllegalArgumentException.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "lastSubmissionDate");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "isPinned");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "colorCode");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "iconUrl");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "mLink");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "conversationId");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "conversationName");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "fontType");
            // The list is sized from the row count so it does not need to grow while rows are
            // added.
            ArrayList<TrackerModel> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // The constructor takes the first nine columns. isPinned becomes true for any
                // nonzero integer, so a stored 1 reads back as true and 0 as false.
                TrackerModel trackerModel = new TrackerModel(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3), query.getInt(columnIndexOrThrow4) != 0, query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6), query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8), query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9));
                // fontType is not a constructor argument, so it is set after construction; a NULL
                // column leaves it null.
                trackerModel.setFontType(query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10));
                arrayList.add(trackerModel);
            }
            // An empty table gives an empty list, never null.
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
