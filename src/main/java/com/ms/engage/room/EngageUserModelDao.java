/*
 * Room interface for the stored colleagues: both inserts replace any row with the same key,
 * deleteAll empties the table, and getAll returns every row.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.Cache.EngageUser;

import java.util.ArrayList;
import java.util.List;

/** The colleagues, keyed by userID. */
@Dao
public interface EngageUserModelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(EngageUser user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<EngageUser> users);

    @Query("DELETE FROM EngageUser")
    void deleteAll();

    @Query("SELECT * FROM EngageUser")
    List<EngageUser> getAll();

    /**
     * Returns null when no row has that userID.
     */
    @Query("SELECT * FROM EngageUser WHERE userID = :id")
    EngageUser getUser(String id);
}
