/*
 * Drives the post reader end to end against the stub server. One test opens a post from the post
 * list, checks that its page loads with the session cookie, then likes, pins, comments and
 * acknowledges it, and reads the stored counts back from the server. One test follows post,
 * podcast and site-page links and a push notification to the screens or service they start. One
 * test counts the server's requests for a post while the reader stays open. Stored state is read
 * through the post helper as a separate account, so the checks do not rely on the reader's own
 * views.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.widget.LinkifyWithMangoApps;

import org.json.JSONObject;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class ReadPostTest {

    /**
     * Returns the post object of the server's answer, fetched as bob, for checking counts after
     * the reader has acted.
     */
    private static JSONObject post(StubServer server, String id) throws Exception {
        return TestApp.asUser(server, "bob", "bob-pass", "GET", "posts/" + id + ".json", null).getJSONObject("post");
    }

    /** A post opened from the list shows its title and page; a like, a comment and the acknowledgement are kept. */
    @Test
    public void aPostFromTheListIsReadLikedCommentedAndAcknowledged() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            PostListView posts = PostListTest.openPosts(server);
            View row = PostListTest.waitInTab(posts, "New office opens in May");
            assertNotNull(row);
            // Climbs from the title text to the item view whose parent is the RecyclerView, since
            // that item is what opens the reader when clicked.
            while (!(row.getParent() instanceof RecyclerView))
                row = (View) row.getParent();
            row.performClick();
            Intent open = shadowOf(posts).getNextStartedActivity();
            assertEquals(NewReaderPostDetailActivity.class.getName(), open.getComponent().getClassName());
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, open).setup().get();
            assertNotNull("the reader does not show the title", TestApp.waitForText(reader, "New office opens in May"));

            // the body: the post's page, loaded with the session cookie
            String page = "https://demo.example.test:" + server.port() + "/mobile/posts/22002";
            assertEquals(page, shadowOf((WebView) reader.findViewById(R.id.postWebView)).getLastLoadedUrl());
            // The cookie the app stored for the page is replayed in a direct request. The page's
            // body text must come back, which shows that the cookie alone lets the server serve
            // the page.
            String cookie = CookieManager.getInstance().getCookie(page);
            assertNotNull("the page has no session cookie", cookie);
            assertTrue(TestApp.text(TestApp.request(server, "GET", "mobile/posts/22002", cookie, null)).contains("Desks are assigned by team."));

            // a like, and a comment written in the composer, once the post is loaded
            for (int i = 0; i < 300 && !reader.findViewById(R.id.like_btn).isShown(); i++)
                TestApp.idle(50);
            assertTrue("the reader offers no like", reader.findViewById(R.id.like_btn).isShown());
            // Waits, by reflection, for the reader's private post field to be set, so the like and
            // pin clicks below act on a loaded post.
            TestApp.await(() -> ReflectionHelpers.getField(reader, "post") != null); // the post's answer, which the like and the pin change
            // on this 16.0 server the acknowledgement is the form under the page; a post out of review offers no review
            for (int action : new int[]{R.string.str_ack_this, R.string.str_review_complete, R.string.str_request_changes})
                assertNull(reader.getString(action) + " shows", TestApp.findText(reader.getWindow().getDecorView(), reader.getString(action)));
            reader.findViewById(R.id.like_btn).performClick();
            reader.findViewById(R.id.pinItIcon).performClick(); // pinned from the reader
            ((EditText) reader.findViewById(R.id.message_edit_text)).setText("Can I pick my desk?");
            reader.findViewById(R.id.comment_btn).performClick();
            IntentForResult write = shadowOf(reader).getNextStartedActivityForResult();
            assertEquals(ShareScreen.class.getName(), write.intent.getComponent().getClassName());
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, write.intent).setup().get();
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            TestApp.idle(1000);

            // the acknowledgement: tick, submit; the reader opens again
            ((CheckBox) reader.findViewById(R.id.ackMsg)).setChecked(true);
            reader.findViewById(R.id.ackSubmit).performClick();
            Intent again = null;
            // Drains started screens until one targets the reader again or none are left. Screens
            // started for any other class are skipped, and again stays null if the reader never
            // reappears.
            for (Intent next; again == null && (next = TestApp.nextScreen()) != null; )
                again = NewReaderPostDetailActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            assertNotNull("the acknowledged post is not opened again", again);

            JSONObject kept = post(server, "22002");
            // The server stores the counts as strings, so "1" is compared, not the number 1.
            assertEquals("1", kept.getString("like_count"));
            assertEquals("1", kept.getString("comment_count"));
            assertEquals("1", kept.getString("ack_count"));
            // Pinning is read back with the account that pinned in the reader, not with the
            // account the post helper uses.
            assertEquals("the reader's pin is not kept", "true",
                    TestApp.asUser(server, "alice", "alice-pass", "GET", "posts/22002.json", null).getJSONObject("post").getString("is_pinned"));
        }
    }

    /** A /mlink/post/ link opens its post in the reader. */
    @Test
    public void aPostLinkOpensThePost() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            PostListView posts = PostListTest.openPosts(server);
            String link = "https://demo.example.test:" + server.port() + "/mlink/post/MjIwMDE="; // 22001
            // The link handler gets a VIEW intent for the link and starts the matching screen from
            // the post list.
            new LinkifyWithMangoApps(posts, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).handleLinkifyText();
            Intent open = shadowOf(posts).getNextStartedActivity();
            assertEquals(NewReaderPostDetailActivity.class.getName(), open.getComponent().getClassName());
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, open).setup().get();
            TextView title = TestApp.waitForText(reader, "Quarterly results are in");
            assertNotNull("the linked post does not show", title);

            // the post's podcast link: its voice data plays in the audio service
            new LinkifyWithMangoApps(reader, new Intent(Intent.ACTION_VIEW, Uri.parse(link + "?type=podcast"))).handleLinkifyText();
            Intent audio = null;
            // getNextStartedService removes each intent it returns, so intents for other services
            // are dropped while polling. The loop runs up to 300 passes of 50 ms.
            for (int i = 0; i < 300 && audio == null; i++) {
                TestApp.idle(50);
                audio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (audio != null && !AudioExoService.class.getName().equals(audio.getComponent().getClassName()))
                    audio = null;
            }
            assertNotNull("the podcast does not play", audio);
            // The service is handed the post's voice file on the same server and port, in its url
            // extra.
            assertEquals("https://demo.example.test:" + server.port() + "/posts/22001/voice.wav", audio.getStringExtra("url"));

            // a site page's link: the page with the session cookie
            String site = "https://demo.example.test:" + server.port() + "/mlink/site_page/MjIyMDE="; // 22201
            new LinkifyWithMangoApps(posts, new Intent(Intent.ACTION_VIEW, Uri.parse(site))).handleLinkifyText();
            // A site-page link starts PageDetailActivity, whose web view loads the mobile page.
            // The page is then fetched with the stored cookie, as for the post.
            Intent page = shadowOf(posts).getNextStartedActivity();
            assertEquals(PageDetailActivity.class.getName(), page.getComponent().getClassName());
            PageDetailActivity pages = Robolectric.buildActivity(PageDetailActivity.class, page).setup().get();
            String url = shadowOf((WebView) pages.findViewById(R.id.pageWebView)).getLastLoadedUrl();
            assertEquals("https://demo.example.test:" + server.port() + "/mobile/pages/22201", url);
            String cookie = CookieManager.getInstance().getCookie(url);
            assertNotNull("the page has no session cookie", cookie);
            assertTrue(TestApp.text(TestApp.request(server, "GET", "mobile/pages/22201", cookie, null)).contains("Health cover starts on day one."));

            // a notification about a post (the push service stopped in the background): its tap opens the post through the landing screen
            PushService.getPushService().onDestroy();
            // These are the data fields of the push message. object_id is the post that the tap
            // must open.
            Map<String, String> data = new HashMap<>();
            data.put("object_id", "22002");
            data.put("object_type", "P");
            data.put("UI", "2");
            data.put("payload", "Bob Baker posted: New office opens in May");
            // The messaging service is built through Robolectric and handed the message directly,
            // with no real push delivery involved.
            Robolectric.buildService(MAFirebaseService.class).create().get().onMessageReceived(new RemoteMessage.Builder("engage@fcm.googleapis.com").setData(data).build());
            Notification shown = null;
            // Keeps the last notification whose text holds the post title. String.valueOf turns a
            // missing text into "null" instead of throwing.
            for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications())
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("New office opens in May"))
                    shown = n;
            assertNotNull("the post's notification is not shown", shown);
            // The tap's PendingIntent must target the landing screen; building that screen with
            // the saved intent must start the reader next, with the post id in its id extra.
            Intent landing = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(BaseFeedListActivity.class.getName(), landing.getComponent().getClassName());
            Robolectric.buildActivity(BaseFeedListActivity.class, landing).setup();
            Intent fromNotification = TestApp.nextScreen();
            assertEquals(NewReaderPostDetailActivity.class.getName(), fromNotification.getComponent().getClassName());
            assertEquals("22002", fromNotification.getStringExtra("id"));
        }
    }

    /** A post that has loaded is not asked for again and again: the server gets its request once. */
    @Test
    public void aLoadedPostIsNotRequestedOverAndOver() throws Exception {
        // Counts answers for the post as the JDK HTTP server logs them. The logger's level is
        // saved first, so it can be put back after the test.
        AtomicInteger asked = new AtomicInteger();
        Logger log = Logger.getLogger("com.sun.net.httpserver"); // the server's own log: a line for each answer it sends
        Handler count = new Handler() {
            // String.valueOf keeps a record with no message from throwing; only messages that
            // start with the post's request line are counted.
            @Override public void publish(LogRecord r) { if (String.valueOf(r.getMessage()).startsWith("GET /api/posts/22002.json")) asked.incrementAndGet(); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Level level = log.getLevel();
        // FINE lets records at that level through this logger to the counting handler.
        log.setLevel(Level.FINE);
        log.addHandler(count);
        try (StubServer server = StubServer.start(0)) {
            PostListView posts = PostListTest.openPosts(server);
            TestApp.row(PostListTest.waitInTab(posts, "New office opens in May")).performClick();
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
            assertNotNull("the reader does not show the title", TestApp.waitForText(reader, "New office opens in May"));
            // Each pass advances the main looper by 30 ms and also sleeps 30 ms of real time, so
            // work on other threads gets time as well. 100 passes make 3 s.
            for (int i = 0; i < 100; i++, Thread.sleep(30)) // 3 s of the app's clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            // Exactly one request: none would mean the reader never loaded the post, and more
            // would mean it keeps asking.
            assertEquals("the post is requested again and again", 1, asked.get());
        } finally {
            // Runs even when an assertion fails, so the handler and the raised level do not leak
            // into later tests.
            log.removeHandler(count);
            log.setLevel(level);
        }
    }
}
