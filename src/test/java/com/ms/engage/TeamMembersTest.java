/*
 * Signs alice in against a stub server and opens the members screen directly by intent, with
 * projectId, FROM_LINK false and showHeader true. It covers three paths: listing team 11's
 * members, inviting colleague Carol through AddCoworkerScreen, and inviting a guest by e-mail
 * through InviteGuestUserActivity for team 54001. Each invitation is first confirmed by polling
 * the server's members JSON. Pause and resume on the members screen's controller then bring it
 * back in front, and the test expects the new member in its list.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.InviteGuestUserActivity;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectMembersScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamMembersTest {

    /** A team's members module lists its members from the server. */
    @Test
    public void theMembersModuleListsTheTeamsMembers() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // The team page is used only as the context of the members intent.
            ProjectDetailsView page = TestApp.openTeam(TestApp.openGroups(), "Engineering");

            // as the page's members module opens it (Robolectric cannot host the page's tab activity)
            Intent members = new Intent(page, ProjectMembersScreen.class)
                    .putExtra("projectId", "11").putExtra("FROM_LINK", false).putExtra("showHeader", true);
            ProjectMembersScreen screen = Robolectric.buildActivity(ProjectMembersScreen.class, members).setup().get();
            assertNotNull("the members list does not show Bob Baker", TestApp.waitForText(screen, "Bob Baker"));
        }
    }

    /** The members screen's add entry invites a colleague (Carol) into the team: the server keeps her as a member and the screen lists her. */
    @Test
    public void aColleagueInvitedFromTheMembersScreenIsAMember() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            TestApp.waitForText(TestApp.openGroups(), "Engineering");
            Intent members = new Intent(RuntimeEnvironment.getApplication(), ProjectMembersScreen.class)
                    .putExtra("projectId", "11").putExtra("FROM_LINK", false).putExtra("showHeader", true);
            // The controller is kept so the screen can be paused and resumed after the invitation.
            ActivityController<ProjectMembersScreen> controller = Robolectric.buildActivity(ProjectMembersScreen.class, members).setup();
            ProjectMembersScreen screen = controller.get();
            TestApp.waitForText(screen, "Bob Baker");

            // The add entry is found by its drawable tag. For team 11 the tap starts
            // AddCoworkerScreen directly.
            screen.getWindow().getDecorView().findViewWithTag(R.drawable.action_add).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(AddCoworkerScreen.class.getName(), opened.getComponent().getClassName());
            // Robolectric only records the started intent, so the test builds the invite screen
            // from it.
            AddCoworkerScreen invite = Robolectric.buildActivity(AddCoworkerScreen.class, opened).setup().get();
            View carol = TestApp.waitForText(invite, "Carol Clark");
            ListView people = invite.findViewById(R.id.colleagues_list);
            // Passing Carol's row view and its position selects her as a tap on the row would.
            people.performItemClick(carol, people.getPositionForView(carol), 0);
            invite.getWindow().getDecorView().findViewWithTag(R.string.done).performClick();
            // Confirms the dialog that Done opens.
            TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
            String kept = "";
            // Polls at most 120 rounds of idle(250) and stops once the members JSON names Carol.
            // The list is read as bob, another member of the team.
            for (int i = 0; i < 120 && !kept.contains("Carol Clark"); i++) {
                TestApp.idle(250);
                kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "groups/11/members.json", null).toString();
            }
            assertTrue("the invited colleague is not a member of the group", kept.contains("Carol Clark"));
            // After a successful invitation the invite screen finishes itself.
            assertTrue("the invitation does not close its screen", invite.isFinishing());
            controller.pause().resume(); // back on the members screen
            assertNotNull("the members screen does not list the invited colleague", TestApp.waitForText(screen, "Carol Clark"));
        }
    }

    /** On the members screen of a team that takes guests (Partners), the add entry offers Add guest user; the guest invited there by e-mail is a member and listed. */
    @Test
    public void aGuestInvitedFromTheMembersScreenIsAMember() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            TestApp.waitForText(TestApp.openGroups(), "Partners");
            TestApp.await(() -> MATeamsCache.getProject("54001") != null && MATeamsCache.getProject("54001").isMyGroup
                    && MATeamsCache.getProject("54001").isGuestEnabled); // the members screen takes the kept team: its add entry's popup needs both
            Intent members = new Intent(RuntimeEnvironment.getApplication(), ProjectMembersScreen.class)
                    .putExtra("projectId", "54001").putExtra("FROM_LINK", false).putExtra("showHeader", true);
            ActivityController<ProjectMembersScreen> controller = Robolectric.buildActivity(ProjectMembersScreen.class, members).setup();
            ProjectMembersScreen screen = controller.get();
            TestApp.waitForText(screen, "Alice");
            TestApp.idle(500); // the screen's own requests (the team's details) are answered before the tap
            // The flags are checked again after the screen's own requests are answered, because
            // the add entry's popup depends on both at the moment of the tap.
            TestApp.await(() -> MATeamsCache.getProject("54001").isMyGroup && MATeamsCache.getProject("54001").isGuestEnabled);

            screen.getWindow().getDecorView().findViewWithTag(R.drawable.action_add).performClick();
            // On this team the add entry opens a popup instead of starting an activity. The
            // popup's option list is taken from the application's latest popup window.
            ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_option_list);
            options.measure(0, 0);
            // A ListView has no child rows until it is laid out, so it is measured and laid out
            // here by hand at 400 by 2000.
            options.layout(0, 0, 400, 2000);
            int guest = 0;
            // Scans the rows for the one tagged with str_add_guest_user. If no row matches, guest
            // equals the child count, which the next assertion rejects.
            while (guest < options.getChildCount() && !Integer.valueOf(R.string.str_add_guest_user).equals(options.getChildAt(guest).getTag()))
                guest++;
            assertTrue("the add entry does not offer Add guest user", guest < options.getChildCount());
            // The item id is taken from the list's adapter at that position.
            options.performItemClick(options.getChildAt(guest), guest, options.getItemIdAtPosition(guest));
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(InviteGuestUserActivity.class.getName(), opened.getComponent().getClassName());
            InviteGuestUserActivity invite = Robolectric.buildActivity(InviteGuestUserActivity.class, opened).setup().get();
            ((EditText) invite.findViewById(R.id.et_email_ids)).setText("hank@partner.example.test");
            invite.findViewById(R.id.action_btn).performClick();
            // Confirms the invitation in the dialog that the action button opens.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invite_btn).performClick();
            String kept = "";
            // Polls at most 120 rounds of idle(250) as alice until team 54001's members JSON
            // contains the guest's address.
            for (int i = 0; i < 120 && !kept.contains("hank@partner.example.test"); i++) {
                TestApp.idle(250);
                kept = TestApp.asUser(server, "alice", "alice-pass", "GET", "groups/54001/members.json", null).toString();
            }
            assertTrue("the invited guest is not a member of the team", kept.contains("hank@partner.example.test"));
            controller.pause().resume(); // back on the members screen
            // The screen is searched for "hank", a part of the address, rather than for the whole
            // address.
            assertNotNull("the members screen does not list the invited guest", TestApp.waitForText(screen, "hank"));
        }
    }
}
