/*
 * Checks that a team's page lands on its feeds module and that the team wall lists the team's
 * posts. Alice signs in and taps Engineering in the groups list. The test checks that the tap
 * starts the team page and that the page shows Feeds once its tour is dismissed. It then starts
 * the wall directly with the extras the feeds module passes, and waits for the team's seeded post.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the wall's rows fit in it
public class TeamWallTest {

    /** A team's page lands on its feeds module, the team wall, which shows the team's posts. */
    @Test
    public void theTeamPageShowsTheTeamsWall() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            GroupListViewKt list = TestApp.openGroups();
            // Waits until the list shows Engineering, so the row can be tapped.
            TextView engineering = TestApp.waitForText(list, "Engineering");
            assertNotNull("the groups list does not show Engineering", engineering);

            ((View) engineering.getParent()).findViewById(R.id.project_main_layout).performClick();
            Intent team = shadowOf(list).getNextStartedActivity();
            assertEquals(ProjectDetailsView.class.getName(), team.getComponent().getClassName());
            ProjectDetailsView page = Robolectric.buildActivity(ProjectDetailsView.class, team).setup().get();
            // The tour has to be dismissed before the page loads its team.
            TestApp.dismissTour(page);
            assertNotNull("the team page does not land on its feeds module", TestApp.waitForText(page, "Feeds"));

            // the wall as the page's feeds module opens it (Robolectric cannot host the page's tab activity)
            Intent feeds = new Intent(page, ProjectWallScreen.class)
                    .putExtra("showHeader", true).putExtra("projectId", "11").putExtra("FROM_LINK", false);
            ProjectWallScreen wall = Robolectric.buildActivity(ProjectWallScreen.class, feeds).setup().get();
            // The post's text is expected from the stub server's seeded data for the team.
            assertNotNull("the team's wall does not show the team's post", TestApp.waitForText(wall, "Engineering sync moves to Thursday."));
        }
    }
}
