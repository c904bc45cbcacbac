/*
 * Room DAO for NoteModel rows: a replacing insert that returns the row id, a delete of the whole
 * table, and a read of every stored note.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.model.NoteModel;

import java.util.List;

@Dao
public interface NoteModelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(NoteModel note);

    @Query("DELETE FROM NoteModel")
    void deleteAll();

    @Query("SELECT * FROM NoteModel")
    List<NoteModel> getAll();
}
