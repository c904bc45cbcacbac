/*
 * Walks the feed screen's primary, secondary and mentions tabs and then the unread filter,
 * checking that each list holds its own posts and none of the others'. Bob's extra post is made
 * after alice signs in but before the feed opens, so it is the post left on the primary tab once
 * only unread posts are shown. tab switches pages by title and waits for a text; row climbs to the
 * list row so its unread mark can be checked.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FeedTabsTest {

    /** The primary, mentions and secondary tabs, all and unread, load their lists from the server. */
    @Test
    public void theFeedTabsShowTheirListsWithAuthorsAndUnreadMarks() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Bob's release checklist.\"}}}");
            ActivityController<BaseFeedListActivity> screen = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            BaseFeedListActivity feeds = screen.get();
            ViewPager pager = feeds.findViewById(R.id.viewpager);
            View primary = tab(feeds, pager, "Primary", "Welcome to the demo domain, everyone!");
            assertNotNull("the post's author is not shown", TestApp.findText(primary, "Bob Baker"));
            assertNull("a plain update is shown as an idea campaign", TestApp.findText(primary, "View idea campaign"));
            assertNull("the empty-list text shows over the rows", TestApp.findText(primary, "No updates yet."));
            assertNull("a secondary post is in the primary tab", TestApp.findText(primary, "weekly design digest"));

            View secondary = tab(feeds, pager, "Secondary", "weekly design digest");
            assertNull("a primary post is in the secondary tab", TestApp.findText(secondary, "Welcome to the demo domain"));

            View mentions = tab(feeds, pager, "Mentions of me", "@alice please have a look");
            View row = row(mentions, "@alice please have a look");
            assertEquals("the unread mark is not shown", View.VISIBLE, row.findViewById(R.id.unread_img).getVisibility());
            assertNotNull(TestApp.findText(row, "Carol Clark"));
            assertNull("a post without a mention is in the mentions tab", TestApp.findText(mentions, "weekly design digest"));

            feeds.handleListFilterActions(0); // the header's filter: unread only
            tab(feeds, pager, "Mentions of me", "@alice please have a look"); // the unread mentions (filter=unread)

            // the primary tab's unread posts, also when the screen comes back
            View unread = tab(feeds, pager, "Primary", "Bob's release checklist.");
            // Called again now that Primary is the current tab; the test then waits until the read
            // welcome post has left the list.
            feeds.handleListFilterActions(0);
            TestApp.await(() -> TestApp.findText(unread, "Welcome to the demo domain") == null);
            assertNull("a read post is in the unread list", TestApp.findText(unread, "Welcome to the demo domain"));
            // Pausing and resuming the same activity must not bring the read posts back.
            screen.pause().resume();
            TestApp.idle(500);
            assertNotNull(TestApp.findText(unread, "Bob's release checklist."));
            assertNull("the unread list shows the read posts when the screen comes back", TestApp.findText(unread, "Welcome to the demo domain"));
        }
    }

    /**
     * Selects the page whose title equals title; with several matches the last wins, and with none
     * the pager stays put and the wait below runs out.
     */
    private static View tab(BaseFeedListActivity feeds, ViewPager pager, String title, String text) throws InterruptedException {
        for (int t = 0; t < pager.getAdapter().getCount(); t++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(t)))
                pager.setCurrentItem(t);
        }
        View list = null;
        // Re-reads the current fragment's view after each 50 ms idle, since the fragment may come
        // up later than the page switch; the first pass always idles because list starts null, and
        // 600 passes give about 30 seconds.
        for (int i = 0; i < 600 && (list == null || TestApp.findText(list, text) == null); i++) {
            TestApp.idle(50);
            list = feeds.getCurrentFragment().requireView();
        }
        assertNotNull(title + " does not show " + text, TestApp.findText(list, text));
        return list;
    }

    private static View row(View list, String text) {
        View view = TestApp.findText(list, text);
        // Climbs until the parent is a RecyclerView, so the result is the row itself; if the text
        // is missing or has no RecyclerView above it, this ends in an exception.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            view = (View) view.getParent();
        return view;
    }
}
