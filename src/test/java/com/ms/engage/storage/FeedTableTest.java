/*
 * Round-trips a feed through the SQLite tables that DBManager opens. A primary feed with one
 * comment and a dummy marker row are written, and the primary feeds are loaded into FeedsCache.
 * Then both tables are cleared, and the test checks that the comment and the marker are gone with
 * them.
 */
package com.ms.engage.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTableTest {

    @Test
    public void storedFeedComesBackWithItsCommentsAndTheSessionMark() {
        try (SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
            Feed feed = new Feed();
            feed.id = "f1";
            feed.category = "U";
            feed.feedMessage = "hi all";
            Comment comment = new Comment("k1", "welcome", "u2", "web", "2000", "Bo", "Bo: welcome");
            comment.createdAt = "1000";
            feed.comments.add(comment);
            PrimaryFeedTable.addRecord(db, feed);
            // Writes the marker row that isDummyRecordAvailable(db, "dummy") looks for below.
            FeedTable.addDumyRecord(db);

            // FeedsCache is initialised before loading, because the size check of one expects the
            // list to hold only the feed stored here.
            FeedsCache.getInstance().init();
            PrimaryFeedTable.loadToCache(db);
            assertEquals(1, FeedsCache.primaryFeedsList.size());
            Feed restored = FeedsCache.primaryFeedsList.get(0);
            assertEquals("hi all", restored.feedMessage);
            assertEquals("welcome", restored.comments.get(0).message);
            assertTrue(FeedTable.isDummyRecordAvailable(db, "dummy"));

            // Deleting the primary feeds also removes their comments, as the empty loadComments
            // result for f1 shows.
            PrimaryFeedTable.deleteFeeds(db, true);
            FeedTable.deleteFeeds(db, true);
            assertTrue(CommentTable.loadComments(db, "f1").isEmpty());
            assertFalse(FeedTable.isDummyRecordAvailable(db, "dummy"));
        }
    }
}
