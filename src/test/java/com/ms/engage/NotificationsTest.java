package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class NotificationsTest {

    /** The header's bell opens the notifications, which show Bob's comment on Alice's post. */
    @Test
    public void theBellShowsBobsCommentOnAlicesPost() throws Exception {
        try (StubServer server = StubServer.start(0)) {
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
        }
    }
}
