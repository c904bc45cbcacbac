package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class WikiTest {

    /** The wikis module opens on its All tab, which lists the server's wiki; opening it lists its sub-wiki. */
    @Test
    public void theAllTabListsTheWikisAndAWikiItsSubWikis() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // the wiki list as the /user/wikis/list link opens it (LinkifyWithMangoApps)
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true);
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, next).setup().get();
            TextView title = TestApp.waitForText(wikis, "Onboarding guide");
            assertNotNull("the All tab does not list the wiki Onboarding guide", title);

            // the row (posts_item.xml: its post_container)
            View row = title;
            while (row.getId() != R.id.post_container)
                row = (View) row.getParent();
            row.performClick();
            assertNotNull("the wiki does not list its sub-wiki First week", TestApp.waitForText(wikis, "First week"));
        }
    }

    /** The wikis' search, from the menu's Wikis, lists the wikis whose title or text holds the words: both Budget wikis, and none for a word no wiki holds. */
    @Test
    @Config(qualifiers = "w411dp-h3000dp") // the menu's rows down to Wikis
    public void theSearchListsTheWikisThatHoldTheWords() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            for (String title : new String[]{"Budget 2025", "Budget review"})
                TestApp.asUser(server, "bob", "bob-pass", "POST", "wikis.json", "{\"ms_request\":{\"wiki\":{\"title\":\"" + title + "\",\"description\":\"<p>Numbers.</p>\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, TestApp.openFromMenu(landing, "Wikis")).setup().get();
            wikis.findViewById(R.id.searchBtn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the search view opens after 100 ms
            EditText query = wikis.findViewById(R.id.editQuery);
            View results = wikis.findViewById(R.id.container);
            query.setText("Budget");
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull("the search does not list Budget 2025", TestApp.waitForText(results, "Budget 2025"));
            assertNotNull("the search does not list Budget review", TestApp.findText(results, "Budget review"));
            assertNull(TestApp.findText(results, "Onboarding guide"));

            query.setText("Quokka");
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull("the search for a word no wiki holds does not end", TestApp.waitForText(results, "No results for \"Quokka\""));
            assertNull(TestApp.findText(results, "Budget"));

            // eight searches more fill the ten recent ones; Quokka searched again moves up, and Budget stays among them
            for (String word : new String[]{"Alpaca", "Bison", "Camel", "Dingo", "Eland", "Ferret", "Gecko", "Heron", "Quokka"}) {
                query.setText(word);
                query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                TestApp.waitForText(results, "No results for \"" + word + "\"");
            }
            query.setText("");
            assertNotNull("the search again drops Budget from the recent searches", TestApp.waitForText(results, "Budget"));
        }
    }
}
