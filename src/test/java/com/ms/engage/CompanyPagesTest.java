/*
 * Drives the company pages screens end to end under Robolectric against a StubServer that each
 * test opens and closes itself. Every test signs alice in, builds the landing feed from the intent
 * the sign-in started, and then starts CompanyInfoActivity with different extras. The test checks
 * which screen that activity launches and what the launched screen shows. With
 * from_side_navigation it goes straight to a post detail. With showList and FROM_LINK it stays on
 * a list whose rows open a page detail or the company news. Opened from a team's Pages module it
 * also goes straight to the team's first page. The expected ids, titles and URLs are the data the
 * stub server serves.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.CompanyNewsScreen;
import com.ms.engage.ui.CompanyNewsScreenAsLandingPage;
import com.ms.engage.ui.NewReaderPostDetailActivityAsLandingPage;
import com.ms.engage.ui.PageDetailActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The Robolectric runner keeps the main looper paused between calls, which is why steps idle it or
 * poll through TestApp before they read views that the app fills in later.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyPagesTest {

    /**
     * The company pages from the menu open the first section's page; the list shows the
     * intranet's pages, a page opens in its detail, and a search on the server finds a subpage.
     */
    @Test
    public void theCompanyPagesListOpenAndSearch() throws Exception {
        // server.port() is read back for the expected page URLs, so no port is fixed in the test;
        // try-with-resources closes the server even when an assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // TestApp.nextScreen() returns the intent that the sign-in started, so signIn must
            // come first; the feed activity then serves as the Context for every later intent.
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // Gives the landing screen's startup work time to run before other screens are started
            // from it.
            TestApp.idle(300);

            // the menu's item: the first section's page opens
            Robolectric.buildActivity(CompanyInfoActivity.class, new Intent(feeds, CompanyInfoActivity.class).putExtra("from_side_navigation", true)).setup();
            // Building the activity with the side-navigation extra makes it start another screen
            // during setup; that started intent is read here without being built.
            Intent first = TestApp.nextScreen();
            assertEquals(NewReaderPostDetailActivityAsLandingPage.class.getName(), first.getComponent().getClassName());
            // 22201 is the page id the test expects for the first section.
            assertEquals("22201", first.getStringExtra("id"));

            // the list (mangoapps://company_pages_list): a page opens in its detail
            Intent list = new Intent(feeds, CompanyInfoActivity.class).putExtra("showList", true).putExtra("FROM_LINK", true);
            // With showList and FROM_LINK, setup leaves the activity showing the list instead of
            // forwarding to a page.
            CompanyInfoActivity pages = Robolectric.buildActivity(CompanyInfoActivity.class, list).setup().get();
            ((View) TestApp.waitForText(pages, "Handbook").getParent()).findViewById(R.id.row).performClick();
            Intent page = TestApp.nextScreen();
            assertEquals(PageDetailActivity.class.getName(), page.getComponent().getClassName());
            PageDetailActivity detail = Robolectric.buildActivity(PageDetailActivity.class, page).setup().get();
            // The WebView shadow records the URL it was asked to load without rendering it; the
            // host is fixed and the port is the server's own.
            assertEquals("https://demo.example.test:" + server.port() + "/mobile/pages/49001",
                    shadowOf((WebView) detail.findViewById(R.id.pageWebView)).getLastLoadedUrl());

            // a search on the server finds the subpage
            pages = Robolectric.buildActivity(CompanyInfoActivity.class, list).setup().get();
            // A fresh list activity is built from the same intent so the search starts from the
            // unsearched list; waiting for Handbook makes sure the rows have loaded before
            // searching.
            TestApp.waitForText(pages, "Handbook");
            // what the search button does (shown for servers before 16.0 or without Solr search; this one hides it)
            pages.headerBar.activateSearch();
            // Lets the header bar show its search field before the field is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            EditText query = pages.findViewById(R.id.editQuery);
            query.setText("holi");
            // The text is given a full second on the looper before the editor action, so any
            // delayed handling of the typed text runs first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            // The IME search action is what sends the query to the server, not the typing alone.
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull("the search does not find the subpage", TestApp.waitForText(pages, "Holidays"));
            // findText returns null when no view shows the text, so this checks that the search
            // result leaves Benefits out.
            assertNull(TestApp.findText(pages.getWindow().getDecorView(), "Benefits"));
        }
    }

    /** The intranet's news section opens the company news with the posts the stand-in keeps. */
    @Test
    public void theNewsSectionShowsThePosts() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            Intent list = new Intent(feeds, CompanyInfoActivity.class).putExtra("showList", true).putExtra("FROM_LINK", true);
            CompanyInfoActivity pages = Robolectric.buildActivity(CompanyInfoActivity.class, list).setup().get();
            TestApp.waitForText(pages, "Handbook");
            // The news section's row may be below the visible rows, and a RecyclerView has no view
            // for an unbound row, so the text lookup needs the list scrolled first.
            RecyclerView rows = pages.findViewById(R.id.company_list_id);
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); // the news section is the last
            ((View) TestApp.waitForText(pages, "Company news").getParent()).findViewById(R.id.row).performClick();
            Intent news = TestApp.nextScreen();
            // A click on the news row launches the landing-page variant of the company news.
            assertEquals(CompanyNewsScreenAsLandingPage.class.getName(), news.getComponent().getClassName());
            // The landing-page variant is held as a CompanyNewsScreen, so the text lookup goes
            // through the base screen.
            CompanyNewsScreen screen = Robolectric.buildActivity(CompanyNewsScreenAsLandingPage.class, news).setup().get();
            assertNotNull("the news shows no post", TestApp.waitForText(screen, "New office opens in May"));
        }
    }

    /** A team's pages module asks for the team's pages (type 328) and opens the first one the stand-in keeps for the team. */
    @Test
    public void aTeamsPagesOpenItsFirstPage() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // Before sign-in, alice enables the feeds and pages modules on team 11 through the
            // server's API, so the team's module grid offers a Pages tile.
            TestApp.asUser(server, "alice", "alice-pass", "PUT", "groups/11/manage_modules.json", "{\"ms_request\":{\"module\":["
                    + "{\"module_key\":\"feeds\",\"enabled_at_team_level\":\"true\"},{\"module_key\":\"pages\",\"enabled_at_team_level\":\"true\"}]}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            ProjectDetailsView team = TeamPageTest.openByLink(feeds, "11");
            TestApp.waitForText(team, "Feeds");
            Intent pages = null;
            // openModule returns null while the tile is missing; the loop stops at the first
            // intent or after 15 tries.
            for (int i = 0; i < 15 && pages == null; i++) // the grid has the module once the team's details are in
                pages = TeamPageTest.openModule(team, "Pages");
            assertEquals(CompanyInfoActivity.class.getName(), pages.getComponent().getClassName());
            // Built from the module's intent with no side-navigation extra, setup still forwards
            // straight to the team's first page.
            Robolectric.buildActivity(CompanyInfoActivity.class, pages).setup();
            Intent first = TestApp.nextScreen();
            assertEquals(NewReaderPostDetailActivityAsLandingPage.class.getName(), first.getComponent().getClassName());
            // 51001 is the id the test expects for the team's first page, not the intranet's
            // 22201.
            assertEquals("51001", first.getStringExtra("id"));
            // The landing-page post detail is held as a PageDetailActivity and loads its page into
            // the same pageWebView.
            PageDetailActivity page = Robolectric.buildActivity(NewReaderPostDetailActivityAsLandingPage.class, first).setup().get();
            assertEquals("https://demo.example.test:" + server.port() + "/mobile/pages/51001",
                    shadowOf((WebView) page.findViewById(R.id.pageWebView)).getLastLoadedUrl());
        }
    }
}
