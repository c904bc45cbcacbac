/*
 * Checks the feed settings reached from the cog in the feed screen's header: tab names, the team
 * filter, the feed mode, which teams go to the secondary tab and, on a server reporting version
 * 13.1, the older filter screen. Each test signs alice in against a fresh stub server, builds
 * every screen from the intent the one before started, and leaves a screen with a back key press,
 * after which the changes are expected on the server. Results are checked by asking the server as
 * alice directly and by building a new feed screen that must load the changed settings.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MyFeedFilterSettingsFragment;
import com.ms.engage.ui.NotificationSetting;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.RecommendedFeedListFragment;
import com.ms.engage.ui.feed.setting.FeedConfigurationAdapter;
import com.ms.engage.ui.feed.setting.FeedSettingScreen;
import com.ms.engage.ui.feed.setting.FeedTabConfigurationScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FeedSettingsTest {

    /** The feed screen's settings: a renamed tab and the team filter are kept by the server and the feed screen shows the new name. */
    @Test
    public void aRenamedTabIsKeptAndShownOnTheFeedScreen() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // Half a second lets the header settle; the cog is then found by the icon text it
            // displays and clicked.
            TestApp.idle(500);
            TestApp.findText(feeds.findViewById(R.id.headerBarFeed), feeds.getString(R.string.far_fa_cog)).performClick();
            Intent open = shadowOf(feeds).getNextStartedActivity();
            assertEquals(FeedSettingScreen.class.getName(), open.getComponent().getClassName());
            FeedSettingScreen settings = Robolectric.buildActivity(FeedSettingScreen.class, open).setup().get();
            TestApp.idle(1000);

            // Opens the tab names panel; the primary tab's name must read Primary before it is
            // changed.
            settings.findViewById(R.id.showInFeed).performClick();
            TestApp.idle(300);
            EditText primary = settings.findViewById(R.id.primaryRenameEdit);
            assertEquals("Primary", primary.getText().toString());
            primary.setText("Company news");
            // The two back presses must come in this order: the first only closes the names panel,
            // so the filter switch is set on the main settings page, and the second leaves the
            // screen and sets RESULT_OK.
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the tab names
            TestApp.idle(1000);
            ((SwitchCompat) settings.findViewById(R.id.feed_filter_setting_switch)).setChecked(true);
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // leaves the settings
            TestApp.idle(1000);
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

            // Asks the server as alice directly rather than through the app; both values come back
            // as strings, so true is compared as text.
            JSONObject saved = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/feeds/get_settings.json", null).getJSONObject("feed");
            assertEquals("the server has not the new tab name", "Company news", saved.getString("primary_news_feed_label"));
            assertEquals("the server has not the team filter", "true", saved.getString("enable_news_feed_filter"));

            // A new feed screen built from a plain intent reads the settings afresh; page 0 is
            // expected to be the primary tab and to carry its new name in both the pager and the
            // tab strip.
            BaseFeedListActivity again = Robolectric.buildActivity(BaseFeedListActivity.class, new Intent(feeds, BaseFeedListActivity.class)).setup().get();
            ViewPager pager = again.findViewById(R.id.viewpager);
            assertEquals("Company news", pager.getAdapter().getPageTitle(0).toString());
            assertNotNull(TestApp.findText(again.findViewById(R.id.tabs), "Company news"));
        }
    }

    /** The feed mode picked as Recommended in the feed settings: the feed opens the recommended list, its filter reading All. */
    @Test
    public void theRecommendedViewOpensWithItsFilter() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(500);
            TestApp.findText(feeds.findViewById(R.id.headerBarFeed), feeds.getString(R.string.far_fa_cog)).performClick();
            FeedSettingScreen settings = Robolectric.buildActivity(FeedSettingScreen.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            TestApp.idle(1000);
            settings.findViewById(R.id.feedMode).performClick();
            // The feed mode picker is the next alert dialog; item 1 is clicked through its list
            // view with position and id both 1.
            ListView modes = TestApp.nextAlert(null).getListView();
            modes.performItemClick(modes.getChildAt(1), 1, 1); // Recommended
            // Leaving with back and no other change must still keep the chosen mode for the next
            // feed screen.
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TestApp.idle(1000);

            BaseFeedListActivity again = Robolectric.buildActivity(BaseFeedListActivity.class, new Intent(feeds, BaseFeedListActivity.class)).setup().get();
            // The recommended list is found by its fragment tag, and the filter label must read
            // the app's own string for All.
            assertNotNull(again.getSupportFragmentManager().findFragmentByTag(RecommendedFeedListFragment.TAG));
            assertEquals(again.getString(R.string.all), ((TextView) again.findViewById(R.id.filterTextview)).getText().toString());
        }
    }

    /** Configure tabs lists the user's teams from the server; Engineering moved to the secondary tab is kept, and the feed's secondary tab shows its post. */
    @Test
    @Config(qualifiers = "h3000dp") // room for the secondary tab's posts
    public void aTeamMovedToTheSecondaryTabShowsThere() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // the main feed asks for the newest 20 posts and files them by tab: Engineering's newest post is among them
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Bob's deploy checklist.\",\"group_id\":\"11\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(500);
            TestApp.findText(feeds.findViewById(R.id.headerBarFeed), feeds.getString(R.string.far_fa_cog)).performClick();
            FeedSettingScreen settings = Robolectric.buildActivity(FeedSettingScreen.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            settings.findViewById(R.id.feedTabConfig).performClick();
            FeedTabConfigurationScreen tabs = Robolectric.buildActivity(FeedTabConfigurationScreen.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            // Waits for the teams list, which comes from the server, to show Engineering.
            View engineering = TestApp.waitForText(tabs.getWindow().getDecorView(), "Engineering");
            assertNotNull("the primary tab does not list Engineering", engineering);

            RecyclerView list = tabs.findViewById(R.id.configList);
            // Climbs from the text view to the row that is a direct child of the list, so the
            // click goes to the whole row; if the text is not inside the list the climb ends in an
            // exception.
            while (engineering.getParent() != list)
                engineering = (View) engineering.getParent();
            engineering.performClick(); // its menu: Move to secondary tab
            // The PopupMenu only serves to make a MenuItem with the id and title handed to the
            // adapter's listener, which is then called directly rather than through a shown menu.
            MenuItem move = new PopupMenu(tabs, engineering).getMenu().add(0, R.id.delete_todo, 0, R.string.str_move_secondary_tab);
            ((FeedConfigurationAdapter) list.getAdapter()).new MyMenuItemClickListener().onMenuItemClick(move);
            tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TestApp.idle(1000);
            JSONArray secondary = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/feeds/get_primary_secondary_list.json", null)
                    .getJSONObject("feed").getJSONArray("secondary_feed_settings");
            // The whole array must match, so Engineering must be the only team on the secondary
            // tab.
            assertEquals("the server has not Engineering in the secondary tab", "[\"Engineering\"]", secondary.toString());

            BaseFeedListActivity again = Robolectric.buildActivity(BaseFeedListActivity.class, new Intent(feeds, BaseFeedListActivity.class)).setup().get();
            ViewPager pager = again.findViewById(R.id.viewpager);
            // Selects the page titled Secondary; if no page has that title the pager stays where
            // it was and the wait below fails.
            for (int i = 0; i < pager.getAdapter().getCount(); i++)
                if ("Secondary".equals(pager.getAdapter().getPageTitle(i).toString()))
                    pager.setCurrentItem(i);
            TestApp.idle(300);
            assertNotNull("the secondary tab does not show Engineering's post",
                    TestApp.waitForText(again.getCurrentFragment().requireView(), "Bob's deploy checklist."));
        }
    }

    /** Configure tabs turned with the phone still lists the user's teams once the server answers again. */
    @Test
    public void configureTabsListsTheTeamsAfterTurning() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(500);
            TestApp.findText(feeds.findViewById(R.id.headerBarFeed), feeds.getString(R.string.far_fa_cog)).performClick();
            FeedSettingScreen settings = Robolectric.buildActivity(FeedSettingScreen.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            settings.findViewById(R.id.feedTabConfig).performClick();
            ActivityController<FeedTabConfigurationScreen> tabs = Robolectric.buildActivity(FeedTabConfigurationScreen.class, shadowOf(settings).getNextStartedActivity()).setup();
            assertNotNull("the primary tab does not list Engineering", TestApp.waitForText(tabs.get(), "Engineering"));

            // recreate() tears the screen down and builds it again as a turn of the phone does, so
            // the teams list must be shown anew; 1.5 seconds of idle lets the server answer.
            tabs.recreate();
            TestApp.idle(1500);
            // Looked up once without waiting, on the rebuilt activity's window, since the idle
            // above has already given it time.
            assertNotNull("the turned screen does not list Engineering", TestApp.findText(tabs.get().getWindow().getDecorView(), "Engineering"));
        }
    }

    /** Before 13.2 the header's settings open NotificationSetting's feed filters; My feeds' filter saved without the secondary feeds is kept. */
    @Test
    public void myFeedsFilterIsKeptOnAnOlderServer() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // Only the reported server version changes here, yet the cog must now open a different
            // screen, as the next assert shows.
            server.serverVersion("13.1");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(500);
            TestApp.findText(feeds.findViewById(R.id.headerBarFeed), feeds.getString(R.string.far_fa_cog)).performClick();
            Intent open = shadowOf(feeds).getNextStartedActivity();
            assertEquals(NotificationSetting.class.getName(), open.getComponent().getClassName());
            NotificationSetting filters = Robolectric.buildActivity(NotificationSetting.class, open).setup().get();

            filters.findViewById(R.id.my_feeds_filter_layout).performClick();
            TestApp.idle(300);
            // The My feeds panel is found by its fragment tag once the click has had time to add
            // it.
            View myFeeds = filters.getSupportFragmentManager().findFragmentByTag(MyFeedFilterSettingsFragment.TAG).requireView();
            ((SwitchCompat) myFeeds.findViewById(R.id.secondary_feed_filter_setting_switch)).setChecked(false);
            // Saved through the Save entry in the header rather than by pressing back.
            TestApp.findText(filters.findViewById(R.id.headerBar), filters.getString(R.string.save_txt)).performClick();
            TestApp.idle(1000);
            JSONObject saved = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/feeds/get_settings.json", null)
                    .getJSONObject("feed").getJSONObject("custom_feed_setting");
            // Primary stays true and secondary must be false on the server, and the app's own
            // cached flag must agree.
            assertEquals("the server has not My feeds' filter", "true false", saved.getString("my_primary_feeds") + " " + saved.getString("my_secondary_feeds"));
            assertFalse("My feeds still asks for the secondary feeds", ConfigurationCache.myFeedsSecondaryFilterEnabled);
        }
    }
}
