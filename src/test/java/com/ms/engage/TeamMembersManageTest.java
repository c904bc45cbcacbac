/*
 * Drives the team members screen as alice, the team's creator, against a stub server, and checks
 * each change on the server rather than on the screen. role reads a member's role from
 * groups/<id>/members.json; act taps a member's row and then an action in the sheet it opens;
 * openMembers builds the screen with the extras it reads. In these tests the role reads "G" after
 * Make admin, "B" after Remove admin, and null once the member is removed.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ProjectMembersScreen;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamMembersManageTest {

    /** The member's role in the team as the server lists its members. */
    private static String role(StubServer server, String team, String name) throws Exception {
        // Fetches the list on each call, so it reflects the server's state after the preceding
        // act.
        JSONArray members = TestApp.asUser(server, "alice", "alice-pass", "GET", "groups/" + team + "/members.json", null).getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("name").equals(name))
                return members.getJSONObject(i).getString("role");
        }
        // Null means no member has exactly this name, which the removal check depends on.
        return null;
    }

    /** Taps the member's row, then the action of the sheet it opens. */
    private static void act(ProjectMembersScreen screen, String member, String action) throws InterruptedException {
        ((View) TestApp.waitForText(screen, member).getParent()).findViewById(R.id.colleague_container).performClick();
        TestApp.idle(300);
        View item = TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        // The label found as text is not itself clickable. This climbs to the nearest ancestor
        // that has an Integer tag and a click listener, which is the sheet's item.
        while (!(item.getTag() instanceof Integer) || !item.hasOnClickListeners())
            item = (View) item.getParent();
        item.performClick();
        // Gives the action's request time to reach the server before role reads it back.
        TestApp.idle(800);
    }

    private static ProjectMembersScreen openMembers(String id) {
        Intent members = new Intent(RuntimeEnvironment.getApplication(), ProjectMembersScreen.class)
                .putExtra("projectId", id).putExtra("FROM_LINK", false).putExtra("showHeader", true);
        return Robolectric.buildActivity(ProjectMembersScreen.class, members).setup().get();
    }

    /** The team's creator finds a member, makes him an admin and no longer, and removes him from the team. */
    @Test
    public void theCreatorManagesTheMembers() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // Waits for All Groups to list Engineering before team 11's members screen is opened.
            TestApp.waitForText(TestApp.openGroups(), "Engineering");
            ProjectMembersScreen screen = openMembers("11");
            TestApp.waitForText(screen, "Bob Baker");

            screen.searchItem("Bob");
            TestApp.idle(800);
            // The search result is read from the static MAColleaguesCache.searchColleaguesList;
            // "Bob" must match exactly one entry, Bob Baker.
            assertEquals("the members search does not find Bob", "Bob Baker", MAColleaguesCache.searchColleaguesList.get(0).name);
            assertEquals(1, MAColleaguesCache.searchColleaguesList.size());

            act(screen, "Bob Baker", "Make admin");
            assertEquals("G", role(server, "11", "Bob Baker"));
            act(screen, "Bob Baker", "Remove admin");
            assertEquals("B", role(server, "11", "Bob Baker"));
            act(screen, "Bob Baker", "Remove member");
            // Remove member asks for confirmation first; the dialog's yes button sends the
            // removal.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(800);
            assertNull("Bob is still a member", role(server, "11", "Bob Baker"));
            // A fresh screen loads the list anew. Waiting for Alice ensures it has loaded before
            // Bob's absence is asserted.
            ProjectMembersScreen again = openMembers("11");
            TestApp.waitForText(again, "Alice");
            assertNull("the members list still shows Bob", TestApp.findText(again.getWindow().getDecorView(), "Bob Baker"));
        }
    }


    /** In a group chat's members, its creator makes a member an admin and no longer. */
    @Test
    public void aGroupChatsCreatorMakesAnAdmin() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // The chats screen is opened before the members of the group chat 2302.
            TestApp.openChats();
            ProjectMembersScreen screen = openMembers("2302"); // as the group chat's members tab opens it
            act(screen, "Bob Baker", "Make admin");
            assertEquals("G", role(server, "2302", "Bob Baker"));
            act(screen, "Bob Baker", "Remove admin");
            assertEquals("B", role(server, "2302", "Bob Baker"));
        }
    }
}
