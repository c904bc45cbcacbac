package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.ms.engage.room.entites.RecentModel;

import java.util.ArrayList;
import java.util.List;

/** The recently used people, teams, media and search words, as JSON rows of one type each. */
@Dao
public interface RecentModelDao {
    @Insert
    void insertAll(ArrayList<RecentModel> recentModels);

    @Delete
    void delete(RecentModel recentModel);

    @Query("DELETE FROM RecentModel WHERE type LIKE :type")
    void deleteByType(String type);

    @Query("DELETE FROM RecentModel")
    void deleteAll();

    @Query("SELECT * FROM RecentModel WHERE type LIKE :type")
    List<RecentModel> getAll(String type);
}
