/*
 * Signs alice in, checks that sign-in lands on the feed list, and then looks for both seeded posts
 * and the team post's latest comment in one list view.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // room for both seeded posts: a row is as tall as its layout
public class FeedListTest {

    /** The feed list that signing in lands on loads the server's posts, and a post's last comment. */
    @Test
    public void theFeedListShowsTheServersPostsAndTheirComments() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Intent landing = TestApp.nextScreen();
            assertEquals(BaseFeedListActivity.class.getName(), landing.getComponent().getClassName());
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, landing).setup().get();
            // The comment's text is passed to TestApp.feedList and the same view is then searched
            // for both posts, so all three must be laid out at once, which needs the tall screen
            // set above.
            View list = TestApp.feedList(feeds, "Thursday works for me.");
            assertNotNull("the newest post is not in the list", TestApp.findText(list, "Welcome to the demo domain, everyone!"));
            assertNotNull("the team post is not in the list", TestApp.findText(list, "Engineering sync moves to Thursday."));
            assertNotNull("the team post's comment is not shown", TestApp.findText(list, "Thursday works for me."));
        }
    }
}
