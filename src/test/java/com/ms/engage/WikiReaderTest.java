/*
 * Follows a wiki from a list into the NewReaderPostDetailActivity reader. One test opens a wiki
 * from the My tab and checks that the reader loads the wiki's mobile page into its WebView. The
 * same page is then fetched again with the cookie the WebView holds. The other test sets up server
 * state through the API first: one account creates a team wiki and two accounts read it. It then
 * reaches the wiki through the Groups screen and the team's Wikis module, and opens the reader's
 * view count into WikiUserViewList.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.WikiUserViewList;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * By name, aWikiFromTheListOpensInTheReader sorts before aWikiShowsItsReadersCountAndList ('F'
 * before 'S'), so the list test runs before any team page is opened.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the list's reader before a team's page is opened: a wikis link then opens that team's wikis (MATeamsCache.tempProject)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class WikiReaderTest {

    /** A wiki tapped in the My tab opens in the reader (post type W), with its title and its page. */
    @Test
    public void aWikiFromTheListOpensInTheReader() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true);
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, next).setup().get();
            ((ViewPager) wikis.findViewById(R.id.view_pager)).setCurrentItem(1);
            TestApp.idle(100);
            View row = TestApp.waitForText(wikis.getCurrentFragment().requireView(), "Onboarding guide");
            assertNotNull("the My tab does not list alice's wiki", row);
            // The click listener is on the row's post_container, not on the title text, so the
            // loop climbs from the text to that ancestor.
            while (row.getId() != R.id.post_container)
                row = (View) row.getParent();
            row.performClick();
            Intent open = shadowOf(wikis).getNextStartedActivity();
            // The first start that the tap queues must be the reader; no other starts are skipped
            // here.
            assertEquals(NewReaderPostDetailActivity.class.getName(), open.getComponent().getClassName());
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, open).setup().get();
            assertNotNull("the reader does not show the wiki's title", TestApp.waitForText(reader, "Onboarding guide"));

            // the body: the wiki's page, loaded with the session cookie
            String page = "https://demo.example.test:" + server.port() + "/mobile/wikis/31";
            // The WebView loads asynchronously, so the test polls until its last loaded URL is the
            // wiki page.
            TestApp.await(() -> page.equals(shadowOf((WebView) reader.findViewById(R.id.postWebView)).getLastLoadedUrl()));
            assertEquals(page, shadowOf((WebView) reader.findViewById(R.id.postWebView)).getLastLoadedUrl());
            // Fetching the page with the cookie that CookieManager holds for it, and finding the
            // wiki's text, shows that the session cookie given to the WebView is one the server
            // accepts.
            assertTrue(TestApp.text(TestApp.request(server, "GET", "mobile/wikis/31", CookieManager.getInstance().getCookie(page), null)).contains("Start here."));
            assertFalse("the reader closes", reader.isFinishing());
        }
    }

    /** A team's wiki read by two colleagues shows 2 views in the reader; the count lists them. */
    @Test
    public void aWikiShowsItsReadersCountAndList() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // The wiki is created in conversation 11, and its id is read from the server's reply,
            // so the later reads target exactly this wiki.
            String id = TestApp.asUser(server, "bob", "bob-pass", "POST", "wikis.json", "{\"ms_request\":{\"wiki\":{\"title\":\"Deploy runbook\","
                    + "\"description\":\"<p>Ship it.</p>\",\"conversation_id\":\"11\"}}}").getJSONObject("wiki").getString("id");
            // Two reads by two different accounts, the creator included, are what the reader
            // should count as "2 views".
            TestApp.asUser(server, "carol", "carol-pass", "GET", "v2/wikis/" + id + ".json", null);
            TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/wikis/" + id + ".json", null);
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // nextScreen returns the intent of the landing screen, which is built here so that its
            // bar can open Groups.
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            GroupListViewKt groups = Robolectric.buildActivity(GroupListViewKt.class, TestApp.openFromBar(feeds, "Groups")).setup().get();
            Intent open = TeamPageTest.openModule(TestApp.openTeam(groups, "Engineering"), "Wikis");
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, open).setup().get();
            // TestApp.row climbs from the title to its row, and the click goes to the row's
            // post_container.
            TestApp.row(TestApp.waitForText(wikis, "Deploy runbook")).findViewById(R.id.post_container).performClick();
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, shadowOf(wikis).getNextStartedActivity()).setup().get();
            View count = TestApp.waitForText(reader, "2 views");
            assertNotNull("the reader does not count the wiki's two readers", count);
            count.performClick();
            // Tapping the count queues the viewers screen as the reader's next start.
            WikiUserViewList viewers = Robolectric.buildActivity(WikiUserViewList.class, shadowOf(reader).getNextStartedActivity()).setup().get();
            assertNotNull("the viewers do not list Bob", TestApp.waitForText(viewers, "Bob Baker"));
            // The viewers list has already loaded once Bob's row appears, so Carol is looked up
            // without waiting.
            assertNotNull("the viewers do not list Carol", TestApp.findText(viewers.getWindow().getDecorView(), "Carol Clark"));
        }
    }
}
