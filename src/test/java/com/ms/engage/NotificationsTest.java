/*
 * Checks the header bell end to end. Another user likes the signed-in user's post through direct
 * server calls. The bell on the landing feed must then open ChooseHashTagsActivity on the
 * activities fragment, whose list shows that user's comment and like and whose unread count is
 * two. The test adds only the like, so the comment has to be on the server already.
 */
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class NotificationsTest {

    /** The header's bell opens the notifications, which show Bob's comment and his like on Alice's post, and count both unread. */
    @Test
    public void theBellShowsBobsCommentAndLikeOnAlicesPost() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // Bob, on his own phone, likes Alice's post
            JSONArray posts = TestApp.asUser(server, "bob", "bob-pass", "GET", "feeds.json", null).getJSONArray("feeds");
            for (int i = 0; i < posts.length(); i++) {
                // Matches the post by its exact body; every match is liked, and if nothing matches
                // no like is added and the assertions below fail.
                if (posts.getJSONObject(i).getString("body").equals("Engineering sync moves to Thursday."))
                    TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds/" + posts.getJSONObject(i).getString("id") + "/like.json", "{}");
            }
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            View bell = landing.findViewById(R.id.whats_new_chat_action);
            assertEquals("the header shows no bell", View.VISIBLE, bell.getVisibility());
            bell.performClick();
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(ChooseHashTagsActivity.class.getName(), open.getComponent().getClassName());
            // The activity chooses its screen from the "class" extra, which here must name the
            // activities fragment.
            assertEquals(ActivitiesFragment.TAG, open.getStringExtra("class"));
            ChooseHashTagsActivity notifications = Robolectric.buildActivity(ChooseHashTagsActivity.class, open).setup().get();
            View shown = null;
            // Polls up to 600 × 50 ms = 30 s for the list to load from the server.
            for (int i = 0; i < 600 && shown == null; i++) {
                TestApp.idle(50);
                shown = TestApp.findText(notifications.getWindow().getDecorView(), "Bob Baker commented on your post");
            }
            assertNotNull("the notifications do not show Bob's comment", shown);
            assertNotNull("the notifications do not show Bob's like",
                    TestApp.findText(notifications.getWindow().getDecorView(), "Bob Baker liked your post"));
            // Cache.allUnreadNotifyCount is static and is expected to count the comment and the
            // like, giving 2.
            assertEquals("the bell's count", 2, Cache.allUnreadNotifyCount);
        }
    }
}
