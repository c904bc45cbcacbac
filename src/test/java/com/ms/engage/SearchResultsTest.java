/*
 * Checks the full-network search reached from the groups list's menu. A query loads the server's
 * results page in the web view, and each search then shows among the recent searches on later
 * openings of the screen until they are cleared, while the saved searches stay. Robolectric's web
 * view does not fetch pages, so the test fetches the loaded URL itself with the app's cookie.
 * Three search screens are built from the same intent, and each later one shows what the searches
 * before it left in the recent list.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.search.MASearchView;
import com.ms.engage.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchResultsTest {

    /**
     * Polls the activity's window up to 600 times, 50 ms apart (about 30 s), returning a view that
     * shows the text, or null once the time is up.
     */
    private static View waitFor(Activity activity, String text) throws InterruptedException {
        View found = null;
        for (int i = 0; i < 600 && found == null; i++) {
            TestApp.idle(50);
            found = TestApp.findText(activity.getWindow().getDecorView(), text);
        }
        return found;
    }

    /** solr_based_search gives the groups list's menu a full-network search; a search's results page keeps it among the recent searches (with the saved ones) until they are cleared. */
    @Test
    public void aSearchIsKeptAmongTheRecentOnesUntilCleared() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // the groups list, as its menu shortcut (/user/teams/group/index) opens it
            TestApp.openLink(feeds, "/user/teams/group/index");
            GroupListViewKt groups = Robolectric.buildActivity(GroupListViewKt.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            TestApp.idle(300);
            groups.findViewById(R.id.whats_new_dirct_msg_action).performClick();
            TestApp.idle(100);
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            View item = TestApp.findText(menu, groups.getString(R.string.str_search_in_full_nw));
            assertNotNull("the menu offers no full-network search", item);
            // Climbs from the matched text to the nearest ancestor with a click listener, since
            // the text view itself may not take the click.
            while (!item.hasOnClickListeners())
                item = (View) item.getParent();
            item.performClick();
            Intent open = shadowOf(groups).getNextStartedActivity();
            assertEquals(MASearchView.class.getName(), open.getComponent().getClassName());

            MASearchView search = Robolectric.buildActivity(MASearchView.class, open).setup().get();
            assertNotNull("the saved search is not listed", waitFor(search, "Release plans"));
            EditText query = search.findViewById(R.id.editQuery);
            query.setText("Thursday");
            // Fires the keyboard's search action as if it were pressed, which submits the query.
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestApp.idle(300);
            WebView results = search.findViewById(R.id.searchWebView);
            // Only the URL the web view was asked to load is known, so it is checked and then
            // fetched by hand.
            String url = shadowOf(results).getLastLoadedUrl();
            assertTrue(url, url.contains("/mobile/search/index") && url.contains("keyword=Thursday"));
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection(); // the web view's fetch
            // Sends the app's session cookie with the request, as the web view would.
            page.setRequestProperty("Cookie", Utility.getCookie());
            try (InputStream in = page.getInputStream()) {
                assertTrue("the results miss the post", new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Engineering sync moves to Thursday."));
            }

            // A second screen from the same intent shows whether the first search was kept.
            MASearchView again = Robolectric.buildActivity(MASearchView.class, open).setup().get();
            assertNotNull("the search is not among the recent ones", waitFor(again, "Thursday"));
            // a search made since on the results page (its script fetches the new keyword's page): the screen opened once more shows its list held, then the server's
            page = (HttpURLConnection) new URL(url.replace("keyword=Thursday", "keyword=Welcome")).openConnection();
            page.setRequestProperty("Cookie", Utility.getCookie());
            // Only the request matters here, so the response is closed unread.
            page.getInputStream().close();
            // Opened after that fetch, so its recent list can hold the new keyword.
            MASearchView third = Robolectric.buildActivity(MASearchView.class, open).setup().get();
            assertNotNull("the search made since is not among the recent ones", waitFor(third, "Welcome"));
            // Clears from the second screen; the confirmation dialog's positive button must also
            // be clicked for the clearing to happen.
            again.findViewById(R.id.clearBtn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle(1000);
            // After a second's wait the cleared screen must no longer show the recent search but
            // still list the saved one.
            assertNull("the recent searches are still shown", TestApp.findText(again.getWindow().getDecorView(), "Thursday"));
            assertNotNull("the saved search is gone", TestApp.findText(again.getWindow().getDecorView(), "Release plans"));
        }
    }
}
