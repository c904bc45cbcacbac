package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.Cache.Post;

import java.util.ArrayList;
import java.util.List;

/** Drafts, scheduled posts and wiki posts, keyed by postID; postDBType lists the lists a row is in. */
@Dao
public interface PostDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Post post);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<Post> posts);

    @Delete
    void delete(Post post);

    @Query("DELETE FROM Post")
    void deleteAll();

    @Query("SELECT * FROM Post")
    List<Post> getAll();
}
