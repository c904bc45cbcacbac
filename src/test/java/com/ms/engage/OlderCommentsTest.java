/*
 * One Robolectric case checks that a post's comments arrive in pages. Bob adds 21 comments through
 * the StubServer's API. Alice then opens the post in FeedDetailsView, sees the newest comments,
 * and taps the previous-comments row to load the older page. The h3000dp qualifier gives a tall
 * screen.
 */
package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class OlderCommentsTest {

    /** A post with more comments than a page shows the newest 20; the row after them loads the older ones (page 2). */
    @Test
    public void olderCommentsLoadFromTheirRow() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // The post is found by its body in bob's feed list; id stays null if no post matches.
            JSONArray all = TestApp.asUser(server, "bob", "bob-pass", "GET", "feeds.json", null).getJSONArray("feeds");
            String id = null;
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("body").equals("Engineering sync moves to Thursday."))
                    id = all.getJSONObject(i).getString("id");
            // 21 new comments plus at least one that was already there make 22 or more, more than
            // one page of 20, so the older comment "Thursday works for me." falls on page 2.
            for (int i = 1; i <= 21; i++)
                TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds/" + id + "/comment.json", "{\"ms_request\":{\"comment\":{\"body\":\"Comment #" + i + ".\"}}}");

            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            FeedDetailsView details = CommentActionsTest.open(feeds).get();
            View screen = details.getWindow().getDecorView();
            // Loading the post must bring in the 19th comment, which is not among the comments the
            // feed list already holds.
            assertNotNull("the newest page is not shown", TestApp.waitForText(screen, "Comment #19.")); // not among the two the feed list holds
            RecyclerView list = details.findViewById(R.id.comments_recycler_id);
            // The previous-comments row sits after the comments, and a RecyclerView binds only
            // rows near what is in view, so the list is scrolled to its end first.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            View older = TestApp.waitForText(screen, details.getString(R.string.str_prev_comments));
            assertNotNull("no row loads the older comments", older);
            assertNull("an older comment shows before it is asked for", TestApp.findText(screen, "Thursday works for me."));
            // Climbs from the label to the list's direct child, the whole row, which takes the
            // click.
            while (older.getParent() != list)
                older = (View) older.getParent();
            older.performClick();
            // Page 2 is the last page, so the row goes away and waitForNoText gives null.
            assertNull("the row stays after the last page", TestApp.waitForNoText(screen, details.getString(R.string.str_prev_comments)));
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            assertNotNull("the older comments are not shown", TestApp.waitForText(screen, "Thursday works for me."));
        }
    }
}
