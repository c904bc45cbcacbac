package com.ms.engage.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ms.engage.Cache.Feed;

import java.util.List;

/** The first feeds of the post, greeting, hashtag, recognition and question lists, keyed by feedId. */
@Dao
public interface FeedDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Feed feed);

    @Query("DELETE FROM Feed")
    void deleteAll();

    @Query("SELECT * FROM Feed")
    List<Feed> getAll();
}
