/*
 * Room access to the stored trackers: insertAll adds rows, deleteAll empties the table, and getAll
 * returns every row.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.ms.engage.model.TrackerModel;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface TrackerModelDao {
    @Insert
    void insertAll(ArrayList<TrackerModel> trackers);

    @Query("DELETE FROM TrackerModel")
    void deleteAll();

    @Query("SELECT * FROM TrackerModel")
    List<TrackerModel> getAll();
}
