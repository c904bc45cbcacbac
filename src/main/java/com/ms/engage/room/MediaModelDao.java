/*
 * Room DAO for media gallery items: a batch insert that replaces rows with matching keys, a delete
 * of the whole table, and a read of every row, carried out by MediaModelDao_Impl.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.model.MediaGalleryItem;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface MediaModelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<MediaGalleryItem> items);

    @Query("DELETE FROM MediaGalleryItem")
    void deleteAll();

    @Query("SELECT * FROM MediaGalleryItem")
    List<MediaGalleryItem> getAll();
}
