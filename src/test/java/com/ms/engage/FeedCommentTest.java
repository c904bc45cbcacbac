/*
 * Drives one signed-in session through the post details screen against a stub server: bob's
 * requests seed a post with file 22 and a second post that is deleted at once, then alice opens
 * posts from the feed list. Robolectric builds each details screen from the intent the feed list
 * started, so the feed list stays the launching activity throughout. A sent comment is checked
 * twice: in the screen's own feed model, and by asking the server with the app's session cookie.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.Comment;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // room for both seeded posts
public class FeedCommentTest {

    /**
     * A post tapped in the feed list opens with its comments and their authors; a comment sent there
     * reaches the server; a post's file shows in its details; a post deleted on the server, opened from its link, tells so and closes.
     */
    @Test
    public void aTappedPostShowsItsCommentsAndTakesANewOne() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"The welcome file for new starters.\",\"attachments\":[\"22\"]}}}");
            // The second post's id is kept only to build a link to it after bob deletes it, so
            // that link points at a post the server no longer has.
            String gone = TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Posted by mistake.\"}}}")
                    .getJSONObject("feed").getString("id");
            TestApp.asUser(server, "bob", "bob-pass", "DELETE", "feeds/" + gone + ".json", null);
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.openPost(feeds, "Engineering sync moves to Thursday.");
            // Tapping a post starts the details screen for a result; Robolectric records the
            // intent instead of launching it, so the test reads it here and builds the screen
            // itself.
            IntentForResult started = shadowOf(feeds).getNextStartedActivityForResult();
            assertEquals(FeedDetailsView.class.getName(), started.intent.getComponent().getClassName());
            FeedDetailsView details = Robolectric.buildActivity(FeedDetailsView.class, started.intent).setup().get();
            View screen = details.getWindow().getDecorView();
            // Polls in 50 ms steps up to 600 times, about 30 seconds at most, until bob's seeded
            // comment has loaded, so the asserts below read a settled screen.
            for (int i = 0; i < 600 && TestApp.findText(screen, "Thursday works for me.") == null; i++)
                TestApp.idle(50);
            assertNotNull("the post is not shown", TestApp.findText(screen, "Engineering sync moves to Thursday."));
            assertNotNull("bob's comment is not shown", TestApp.findText(screen, "Thursday works for me."));
            assertNotNull("bob's comment shows no author", TestApp.findText(screen, "Bob Baker"));

            String text = "See you on Thursday.";
            ((EditText) details.findViewById(R.id.compose_message_edit_text)).setText(text);
            details.findViewById(R.id.send_btn_lyt).performClick();
            // Finds the sent comment in the screen's feed model by its text; if several match, the
            // last one is kept.
            Comment mine = null;
            for (Comment comment : details.feed.comments)
                if (text.equals(comment.message))
                    mine = comment;
            assertNotNull("the comment is not added", mine);
            // An id starting with "-" is treated as not yet given by the server; the loop waits
            // for it to change, and the assert then needs a plain positive number, so 0 or a
            // leading zero fails.
            for (int i = 0; i < 600 && mine.id.startsWith("-"); i++)
                TestApp.idle(50);
            assertTrue("the comment has no server id: " + mine.id, mine.id.matches("[1-9][0-9]*"));
            // A short extra wait lets the list redraw with the acknowledged comment before its
            // text is looked up.
            TestApp.idle(300);
            assertNotNull("the comment is not shown", TestApp.findText(screen, text));

            // Sends the app's own cookie, so the server answers for alice's session; the reply
            // must hold both the comment's new id and its text.
            URLConnection get = new URL("https://demo.example.test:" + server.port() + "/api/feeds/" + details.feed.id + "/comments.json").openConnection();
            get.setRequestProperty("Cookie", Utility.getCookie());
            try (InputStream in = get.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue("the server does not have the comment: " + answer, answer.contains("\"id\":\"" + mine.id + "\"") && answer.contains(text));
            }

            TestApp.openPost(feeds, "The welcome file for new starters.");
            // This details screen is also started for a result, so its intent comes from the same
            // queue as before.
            FeedDetailsView withFile = Robolectric.buildActivity(FeedDetailsView.class, shadowOf(feeds).getNextStartedActivityForResult().intent).setup().get();
            assertNotNull("the post's file is not shown", TestApp.waitForText(withFile, "welcome.txt"));

            // The link's last part is the deleted post's id, Base64-encoded from its UTF-8 bytes;
            // unlike a tap in the list, opening a link starts the screen without asking for a
            // result.
            TestApp.openLink(feeds, "/mlink/feed/" + Base64.getEncoder().encodeToString(gone.getBytes(StandardCharsets.UTF_8)));
            FeedDetailsView deleted = Robolectric.buildActivity(FeedDetailsView.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            // The toast is read only after the screen starts finishing, so it must be the latest
            // one shown.
            TestApp.await(deleted::isFinishing);
            assertTrue("the deleted post's screen stays open", deleted.isFinishing());
            assertEquals("the screen does not tell the post is gone", "No such post", ShadowToast.getTextOfLatestToast());
        }
    }
}
