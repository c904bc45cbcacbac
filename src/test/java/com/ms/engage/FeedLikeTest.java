/*
 * Likes and then unlikes one seeded post from its row in the feed list, checking the row and the
 * server after each tap. feedOnServer reads the server with the app's own session cookie, so
 * like_count and liked describe the post as alice sees it.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // room for both seeded posts
public class FeedLikeTest {

    /** Like on bob's post in the feed list: the row counts it, the server keeps it; Like again takes it back. */
    @Test
    public void likingAPostInTheFeedListReachesTheServerAndCanBeUndone() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            String post = "Welcome to the demo domain, everyone!";
            RecyclerView list = TestApp.feedList(feeds, post);
            assertNotNull("bob's post is not in the list", TestApp.findText(list, post));
            // A hidden reaction area marks a post with no likes, so the later GONE check means the
            // second tap took the count back to none.
            assertEquals("no likes yet", View.GONE, row(list, post).findViewById(R.id.feed_reaction_layout).getVisibility());

            // Each step fetches the row again through row(), since the RecyclerView may rebind or
            // replace the row's views after the list changes.
            row(list, post).findViewById(R.id.like_layout).performClick();
            // One second of idle time lets the like request reach the server and the row redraw.
            TestApp.idle(1000);
            TextView count = row(list, post).findViewById(R.id.reaction_count_total);
            assertTrue("the row shows no likes", count.isShown());
            assertEquals("1", count.getText().toString());
            JSONObject onServer = feedOnServer(server, post);
            // Count and flag are joined into one string so one assert checks both: "1 Y" after the
            // like, "0 N" after the second tap.
            assertEquals("the server has not alice's like", "1 Y", onServer.getString("like_count") + " " + onServer.getString("liked"));

            row(list, post).findViewById(R.id.like_layout).performClick();
            TestApp.idle(1000);
            assertEquals("the like is still shown", View.GONE, row(list, post).findViewById(R.id.feed_reaction_layout).getVisibility());
            onServer = feedOnServer(server, post);
            assertEquals("the server still has alice's like", "0 N", onServer.getString("like_count") + " " + onServer.getString("liked"));
        }
    }

    /** The server's answer to a feeds request of the signed-in user (the app's session cookie). */
    private static JSONObject feedOnServer(StubServer server, String text) throws Exception {
        // Fetches the whole feeds list rather than one post, and hands the feeds array and the
        // post's text to TestApp.withBody, whose result is returned unchanged.
        HttpURLConnection http = (HttpURLConnection) new URL("https://demo.example.test:" + server.port() + "/api/feeds.json").openConnection();
        http.setRequestProperty("Cookie", Utility.getCookie());
        try (InputStream in = http.getInputStream()) {
            JSONArray list = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ms_response").getJSONArray("feeds");
            return TestApp.withBody(list, text);
        }
    }
}
