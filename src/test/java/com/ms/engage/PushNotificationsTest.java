/*
 * Feeds push payloads straight into the messaging service's onMessageReceived and follows each
 * notification that results. push builds the payload map from alternating keys and values, using a
 * new service instance for each message. tap looks up a notification by id in the shadow
 * NotificationManager and checks that its content intent targets the landing feed list. It then
 * builds that activity and returns the screen it starts next. The test waits for the welcome post
 * in the shared feed cache so its id can key the post push, then covers a post, a chat and a note
 * push.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Pushes as the app's messaging service receives them post notifications; a tap opens the post, the chat or the note through the landing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PushNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The manager comes from the test application, so shadowOf(manager) sees every notification
     * the service posts.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** A push with these keys and values (as the push service sends them), received. */
    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // The condition i + 1 < length drops a trailing key that has no value; for example, three
        // arguments put one pair.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        // Each push builds and creates a new service instance before the message is handed to it.
        MAFirebaseService messaging = Robolectric.buildService(MAFirebaseService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage.Builder("engage@fcm.googleapis.com").setData(data).build());
    }

    /** Taps the notification: its screen opens, and the screen it opens in turn. */
    private Intent tap(int id) throws InterruptedException {
        Notification shown = shadowOf(manager).getNotification(id);
        assertNotNull("no notification " + id, shown);
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent landing = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BaseFeedListActivity.class.getName(), landing.getComponent().getClassName());
        // Building the landing activity with the tapped intent makes it start the target screen,
        // which nextScreen returns.
        Robolectric.buildActivity(BaseFeedListActivity.class, landing).setup();
        return TestApp.nextScreen();
    }

    @Test
    public void notificationsOpenTheirPostChatAndNote() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            Feed welcome = null;
            // Up to 600 polls of 50 each are allowed until a cached post's message starts with the
            // welcome text.
            for (int i = 0; i < 600 && welcome == null; i++) {
                TestApp.idle(50);
                for (Feed feed : FeedsCache.primaryFeedsList)
                    if (feed.feedMessage.startsWith("Welcome to the demo domain"))
                        welcome = feed;
            }
            // in the background: the system stops the push service
            PushService.getPushService().onDestroy();

            push("HI", welcome.id, "UI", "2", "payload", "Bob Baker posted: Welcome to the demo domain, everyone!");
            // The post notification's id is the post id parsed as an int, so tap can find it by
            // that number.
            Intent post = tap(Integer.parseInt(welcome.id));
            assertEquals(FeedDetailsView.class.getName(), post.getComponent().getClassName());
            assertEquals(welcome.id, post.getStringExtra("feedId"));
            FeedDetailsView details = Robolectric.buildActivity(FeedDetailsView.class, post).setup().get();
            for (int i = 0; i < 300 && TestApp.findText(details.getWindow().getDecorView(), "Welcome to the demo domain") == null; i++)
                TestApp.idle(50);
            assertNotNull("the post is not shown", TestApp.findText(details.getWindow().getDecorView(), "Welcome to the demo domain"));

            push("CI", "2301", "MI", String.valueOf(System.currentTimeMillis()), "UI", "3", "TP", "C", "payload", "Lunch at noon?");
            // The chat notification is looked up by the CI value, 2301, and the screen must
            // receive that conversation id and the UI value as the colleague id.
            Intent chat = tap(2301);
            assertEquals(MAComposeScreen.class.getName(), chat.getComponent().getClassName());
            assertEquals("2301", chat.getStringExtra("conv_id"));
            assertEquals("3", chat.getStringExtra("colleague_felix_id"));

            push("NI", "2399", "UI", "2", "payload", "Bob Baker shared a note with you");
            // The note notification is found by its text instead of an id; if several match, the
            // last one wins.
            Notification note = null;
            for (Notification shown : shadowOf(manager).getAllNotifications())
                if (shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("shared a note"))
                    note = shown;
            // This repeats tap's steps without the id lookup or the landing class check.
            Intent landing = shadowOf(note.contentIntent).getSavedIntent();
            Robolectric.buildActivity(BaseFeedListActivity.class, landing).setup();
            Intent opened = TestApp.nextScreen();
            assertEquals(NotesDetailsViewKt.class.getName(), opened.getComponent().getClassName());
            assertEquals("2399", opened.getStringExtra("noteId"));
        }
    }
}
