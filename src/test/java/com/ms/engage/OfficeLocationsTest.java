/*
 * Robolectric tests drive the office-locations screens as alice against a StubServer. The first
 * case follows a link from the feed list to LocationScreen, filters it by typing, and opens a
 * location's LocationDetailsScreen. From that page it checks the intents started by a person's row
 * and by the region's row. The second case opens a location's page straight from a link with an
 * encoded id, then follows its people button into ColleaguesListView. Each next screen is built
 * from the intent the previous one recorded as started, because Robolectric records a start but
 * does not run the activity it names.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AssociateLocationView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.LocationDetailsScreen;
import com.ms.engage.ui.LocationScreen;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.people.fragment.EveryoneColleagueFragment;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A fixed phone-sized screen, so the rows are laid out and can be found by their text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OfficeLocationsTest {

    /** The office locations from a link: the list, a search, a location's page, its region's other locations and a person there. */
    @Test
    public void officeLocationsAreListedSearchedAndShownWithTheirRegionAndPeople() throws Exception {
        // The try-with-resources block closes the server when the case ends, even when an
        // assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // nextScreen() supplies the intent that sign-in left behind, and setup() carries the
            // feed list through create, start and resume.
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.openLink(feeds, "/sites/office_locations");
            // getNextStartedActivity() takes the oldest recorded start, which here is the one the
            // link produced.
            Intent opened = shadowOf(feeds).getNextStartedActivity();
            assertEquals(LocationScreen.class.getName(), opened.getComponent().getClassName());
            LocationScreen locations = Robolectric.buildActivity(LocationScreen.class, opened).setup().get();
            assertNotNull("the locations are not listed", TestApp.waitForText(locations, "Boston Office"));
            assertNotNull(TestApp.waitForText(locations, "Summer Street, Boston"));

            // the search: the server's matches
            ((EditText) locations.findViewById(R.id.filter_edit_text)).setText("Austin");
            // A view showing Austin does not prove that Boston has left the list, hence the wait
            // and the negative check that follow.
            View austin = TestApp.waitForText(locations, "Austin Office");
            // Gives the server's matches time to replace the whole list before absence is checked;
            // without it, Boston could still be present from the first load.
            TestApp.idle(500);
            // The lookup is limited to locationList, so text elsewhere on the screen does not
            // count.
            assertNull("the search still shows another location", TestApp.findText(locations.findViewById(R.id.locationList), "Boston Office"));
            ((View) austin.getParent()).performClick();

            // its page: the address, the people there, its region
            LocationDetailsScreen details = Robolectric.buildActivity(LocationDetailsScreen.class, shadowOf(locations).getNextStartedActivity()).setup().get();
            // The details screen is built from the intent that the Austin row's click recorded on
            // the list screen.
            assertNotNull("the location's page does not show its address", TestApp.waitForText(details, "Congress Avenue, Austin"));
            ((View) TestApp.waitForText(details, "Dave Dunn").getParent()).performClick();
            Intent person = shadowOf(details).getNextStartedActivity();
            assertEquals(ColleagueProfileView.class.getName(), person.getComponent().getClassName());
            // The profile is started with the person's id in the felixId extra, here Dave's
            // "2001".
            assertEquals("2001", person.getStringExtra("felixId"));
            // Tapping the region's name opens the screen for that region's locations.
            TestApp.waitForText(details, "Americas").performClick();
            AssociateLocationView region = Robolectric.buildActivity(AssociateLocationView.class, shadowOf(details).getNextStartedActivity()).setup().get();
            assertNotNull("the region's other locations are not shown", TestApp.waitForText(region, "Boston Office"));
            // Pune is in another region, so the whole window must not show it.
            assertNull(TestApp.findText(region.getWindow().getDecorView(), "Pune Office"));
        }
    }

    /** A location's people, from its page: the directory's Everyone tab lists those of that location only (filter_by_location). */
    @Test
    public void aLocationsPeopleAreTheDirectoryOfThatLocation() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // The location id 41102 is Base64-encoded with NO_WRAP, so no line break ends up in
            // the link's path.
            TestApp.openLink(feeds, "/mlink/office_location/" + Base64.encodeToString("41102".getBytes(), Base64.NO_WRAP));
            // This link opens the details page directly, with no list screen in between.
            LocationDetailsScreen details = Robolectric.buildActivity(LocationDetailsScreen.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            // Waiting for the address makes sure the location has loaded before its people button
            // is tapped.
            TestApp.waitForText(details, "Summer Street, Boston");
            details.findViewById(R.id.pplAtLocation).performClick();
            Intent opened = shadowOf(details).getNextStartedActivity();
            assertEquals(ColleaguesListView.class.getName(), opened.getComponent().getClassName());
            ColleaguesListView people = Robolectric.buildActivity(ColleaguesListView.class, opened).setup().get();
            View everyone = null;
            // ColleaguesListView holds several tab fragments; the Everyone tab is picked by its
            // type, and everyone stays null if no such fragment exists.
            for (Fragment tab : people.getSupportFragmentManager().getFragments()) {
                if (tab instanceof EveryoneColleagueFragment)
                    everyone = tab.requireView();
            }
            assertNotNull("the location's people are not listed", TestApp.waitForText(everyone, "Carol Clark"));
            // Bob belongs to another location, so the filtered tab must not list him.
            assertNull("a person of another location is listed", TestApp.findText(everyone, "Bob Baker"));
        }
    }
}
