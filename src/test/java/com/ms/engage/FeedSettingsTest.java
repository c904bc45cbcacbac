package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.setting.FeedSettingScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedSettingsTest {

    /** Job 13: the feed screen's settings: a renamed tab and the team filter are kept by the server and the feed screen shows the new name. */
    @Test
    public void aRenamedTabIsKeptAndShownOnTheFeedScreen() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(500);
            TestApp.findText(feeds.findViewById(R.id.headerBarFeed), feeds.getString(R.string.far_fa_cog)).performClick();
            Intent open = shadowOf(feeds).getNextStartedActivity();
            assertEquals(FeedSettingScreen.class.getName(), open.getComponent().getClassName());
            FeedSettingScreen settings = Robolectric.buildActivity(FeedSettingScreen.class, open).setup().get();
            TestApp.idle(1000);

            settings.findViewById(R.id.showInFeed).performClick();
            TestApp.idle(300);
            EditText primary = settings.findViewById(R.id.primaryRenameEdit);
            assertEquals("Primary", primary.getText().toString());
            primary.setText("Company news");
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the tab names
            TestApp.idle(1000);
            ((SwitchCompat) settings.findViewById(R.id.feed_filter_setting_switch)).setChecked(true);
            settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // leaves the settings
            TestApp.idle(1000);
            assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

            JSONObject saved = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/feeds/get_settings.json", null).getJSONObject("feed");
            assertEquals("the server has not the new tab name", "Company news", saved.getString("primary_news_feed_label"));
            assertEquals("the server has not the team filter", "true", saved.getString("enable_news_feed_filter"));

            BaseFeedListActivity again = Robolectric.buildActivity(BaseFeedListActivity.class, new Intent(feeds, BaseFeedListActivity.class)).setup().get();
            ViewPager pager = again.findViewById(R.id.viewpager);
            assertEquals("Company news", pager.getAdapter().getPageTitle(0).toString());
            assertNotNull(TestApp.findText(again.findViewById(R.id.tabs), "Company news"));
        }
    }
}
