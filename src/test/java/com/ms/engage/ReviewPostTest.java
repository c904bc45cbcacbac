/*
 * Runs the post-review flow end to end against a stub server. The author creates a draft and sends
 * a direct message carrying its review link. The reviewer then signs in and follows that link from
 * the inbox into the reader's review mode. The reviewer approves through the composer, and the
 * test checks the server's review history. The author's side goes straight to the server through
 * TestApp.asUser. The reviewer's side goes through real activities, each built from the intent the
 * previous screen started.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.ShareScreen;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class ReviewPostTest {

    /** Bob's draft, sent to alice for review, opens from the message's link in the reader's review mode; her approval is kept in the post's review history. */
    @Test
    public void aPostSentForReviewIsApprovedAndItsHistoryShows() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            String id = TestApp.asUser(server, "bob", "bob-pass", "POST", "posts.json",
                    "{\"ms_request\":{\"post\":{\"title\":\"Parking rules\",\"description\":\"<p>Visitors park on level 2.</p>\",\"status\":\"Draft\"}}}").getJSONObject("post").getString("id");
            // The link path carries the post id Base64-encoded without padding; for example, an id
            // "7" becomes "Nw".
            String link = "https://demo.example.test:" + server.port() + "/mlink/rp/" + Base64.getEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8));
            // The message body as the server stored it, kept so the link can be cut out of it
            // later.
            String message = TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds/direct_messages.json",
                    "{\"ms_request\":{\"feed\":{\"body\":\"Please review " + link + " thanks\",\"users\":[\"1\"]}}}").getJSONObject("feed").getString("body");

            // alice reads bob's request in her inbox and taps its link
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            DirectMessagesListView messages = TestApp.openDirectMessages();
            assertNotNull("the request is not in alice's inbox", TestApp.waitForText(messages, "Please review"));
            // Takes the body from /mlink/rp/ up to the next space, so the relative link path is
            // opened without the word that follows it.
            TestApp.openLink(messages, message.substring(message.indexOf("/mlink/rp/")).split(" ")[0]);
            Intent open = shadowOf(messages).getNextStartedActivity();
            assertEquals(NewReaderPostDetailActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(open.getBooleanExtra("isForReview", false));
            // The started intent is only recorded, so the reader activity is built from it here.
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, open).setup().get();
            assertNotNull("the post in review does not show", TestApp.waitForText(reader, "Parking rules"));
            // Polls up to 300 times, 50 ms apart (about 15 s), for the review-complete control to
            // be shown before it is clicked.
            for (int i = 0; i < 300 && !reader.findViewById(R.id.review_complete).isShown(); i++)
                TestApp.idle(50);

            // approved: "Looks good" as her answer to the request
            reader.findViewById(R.id.review_complete).performClick();
            // The approval starts the composer for a result, so that is the next activity started
            // for result.
            IntentForResult answer = shadowOf(reader).getNextStartedActivityForResult();
            assertEquals(ShareScreen.class.getName(), answer.intent.getComponent().getClassName());
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, answer.intent).setup().get();
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // Gives the send a second to reach the stub server before the history is read.
            TestApp.idle(1000);
            JSONArray history = TestApp.asUser(server, "bob", "bob-pass", "GET", "posts/" + id + "/review_history.json", null).getJSONArray("history");
            // Two entries are expected, with the approval second (index 1); its text joins the
            // reviewer's full name and the app's looks-good string.
            assertEquals(2, history.length());
            assertEquals("Alice Archer: " + reader.getString(R.string.str_looks_good), history.getJSONObject(1).getString("text"));
        }
    }
}
