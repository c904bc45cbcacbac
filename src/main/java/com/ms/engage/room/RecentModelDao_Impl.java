/*
 * Stores and reads RecentModel rows in SQLite through Room's RoomDatabase. The constructor builds
 * an insertion adapter, a deletion adapter keyed on id, and two reusable DELETE statements; each
 * public method then runs its write inside a begin/setSuccessful/end transaction. Writes bind
 * type, json and id in that column order. getAll rebuilds entities from a cursor whose columns are
 * looked up by name. Every method first calls assertNotSuspendingTransaction, so calls are
 * expected outside any suspending transaction, and type filters use SQL LIKE, so the argument is a
 * pattern rather than an exact value.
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

import com.ms.engage.room.entites.RecentModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements RecentModelDao; all state is created once in the constructor and reused across calls.
 */
public final class RecentModelDao_Impl implements RecentModelDao {
    private final RoomDatabase database;
    /**
     * Matches rows only by id; an entity whose id is null binds NULL, and `id = NULL` is never
     * true in SQL, so such a delete removes nothing.
     */
    private final EntityDeletionOrUpdateAdapter<RecentModel> deletionAdapter;
    /**
     * Each shared statement keeps one compiled statement per instance; callers must pair acquire
     * with release so the next call can reuse it.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteByTypeStatement;
    private final EntityInsertionAdapter<RecentModel> insertionAdapter;

    /**
     * Returns an empty list because every column maps to a plain String or Integer without a type
     * converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public RecentModelDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<RecentModel>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, RecentModel recentModel) {
                // A null field is bound as NULL rather than skipped, so each value keeps its index
                // (1 type, 2 json, 3 id) in line with the column list in createQuery.
                if (recentModel.getType() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, recentModel.getType());
                }
                if (recentModel.getJson() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, recentModel.getJson());
                }
                if (recentModel.getId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    // The Integer id is unboxed and widened to long, because SQLite statements
                    // bind whole numbers only as long.
                    supportSQLiteStatement.bindLong(3, recentModel.getId().intValue());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // OR ABORT makes a conflicting row, such as a duplicate id, throw; in insertAll
                // that exception skips setTransactionSuccessful, so the whole batch is rolled
                // back.
                return "INSERT OR ABORT INTO `RecentModel` (`type`,`json`,`id`) VALUES (?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RecentModel>(roomDatabase) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, RecentModel recentModel) {
                if (recentModel.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, recentModel.getId().intValue());
                }
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `RecentModel` WHERE `id` = ?";
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // LIKE treats the bound value as a pattern, so % and _ act as wildcards, and for
                // ASCII text SQLite matches without regard to case.
                return "DELETE FROM RecentModel WHERE type LIKE ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM RecentModel";
            }
        };
    }

    @Override // com.ms.engage.room.RecentModelDao
    public void insertAll(ArrayList<RecentModel> arrayList) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Binds and executes the insert once per list element; an empty list inserts nothing
            // and commits an empty transaction.
            this.insertionAdapter.insert(arrayList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.ms.engage.room.RecentModelDao
    public void delete(RecentModel recentModel) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Deletes the row whose id matches the entity; if no such row exists the transaction
            // still commits with no change.
            this.deletionAdapter.handle(recentModel);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // com.ms.engage.room.RecentModelDao
    public void deleteByType(String str) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction starts; a null type binds
        // NULL, and `type LIKE NULL` matches no rows.
        SupportSQLiteStatement acquire = this.deleteByTypeStatement.acquire();
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release comes after endTransaction, in the finally block, so the statement is handed
            // back even when the delete throws.
            this.deleteByTypeStatement.release(acquire);
        }
    }

    @Override // com.ms.engage.room.RecentModelDao
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // No arguments to bind; this clears the whole table in one statement.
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

    @Override // com.ms.engage.room.RecentModelDao
    public List<RecentModel> getAll(String str) {
        // Takes a pooled query object sized for one argument; it goes back to the pool in the
        // finally block after the cursor is closed.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM RecentModel WHERE type LIKE ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            // Columns are resolved by name, so the column order of SELECT * does not matter; a
            // missing column throws instead of reading the wrong data.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "type");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "json");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "id");
            ArrayList<RecentModel> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // The constructor takes only type and json; id is set afterwards, and a NULL id
                // column leaves it null.
                RecentModel recentModel = new RecentModel(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2));
                recentModel.setId(query.isNull(columnIndexOrThrow3) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow3)));
                arrayList.add(recentModel);
            }
            // When no row matches the pattern, the result is an empty list, never null.
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
