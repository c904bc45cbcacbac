package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NotificationListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;
import com.ms.engage.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class NotificationActionsTest {

    /** Runs the main looper until the view shows the text. */
    private static View waitFor(View root, String text) throws InterruptedException {
        View found = null;
        for (int i = 0; i < 600 && found == null; i++) {
            TestApp.idle(50);
            found = TestApp.findText(root, text);
        }
        return found;
    }

    /** The row of the list that shows the text. */
    private static View row(View root, String text) throws InterruptedException {
        View view = waitFor(root, text);
        assertNotNull("no row shows " + text, view);
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** Bob's activities: the special dates, an announcement he must read, Carol's request to join a team he accepts, marking read and deleting, also below a row whose failed delete put it back; "view all" with the special dates, all marked read. */
    @Test
    public void bobAnswersAJoinRequestMarksReadAndDeletes() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            landing.findViewById(R.id.whats_new_chat_action).performClick();
            ChooseHashTagsActivity activities = Robolectric.buildActivity(ChooseHashTagsActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            View screen = activities.getWindow().getDecorView();
            row(screen, "Carol Clark's birthday is today"); // the special dates among the activities

            View announcement = row(screen, "the office is closed on Friday");
            assertEquals(View.VISIBLE, announcement.findViewById(R.id.announcementTxt).getVisibility());
            assertEquals(View.VISIBLE, announcement.findViewById(R.id.mustReadTxt).getVisibility());
            assertEquals("two unread", 2, Cache.allUnreadNotifyCount);

            row(screen, "Carol Clark asked to join Engineering").findViewById(R.id.accept_team_join).performClick();
            assertNotNull("the request does not tell it was accepted", waitFor(screen, "You accepted Carol Clark's request to join Engineering"));
            row(screen, "the office is closed on Friday").findViewById(R.id.markAsRead).performClick();
            TestApp.idle(1000);
            assertEquals("none unread", 0, Cache.allUnreadNotifyCount);
            assertEquals(View.GONE, row(screen, "the office is closed on Friday").findViewById(R.id.unread).getVisibility());

            // the announcement's delete fails for want of a connection, and its row comes back above the request
            String api = Constants.JSON_GET_URL;
            Constants.JSON_GET_URL = "https://demo.example.test:1/api/";
            row(screen, "the office is closed on Friday").findViewById(R.id.delete_btn).performClick();
            TestApp.idle(1000);
            Constants.JSON_GET_URL = api;
            row(screen, "Carol Clark asked to join Engineering").findViewById(R.id.delete_btn).performClick();
            TestApp.idle(1000);
            assertNull("the deleted request is still listed", TestApp.findText(screen, "Carol Clark asked to join Engineering"));
            assertNotNull("the announcement was deleted instead", TestApp.findText(screen, "the office is closed on Friday"));

            // "view all": the special dates first, then the notifications the server still has
            Intent viewAll = new Intent(activities, NotificationListView.class);
            NotificationListView all = Robolectric.buildActivity(NotificationListView.class, viewAll).setup().get();
            View list = all.getWindow().getDecorView();
            assertNotNull("the special dates are not shown", waitFor(list, "Carol Clark's birthday is today"));
            assertNotNull(waitFor(list, "the office is closed on Friday"));
            assertNull("the deleted request is listed again", TestApp.findText(list, "Carol Clark asked to join"));
        }
    }
}
