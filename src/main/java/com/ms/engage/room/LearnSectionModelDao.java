/*
 * Declares Room operations on the LearnSectionModel table: a batch insert that replaces rows with
 * an equal primary key, a delete of every row, and a full read.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.model.LearnSectionModel;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface LearnSectionModelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<LearnSectionModel> sections);

    @Query("DELETE FROM LearnSectionModel")
    void deleteAll();

    @Query("SELECT * FROM LearnSectionModel")
    List<LearnSectionModel> getAll();
}
