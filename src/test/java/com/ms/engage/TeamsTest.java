/*
 * Checks the groups list against the stub server's seeded teams. The first test signs alice in,
 * opens All Groups, taps Engineering and checks the page that starts: the team id it carries, its
 * landing module, the side header's name, and that the header does not show the app's name. The
 * second test signs bob in and checks that his My tab lists Engineering and Everyone.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.ProjectDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class TeamsTest {

    /** The groups list shows the server's teams, and a tap opens the team's page. */
    @Test
    public void theGroupsListShowsTheTeamsAndOpensOne() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            GroupListViewKt list = TestApp.openGroups();
            // Waits until the list has loaded the server's teams.
            TextView engineering = TestApp.waitForText(list, "Engineering");
            assertNotNull("the groups list does not show Engineering", engineering);

            ((View) engineering.getParent()).findViewById(R.id.project_main_layout).performClick();
            Intent team = shadowOf(list).getNextStartedActivity();
            assertEquals(ProjectDetailsView.class.getName(), team.getComponent().getClassName());
            // The list passes the team's id, 11 for Engineering, as projectId.
            assertEquals("11", team.getStringExtra("projectId"));
            ProjectDetailsView page = Robolectric.buildActivity(ProjectDetailsView.class, team).setup().get();
            TestApp.dismissTour(page);
            assertNotNull("the team page does not show its landing module", TestApp.waitForText(page, "Feeds"));
            assertEquals("the team page's side header", "Engineering", ((TextView) page.findViewById(R.id.project_name)).getText().toString());
            // Only the header bar is searched, so the app's name may appear elsewhere on the page.
            assertNull("the header shows the app's name", TestApp.findText(page.findViewById(R.id.header_bar), "Engage"));
        }
    }

    /** My Groups lists the teams the user is a member of. */
    @Test
    public void myGroupsListsTheUsersTeams() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            TestApp.nextScreen();
            GroupListViewKt list = TestApp.openGroups();
            assertNotNull("All Groups does not list Everyone", TestApp.waitForText(list, "Everyone"));
            ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(0); // the My tab
            View my = list.getCurrentFragment().requireView();
            // A fixed idle lets the My tab load, since findText below looks only once and does not
            // wait.
            TestApp.idle(1000);
            assertNotNull("My Groups does not list Engineering", TestApp.findText(my, "Engineering"));
            assertNotNull("My Groups does not list Everyone", TestApp.findText(my, "Everyone"));
        }
    }
}
