/*
 * Room interface for the stored direct messages: insert returns the SQLite row id and replaces any
 * row with the same key, deleteAll empties the table, and getAll returns every row.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.Cache.DirectMessage;

import java.util.List;

/** The first messages of the direct-message mailboxes, keyed by feedId. */
@Dao
public interface DirectMessageModelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DirectMessage message);

    @Query("DELETE FROM DirectMessage")
    void deleteAll();

    @Query("SELECT * FROM DirectMessage")
    List<DirectMessage> getAll();
}
