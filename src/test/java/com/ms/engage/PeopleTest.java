/*
 * Two Robolectric cases check the people directory, ColleaguesListView, against a StubServer. The
 * first checks that the Everyone tab lists the server's people, opens Bob's profile, and reaches
 * MASearchView through the header's menu, where the server's matches appear as text is typed. The
 * second filters the Everyone tab by an office location picked in LocationSelection, and hands the
 * picker's result back to the directory by hand. The caches are static and outlive a case within
 * the run, so each case clears what would otherwise leak into the other.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.LocationSelection;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.people.fragment.EveryoneColleagueFragment;
import com.ms.engage.ui.search.MASearchView;

import com.ms.engage.utils.Utility;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the directory's rows fit in it
public class PeopleTest {

    /** The directory lists everyone from the server, once posts are seen too, finds on the server, and a tap opens the colleague's profile. */
    @Test
    public void theDirectoryListsFindsAndOpensAColleaguesProfile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            MAColleaguesCache.master.clear(); // as on a new start: the other case's people stay in memory
            MAColleaguesCache.everyone.clear();
            // Frank posts through the API as himself before alice signs in, so his post is in her
            // feed.
            TestApp.asUser(server, "frank", "frank-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Frank's first week.\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.feedList(Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get(), "Frank's first week."); // Frank, its author, is known to the app from his post
            TestApp.await(() -> Utility.isServerVersion16_0(RuntimeEnvironment.getApplication())); // the header's menu follows the configuration
            ColleaguesListView people = TestApp.openPeople();
            // The returned TextView is the name in Bob's row; its parent holds the row's
            // colleague_container.
            TextView bob = TestApp.waitForText(people, "Bob Baker");
            assertNotNull("the Everyone tab does not list Bob Baker", bob);
            View everyone = null;
            for (Fragment tab : people.getSupportFragmentManager().getFragments())
                if (tab instanceof EveryoneColleagueFragment)
                    everyone = tab.requireView();
            // The lookup is limited to the Everyone tab's view, so a name in another tab does not
            // count.
            assertNotNull("the Everyone tab lists the authors of the posts seen, not the server's directory", TestApp.waitForText(everyone, "Alice Archer"));
            // The large spinner is gone once the tab's loading has finished.
            assertEquals(View.GONE, everyone.findViewById(R.id.progressLarge).getVisibility());

            ((View) bob.getParent()).findViewById(R.id.colleague_container).performClick();
            Intent profile = shadowOf(people).getNextStartedActivity();
            assertEquals(ColleagueProfileView.class.getName(), profile.getComponent().getClassName());
            // Bob's id travels to the profile in the felixId extra.
            assertEquals("2", profile.getStringExtra("felixId"));
            ColleagueProfileView bobsProfile = Robolectric.buildActivity(ColleagueProfileView.class, profile).setup().get();
            assertNotNull("the profile does not show his title", TestApp.waitForText(bobsProfile, "Engineer"));
            // The profile opens on its first page.
            assertEquals(0, ((ViewPager) bobsProfile.findViewById(R.id.viewpager)).getCurrentItem());

            // on this 16.0 domain with Solr search the directory's search bar is hidden: the header's menu offers "Search in People",
            // whose screen shows what the server finds as the user types
            people.findViewById(R.id.whats_new_dirct_msg_action).performClick();
            // Gives the popup time to show before the latest popup window is read.
            TestApp.idle(100);
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The entry's label joins str_search_in with ConfigurationCache.ColleagueLabel, so it
            // follows whatever word the configuration uses for people.
            View item = TestApp.findText(menu, people.getString(R.string.str_search_in) + " " + ConfigurationCache.ColleagueLabel);
            assertNotNull("the header's menu offers no search in the directory", item);
            // The label text has no listener of its own; climbing the parents reaches the view
            // that takes the click.
            while (!item.hasOnClickListeners())
                item = (View) item.getParent();
            item.performClick();
            Intent open = shadowOf(people).getNextStartedActivity();
            assertEquals(MASearchView.class.getName(), open.getComponent().getClassName());
            MASearchView search = Robolectric.buildActivity(MASearchView.class, open).setup().get();
            // Carol must be absent before typing, so her later appearance comes from the search.
            assertNull("the search shows Carol Clark before it is asked", TestApp.findText(search.getWindow().getDecorView(), "Carol Clark"));
            ((EditText) search.findViewById(R.id.editQuery)).setText("carol");
            assertNotNull("searching the server does not find Carol Clark", TestApp.waitForText(search, "Carol Clark"));
        }
    }

    /** The Everyone tab's filter picks an office location in the location picker; the tab then lists that location's people only. */
    @Test
    public void theDirectoryIsFilteredByAnOfficeLocation() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ColleaguesListView people = TestApp.openPeople();
            // The filter action is found in the header bar by its drawable's tag; the lookup gives
            // null if the action is missing, hence the combined check below.
            View filter = people.getHeaderBar().getActionBtnTextByTag(R.drawable.feed_filter);
            assertTrue("the Everyone tab offers no location filter", filter != null && filter.isShown());
            filter.performClick();
            // The picker is started for a result, and Robolectric does not deliver that result on
            // its own.
            IntentForResult pick = shadowOf(people).getNextStartedActivityForResult();
            LocationSelection locations = Robolectric.buildActivity(LocationSelection.class, pick.intent).setup().get();
            // row() gives the row around the Boston text, and its locationItem is the part that
            // takes the tap.
            TestApp.row(TestApp.waitForText(locations, "Boston Office")).findViewById(R.id.locationItem).performClick();
            // Done is found by its string resource tag and sets the picker's result.
            locations.getWindow().getDecorView().findViewWithTag(R.string.done).performClick();
            // Hands the picker's result code and intent back to the directory together with the
            // request intent, as the platform would on return.
            shadowOf(people).receiveResult(pick.intent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());

            View everyone = null;
            for (Fragment tab : people.getSupportFragmentManager().getFragments())
                if (tab instanceof EveryoneColleagueFragment)
                    everyone = tab.requireView();
            assertNotNull("the location's people are not listed", TestApp.waitForText(everyone, "Carol Clark"));
            // waitForNoText gives null once Bob is no longer shown.
            assertNull("a person of another location is listed", TestApp.waitForNoText(everyone, "Bob Baker"));
            Cache.selectedLocations.clear(); // the app keeps the filter: the other case's directory lists everyone
        }
    }
}
