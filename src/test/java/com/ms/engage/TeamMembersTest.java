package com.ms.engage;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectMembersScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamMembersTest {

    /** A team's members module lists its members from the server. */
    @Test
    public void theMembersModuleListsTheTeamsMembers() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ProjectDetailsView page = TestApp.openTeam(TestApp.openGroups(), "Engineering");

            // as the page's members module opens it (Robolectric cannot host the page's tab activity)
            Intent members = new Intent(page, ProjectMembersScreen.class)
                    .putExtra("projectId", "11").putExtra("FROM_LINK", false).putExtra("showHeader", true);
            ProjectMembersScreen screen = Robolectric.buildActivity(ProjectMembersScreen.class, members).setup().get();
            assertNotNull("the members list does not show Bob Baker", TestApp.waitForText(screen, "Bob Baker"));
        }
    }
}
