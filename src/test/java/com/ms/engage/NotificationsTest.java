package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class NotificationsTest {

    /** The header's bell opens the notifications, which show Bob's comment and his like on Alice's post, and count both unread. */
    @Test
    public void theBellShowsBobsCommentAndLikeOnAlicesPost() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            likeAsBob(server, "Engineering sync moves to Thursday.");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            View bell = landing.findViewById(R.id.whats_new_chat_action);
            assertEquals("the header shows no bell", View.VISIBLE, bell.getVisibility());
            bell.performClick();
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(ChooseHashTagsActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(ActivitiesFragment.TAG, open.getStringExtra("class"));
            ChooseHashTagsActivity notifications = Robolectric.buildActivity(ChooseHashTagsActivity.class, open).setup().get();
            View shown = null;
            for (int i = 0; i < 200 && shown == null; i++) {
                TestApp.idle(50);
                shown = TestApp.findText(notifications.getWindow().getDecorView(), "Bob Baker commented on your post");
            }
            assertNotNull("the notifications do not show Bob's comment", shown);
            assertNotNull("the notifications do not show Bob's like",
                    TestApp.findText(notifications.getWindow().getDecorView(), "Bob Baker liked your post"));
            assertEquals("the bell's count", 2, Cache.allUnreadNotifyCount);
        }
    }

    /** Bob, on his own phone, likes the post with this text. */
    private static void likeAsBob(StubServer server, String text) throws Exception {
        String login = "{\"ms_request\":{\"user\":{\"username\":\"bob\",\"password\":\""
                + Base64.getEncoder().encodeToString("bob-pass".getBytes(StandardCharsets.UTF_8)) + "\"}}}";
        HttpURLConnection http = call(server, "POST", "login.json", null, login);
        String cookie = http.getHeaderField("Set-Cookie").split(";")[0];
        JSONArray feeds = answer(call(server, "GET", "feeds.json", cookie, null)).getJSONArray("feeds");
        for (int i = 0; i < feeds.length(); i++) {
            if (feeds.getJSONObject(i).getString("body").equals(text))
                answer(call(server, "POST", "feeds/" + feeds.getJSONObject(i).getString("id") + "/like.json", cookie, "{}"));
        }
    }

    private static HttpURLConnection call(StubServer server, String method, String path, String cookie, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://demo.example.test:" + server.port() + "/api/" + path).openConnection();
        http.setRequestMethod(method);
        if (cookie != null)
            http.setRequestProperty("Cookie", cookie);
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return http;
    }

    private static JSONObject answer(HttpURLConnection http) throws Exception {
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ms_response");
        }
    }
}
