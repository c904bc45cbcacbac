/*
 * Room interface for the stored course categories: insert replaces any row with the same key,
 * deleteAll clears every list, and getAll returns only the rows whose type equals the argument.
 */
package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.model.CourseCategoryModel;

import java.util.List;

/** Course categories by the list (type) they are shown in. */
@Dao
public interface CourseCategoryModelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CourseCategoryModel category);

    @Query("DELETE FROM CourseCategoryModel")
    void deleteAll();

    @Query("SELECT * FROM CourseCategoryModel WHERE type = :type")
    List<CourseCategoryModel> getAll(String type);
}
