/*
 * Checks that the team wall's My Feeds, Unread and Secondary tabs each list only their own posts.
 * Bob saves feed settings that turn these tabs on, and bob and alice each post to group 11. Bob
 * then signs in, and the wall is opened with the extras the team page's feeds module passes. For
 * each tab, the tab helper selects the tab by its title, finds the pager's fragment and waits for
 * one expected text. The test then checks that another post's text is absent.
 */
package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.setting.FeedSettingScreen;
import com.ms.engage.ui.feed.team.ProjectWallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamWallTabsTest {

    /** The list of the wall's tab with the title, once it shows the text (null after 10 s). */
    private static View tab(ProjectWallScreen wall, String title, String text) throws InterruptedException {
        ViewPager pager = wall.findViewById(R.id.view_pager);
        int position = -1;
        // Finds the tab whose title matches; if several match, the last one wins.
        for (int t = 0; t < pager.getAdapter().getCount(); t++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(t)))
                position = t;
        }
        pager.setCurrentItem(position);
        TestApp.idle(300);
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:" plus the pager's
        // id and the position, so this finds the fragment of the selected tab.
        Fragment page = wall.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        // Null when the fragment is missing or when waitForText gives up before the text shows;
        // otherwise the fragment's view, which the negative checks then search.
        return page == null || TestApp.waitForText(page.requireView(), text) == null ? null : page.getView();
    }

    /** The wall's my feeds and unread tabs list the team's posts the server gives each, and the secondary tab its secondary ones (alice's seeded one). */
    @Test
    public void theWallsOtherTabsListTheirPosts() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // bob's feed tabs: my feeds and unread too; a post of his own to Engineering, and a new one of alice's
            TestApp.asUser(server, "bob", "bob-pass", "POST", "v2/feeds/save_settings.json", "{\"ms_request\":{\"feed\":{\"feeds_tab_order\":\"PRIMARY_NEWS_FEED,SECONDARY_NEWS_FEED,MY_FEEDS,UNREAD\",\"feed_tab_config\":{\"my_feeds\":\"true\","
                    + "\"primary\":\"true\",\"secondary\":\"true\",\"unread\":\"true\",\"mentions\":\"true\",\"pinned\":\"true\",\"activities\":\"false\"}}}}");
            // Bob's post counts as his own for My Feeds, and alice's new post counts as unread for
            // bob.
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Bob's deploy checklist.\",\"group_id\":\"11\"}}}");
            TestApp.asUser(server, "alice", "alice-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Alice's release notes.\",\"group_id\":\"11\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            Robolectric.buildActivity(FeedSettingScreen.class).setup(); // his feed settings: the tabs he chose
            // The idle gives the landing and settings screens time to load bob's tab choice before
            // the wall reads it.
            TestApp.idle(1000);
            // These are the extras the team page's feeds module passes to the wall; FROM_LINK
            // false opens it as from the page.
            Intent feeds = new Intent(RuntimeEnvironment.getApplication(), ProjectWallScreen.class)
                    .putExtra("showHeader", true).putExtra("projectId", "11").putExtra("FROM_LINK", false);
            ProjectWallScreen wall = Robolectric.buildActivity(ProjectWallScreen.class, feeds).setup().get();

            View mine = tab(wall, "My Feeds", "deploy checklist");
            assertNotNull("my feeds do not show bob's post", mine);
            // My Feeds must hold bob's post but not alice's.
            assertNull("my feeds show alice's post", TestApp.findText(mine, "release notes"));
            View unread = tab(wall, "Unread", "release notes");
            assertNotNull("the unread tab does not show alice's new post", unread);
            // Unread must hold alice's post but not bob's own.
            assertNull("the unread tab shows bob's own post", TestApp.findText(unread, "deploy checklist"));
            // The secondary post's text, "on-call handover", is expected from the server's seeded
            // data.
            View secondary = tab(wall, "Secondary", "on-call handover");
            assertNotNull("the secondary tab does not show the team's secondary post", secondary);
            assertNull("the secondary tab shows a primary post", TestApp.findText(secondary, "release notes"));
        }
    }
}
