/*
 * Covers trackers across native screens and their web views: the list opened from a link, pinning,
 * the form and an entry posted to it, the library's submissions entry, and an entry's activity
 * reached from its own link. Robolectric renders no web content, so each test reads the URL a web
 * view last loaded and fetches it from the stub server itself, sending the cookie CookieManager
 * holds for that URL, then checks the page's text. A successful fetch shows that the screen handed
 * its session to the web view. As in the other tests, each next screen is built from the intent
 * the previous one started.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.model.LibraryItemModel;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.library.LibraryActivity;
import com.ms.engage.ui.library.TrackerSubmissionScreen;
import com.ms.engage.ui.library.fragment.LibraryItemListFragment;
import com.ms.engage.ui.trackers.TrackerDetailsWebView;
import com.ms.engage.ui.trackers.TrackersListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class TrackersTest {

    /** A library list's row (its tag is the row's model) that holds the view. */
    private static View libraryRow(View view) {
        // Checks the view itself first and then climbs its parents until one has the itemContainer
        // id, so the view passed in may already be the row.
        while (view.getId() != R.id.itemContainer)
            view = (View) view.getParent();
        return view;
    }

    /** The trackers list, a pin the server keeps, and a tracker's form opened with the session. */
    @Test
    public void aTrackerIsPinnedAndItsFormOpens() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            TestApp.openLink(landing, "/user/v2/trackers");
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(TrackersListView.class.getName(), open.getComponent().getClassName());
            TrackersListView trackers = Robolectric.buildActivity(TrackersListView.class, open).setup().get();

            TextView expenses = TestApp.waitForText(trackers, "Expense claims");
            assertNotNull("the trackers do not show Expense claims", expenses);
            assertNotNull("the trackers do not show the team's tracker", TestApp.waitForText(trackers, "Bug reports"));

            // pin it: the server keeps it among the pinned
            row(expenses).findViewById(R.id.pin_it).performClick();
            TestApp.idle(500);
            JSONArray pinned = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/trackers.json?filter=pinned", null).getJSONArray("trackers");
            // Once this tracker is pinned, the server's pinned filter must return two trackers.
            assertEquals(2, pinned.length());

            // its form opens in the web view, which has the session to load it
            row(TestApp.waitForText(trackers, "Expense claims")).performClick();
            // Tapping the row starts the web view screen; the class is checked before the activity
            // is built.
            Intent form = shadowOf(trackers).getNextStartedActivity();
            assertEquals(TrackerDetailsWebView.class.getName(), form.getComponent().getClassName());
            TrackerDetailsWebView details = Robolectric.buildActivity(TrackerDetailsWebView.class, form).setup().get();
            TestApp.idle(300);
            String url = shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadedUrl();
            // The loaded URL must hold the tracker path the stub server serves for this form.
            assertTrue(url, url.contains("/mobile/v2/trackers/26021"));
            // Requests the path from "mobile/" onward with the cookie stored for the URL; a 200
            // that names the tracker shows the session reached the web view.
            HttpURLConnection page = TestApp.request(server, "GET", url.substring(url.indexOf("mobile/")), CookieManager.getInstance().getCookie(url), null);
            assertEquals(200, page.getResponseCode());
            assertTrue(TestApp.text(page).contains("Expense claims"));

            // an entry sent from the form (its fields, as the web view posts them) is kept
            HttpURLConnection sent = TestApp.request(server, "POST", url.substring(url.indexOf("mobile/")), CookieManager.getInstance().getCookie(url), "value=Taxi+to+the+airport");
            assertEquals("the form's entry is not kept: " + TestApp.text(sent), 200, sent.getResponseCode());
            // her submissions, from the library's tracker item: the newest, her entry, opens on its page
            TestApp.openLink(landing, "/user/libraries");
            LibraryActivity libraries = Robolectric.buildActivity(LibraryActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            // The library tree opens level by level, Handbooks and then Onboarding, to reach the
            // tracker item.
            libraryRow(TestApp.waitForText(libraries, "Handbooks")).performClick();
            libraryRow(TestApp.waitForText(libraries, "Onboarding")).performClick();
            View item = libraryRow(TestApp.waitForText(libraries, "Expense claims"));
            LibraryItemListFragment items = (LibraryItemListFragment) libraries.getSupportFragmentManager().findFragmentByTag("LibraryCategoryListFragment");
            // Calls the adapter's row menu listener directly with a fake menu item for the
            // view-submissions action, which skips the popup menu; the row's tag supplies the
            // item's model.
            items.getAdapter().new MyMenuItemClickListener(libraries, (LibraryItemModel) item.getTag(), item).onMenuItemClick(new RoboMenuItem(R.id.viewUrSubmissions));
            TrackerSubmissionScreen submissions = TestApp.open(TrackerSubmissionScreen.class);
            WebView submission = submissions.findViewById(R.id.webView);
            // Waits until the web view has loaded some URL, since the submissions page loads after
            // the screen opens.
            TestApp.await(() -> shadowOf(submission).getLastLoadedUrl() != null);
            String entry = shadowOf(submission).getLastLoadedUrl();
            assertTrue("the submission is not an entry's page: " + entry, String.valueOf(entry).contains("/mobile/v2/tracker/data/"));
            // Fetching that entry's page with the session must return the text posted above, which
            // shows the newest submission is this entry.
            assertTrue("the newest submission is not her entry", TestApp.text(TestApp.request(server, "GET", entry.substring(entry.indexOf("mobile/")),
                    CookieManager.getInstance().getCookie(entry), null)).contains("Taxi to the airport"));
        }
    }

    /** An entry's link opens the entry, whose activity shows its approver's comment. */
    @Test
    public void anEntrysActivityShowsItsComments() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // alice's expense claim, its row in the link Base64-coded
            TestApp.openLink(landing, "/user/v2/tracker/data/" + Base64.getEncoder().encodeToString("tracker_datarow_id=26022".getBytes(StandardCharsets.UTF_8)));
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(TrackerDetailsWebView.class.getName(), open.getComponent().getClassName());
            TrackerDetailsWebView entry = Robolectric.buildActivity(TrackerDetailsWebView.class, open).setup().get();
            TestApp.idle(300);
            String url = shadowOf((WebView) entry.findViewById(R.id.webview)).getLastLoadedUrl();
            HttpURLConnection page = TestApp.request(server, "GET", url.substring(url.indexOf("mobile/")), CookieManager.getInstance().getCookie(url), null);
            assertTrue("the entry's page is not the expense claim", TestApp.text(page).contains("Expense claims"));

            // The more-actions button is found by its drawable id used as a tag; its options open
            // in a popup window.
            entry.getWindow().getDecorView().findViewWithTag(R.drawable.more_action).performClick();
            TestApp.idle(100);
            // The application's shadow holds the latest popup window, and the option list sits
            // inside its content view.
            ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_option_list);
            // Locates the View activity option by its text, takes its position from the list, and
            // clicks through the list so the item click listener runs.
            int position = menu.getPositionForView(TestApp.findText(menu, entry.getString(R.string.str_view_activity)));
            menu.performItemClick(menu.getChildAt(position), position, position);
            Intent activity = shadowOf(entry).getNextStartedActivity();
            assertEquals(PostCommentListView.class.getName(), activity.getComponent().getClassName());
            PostCommentListView comments = Robolectric.buildActivity(PostCommentListView.class, activity).setup().get();
            assertNotNull("the entry's activity does not show the approver's comment", TestApp.waitForText(comments, "Approved: the receipts match."));
            // The entry's activity opens read-only, so neither the comment box nor the send button
            // is shown.
            assertFalse("the read-only activity offers a comment box", comments.findViewById(R.id.compose_message_edit_text).isShown());
            assertFalse("the read-only activity offers Send", comments.findViewById(R.id.send_btn_lyt).isShown());
        }
    }
}
