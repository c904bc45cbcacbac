/*
 * Checks the posts screen reached from the landing feed list's menu. openPosts switches the domain
 * configuration through the stub server, signs in, and opens PostListView from the menu intent.
 * inTab scrolls the current tab's RecyclerView one row at a time and searches the laid-out views,
 * because only rows near the visible window have views. waitInTab repeats that scan with pauses in
 * between, so a test can wait for server data. The test then covers the All tab, the category
 * filter, tabs 2 to 6 by ViewPager index, and a search whose result row opens the post detail
 * screen.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class PostListTest {

    /** The posts screen from the menu of alice's feed list. */
    static PostListView openPosts(StubServer server) throws Exception {
        // a domain that searches within its modules
        TestApp.asUser(server, "alice", "alice-pass", "PUT", "admin/configuration.json", "{\"ms_request\":{\"configuration\":{\"solr_based_search\":false}}}");
        // The configuration PUT is made before sign-in, so the search setting is already on the
        // server when the app signs in.
        TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
        BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
        TestApp.idle(300);
        // openFromMenu returns the intent the menu entry started; the class check fails early if
        // "Posts" matched a different entry.
        Intent open = TestApp.openFromMenu(landing, "Posts");
        assertEquals(PostListView.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PostListView.class, open).setup().get();
    }

    /** The shown text view in the current tab's list (scrolled to each row in turn), or null. */
    static TextView inTab(PostListView posts, String text) {
        RecyclerView list = posts.getCurrentFragment().requireView().findViewById(R.id.postsList);
        // The adapter is checked on every pass because the list may have none until data arrives.
        // With no adapter or no items, the method returns null at once.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Idling the main looper runs the layout that the scroll requested, so row i has a
            // view before findText searches the list.
            shadowOf(Looper.getMainLooper()).idle();
            TextView found = TestApp.findText(list, text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Runs the main looper until the current tab shows the text. */
    static TextView waitInTab(PostListView posts, String text) throws InterruptedException {
        TextView found = null;
        // This allows at most 300 tries, each after TestApp.idle(50). The result stays null if the
        // text never appears.
        for (int i = 0; i < 300 && found == null; i++) {
            TestApp.idle(50);
            found = inTab(posts, text);
        }
        return found;
    }

    /** The tabs list the posts by state, the category filter narrows All, and a search result opens its post. */
    @Test
    public void postTabsCategoryFilterAndSearch() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            PostListView posts = openPosts(server);
            assertNotNull("All does not show the pinned post", waitInTab(posts, "Quarterly results are in"));
            assertNotNull("All does not show bob's must-read post", inTab(posts, "New office opens in May"));
            // Because inTab scans every row, a null here means no row in the tab holds the
            // archived post, not just the rows on screen.
            assertNull("All shows an archived post", inTab(posts, "Old travel policy"));
            // The same full scan proves that no row in All shows the Pin it label.
            assertNull("a post's row offers a Pin it that does nothing", inTab(posts, posts.getString(R.string.str_pin_it)));

            // the filter: Facilities only
            posts.headerBar.getActionBtnTextByTag(R.drawable.filter).performClick();
            TestApp.pickCategory(posts, "Facilities");
            // The category is picked first, then the main looper is given time before the narrowed
            // list is polled.
            TestApp.idle(1000);
            assertNotNull(waitInTab(posts, "New office opens in May"));
            assertNull("the filter keeps another category's post", inTab(posts, "Quarterly results are in"));

            // the other tabs
            ViewPager pager = posts.findViewById(R.id.view_pager);
            // Each pair is a ViewPager index and a post title that tab must show; index 6 is
            // expected to hold the post that All hid, and index 1 is not visited.
            String[][] tabs = {{"2", "New office opens in May"}, {"3", "Quarterly results are in"}, {"4", "Summer party plans"},
                    {"5", "Holiday schedule"}, {"6", "Old travel policy"}};
            for (String[] tab : tabs) {
                pager.setCurrentItem(Integer.parseInt(tab[0]));
                assertNotNull("tab " + tab[0] + " does not show " + tab[1], waitInTab(posts, tab[1]));
            }
            // After the loop the pager is on index 6, so this scans that tab for a post that is
            // not archived.
            assertNull("Archived shows a post not archived", inTab(posts, "New office opens in May"));

            // a search; its result row opens the post
            posts.findViewById(R.id.searchBtn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the search bar opens its list after 100 ms
            // searchItem is called directly with the query instead of typing it into the search
            // bar.
            posts.searchItem("office");
            TextView found = null;
            // Results are polled in R.id.container rather than in the tab's list, up to 300 times
            // at 50 each.
            for (int i = 0; i < 300 && found == null; i++) {
                TestApp.idle(50);
                found = TestApp.findText(posts.findViewById(R.id.container), "New office opens in May");
            }
            assertNotNull("the search does not find the post", found);
            View container = found;
            // This walks up from the matched text to the ancestor whose id is post_container, the
            // view whose click opens the post; the loop expects such an ancestor to exist.
            while (container.getId() != R.id.post_container)
                container = (View) container.getParent();
            container.performClick();
            Intent read = shadowOf(posts).getNextStartedActivity();
            assertEquals(NewReaderPostDetailActivity.class.getName(), read.getComponent().getClassName());
            // The detail intent must carry this post's id as the string extra "id".
            assertEquals("22002", read.getStringExtra("id"));
        }
    }
}
