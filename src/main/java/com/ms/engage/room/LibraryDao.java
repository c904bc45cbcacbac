/*
 * Declares Room operations on the LibraryModel table: a batch insert that replaces rows with an
 * equal id, a delete of every row, and a full read.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.model.LibraryModel;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface LibraryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<LibraryModel> libraries);

    @Query("DELETE FROM LibraryModel")
    void deleteAll();

    @Query("SELECT * FROM LibraryModel")
    List<LibraryModel> getAll();
}
