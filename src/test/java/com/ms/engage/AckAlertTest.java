/*
 * Runs an alert and acknowledgement flow end to end against a local stub server. One user signs in
 * while a second user publishes a plain post and a must-read post through the API. The test waits
 * for the alert fragment, acknowledges it, then opens the acknowledgement report from the posts
 * list and checks both of its tabs. Last, it opens the must-read post and checks its
 * acknowledgement form. The steps must run in this order, because the report only shows an
 * acknowledgement made before it.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AlertAcknowledgedActivity;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostAlertDialog;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The qualifiers fix the screen size the activities are built with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class AckAlertTest {

    /**
     * Bob's alert pops up over alice's app; her acknowledgement is kept and the report's tabs tell who has and who has not
     * acknowledged; his must-read post's acknowledgement form shows the title and the box's label he wrote.
     */
    @Test
    public void anAlertPopsUpIsAcknowledgedAndReported() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(1000);
            // The first post's id is kept, to check that the report is opened for that post.
            String id = TestApp.asUser(server, "bob", "bob-pass", "POST", "posts.json",
                    "{\"ms_request\":{\"post\":{\"title\":\"Fire drill at 3 pm\",\"description\":\"<p>Leave by the stairs.</p>\",\"category\":\"A\",\"status\":\"Published\"}}}")
                    .getJSONObject("post").getString("id");
            TestApp.asUser(server, "bob", "bob-pass", "POST", "posts.json", "{\"ms_request\":{\"post\":{\"title\":\"Safety rules updated\",\"description\":\"<p>Read them by Monday.</p>\","
                    + "\"must_read\":\"Y\",\"must_read_ack_option\":\"ACK\",\"ack_title\":\"Your acknowledgement\",\"ack_description\":\"I have read the safety rules.\",\"status\":\"Published\"}}}");

            Fragment alert = null;
            // Polls up to 600 times. Each round advances the main looper by 50 ms and sleeps 30 ms
            // of real time so background work can go on. It stops once the fragment exists and has
            // a view.
            for (int i = 0; i < 600 && (alert == null || alert.getView() == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the pop-up shows 100 ms after the push
                Thread.sleep(30);
                alert = landing.getSupportFragmentManager().findFragmentByTag("AlertPostFragment");
            }
            assertNotNull("the alert does not pop up", alert);
            assertNotNull("the pop-up does not show the alert", TestApp.findText(alert.requireView(), "Fire drill at 3 pm"));
            // The acknowledgement has to happen here, before the report is opened, for the first
            // tab to list the signed-in user.
            alert.requireView().findViewById(R.id.alertAckBtn).performClick();
            TestApp.idle(1000);

            // the report from the post's acknowledgement count in the list
            PostListView posts = Robolectric.buildActivity(PostListView.class, TestApp.openFromMenu(landing, "Posts")).setup().get();
            View row = PostListTest.waitInTab(posts, "Fire drill at 3 pm");
            assertNotNull(row);
            // Climbs from the matched text to the list's row view, which holds the acknowledgement
            // area.
            while (!(row.getParent() instanceof RecyclerView))
                row = (View) row.getParent();
            row.findViewById(R.id.ack_layout).performClick();
            // The report is started for a result, so it is read with the for-result getter.
            Intent report = shadowOf(posts).getNextStartedActivityForResult().intent;
            assertEquals(AlertAcknowledgedActivity.class.getName(), report.getComponent().getClassName());
            assertEquals(id, report.getStringExtra("postID"));
            AlertAcknowledgedActivity acks = Robolectric.buildActivity(AlertAcknowledgedActivity.class, report).setup().get();
            assertNotNull("the acknowledged tab does not show alice", TestApp.waitForText(acks, "Alice Archer"));
            ((androidx.viewpager.widget.ViewPager) acks.findViewById(R.id.viewPager)).setCurrentItem(1);
            assertNotNull("the pending tab does not show carol", TestApp.waitForText(acks, "Carol"));

            View rules = PostListTest.waitInTab(posts, "Safety rules updated");
            assertNotNull(rules);
            while (!(rules.getParent() instanceof RecyclerView))
                rules = (View) rules.getParent();
            // A tap on the whole row opens the post reader, not the report.
            rules.performClick();
            // The reader is started without a result, so the plain getter is used here.
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
            assertNotNull("the acknowledgement form has not its title", TestApp.waitForText(reader, "Your acknowledgement"));
            assertNotNull("the acknowledgement box has not its label", TestApp.waitForText(reader, "I have read the safety rules."));
        }
    }
}
