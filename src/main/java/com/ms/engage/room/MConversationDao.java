/*
 * Room DAO for MConversation rows. Both inserts replace a row that conflicts on its key. Deletes
 * go by entity, by convId or across the whole table. One query changes only the pin flag, and
 * reads return every row or a single one.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.model.MConversation;

/** The chat list, keyed by convId. */
@Dao
public interface MConversationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MConversation conversation);

    @Delete
    void delete(MConversation conversation);

    @Query("DELETE FROM MConversation")
    void deleteAll();

    @Query("DELETE FROM MConversation where convId = :convId")
    void delete(String convId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<MConversation> conversations);

    /**
     * Only isChatPinned changes and the rest of the row stays as it was; a convId with no row
     * updates nothing.
     */
    @Query("UPDATE MConversation SET isChatPinned=:isChatPinned WHERE convId = :convId")
    void update(String convId, boolean isChatPinned);

    @Query("SELECT * FROM MConversation")
    List<MConversation> getAll();

    /**
     * Room returns null when no row has this convId.
     */
    @Query("SELECT * FROM MConversation WHERE convId = :convId")
    MConversation getConversation(String convId);
}
