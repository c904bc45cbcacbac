/*
 * Checks two invitations against a local stub server, signed in as alice. A colleague is invited
 * through the more menu of the people screen, and a guest is invited into group 11 through the
 * guest screen, which is opened straight from an intent. Each invitation is sent from its screen;
 * then bob's sign-in reads the server's users or the group's members to look for the invited
 * address. Both checks poll for a bounded number of rounds before they assert.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.InviteGuestUserActivity;
import com.ms.engage.ui.MAAddInviteColleagueScreen;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class InvitationsTest {

    /** A colleague invited to the domain from the people screen, a guest invited to a team: both are then on the server's lists. */
    @Test
    public void anInvitedColleagueIsAUserAndAnInvitedGuestATeamMember() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The screen that follows sign-in is taken but not built; the people screen comes from
            // its own helper.
            TestApp.nextScreen();
            ColleaguesListView people = TestApp.openPeople();
            // beside the org chart and the office locations' filter, the header's more menu offers the invitation
            people.findViewById(R.id.whats_new_dirct_msg_action).performClick();
            TestApp.idle(100);
            // The popup is the application's latest popup window, and its item is found by the
            // invite string, a space, and the configured colleague label.
            View item = TestApp.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                    people.getString(R.string.str_invite) + " " + ConfigurationCache.ColleagueLabel);
            // The text found may not carry the click listener itself, so the walk goes up to the
            // nearest ancestor that does; a tree with no such ancestor would run the walk off its
            // top.
            while (!item.hasOnClickListeners())
                item = (View) item.getParent();
            item.performClick();
            Intent opened = shadowOf(people).getNextStartedActivity();
            assertEquals(MAAddInviteColleagueScreen.class.getName(), opened.getComponent().getClassName());
            MAAddInviteColleagueScreen invite = Robolectric.buildActivity(MAAddInviteColleagueScreen.class, opened).setup().get();
            ((EditText) invite.findViewById(R.id.to_edit_text)).setText("frank@demo.example.test");
            invite.findViewById(R.id.send_invite_btn).performClick();
            // Polls for up to 600 rounds of idle(50) until the invite screen is finishing; the
            // assert after it reports a screen that never closed.
            for (int i = 0; i < 600 && !invite.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the invitation does not close its screen", invite.isFinishing());
            String users = TestApp.asUser(server, "bob", "bob-pass", "GET", "users.json", null).toString();
            assertTrue("the invited colleague is not a user", users.contains("frank@demo.example.test"));

            // a guest to the Engineering group, as its members screen opens the invitation
            Intent guests = new Intent(RuntimeEnvironment.getApplication(), InviteGuestUserActivity.class).putExtra("projectId", "11").putExtra("teamType", 2);
            InviteGuestUserActivity guest = Robolectric.buildActivity(InviteGuestUserActivity.class, guests).setup().get();
            ((EditText) guest.findViewById(R.id.et_email_ids)).setText("gina@guest.example.test");
            guest.findViewById(R.id.action_btn).performClick();
            // The invite button in the latest dialog confirms the send.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invite_btn).performClick();
            String members = "";
            // members starts empty, so the loop runs at least once; in each of up to 40 rounds it
            // idles and then reads the group's members as bob, and it stops once the guest's
            // address appears.
            for (int i = 0; i < 40 && !members.contains("gina@guest.example.test"); i++) {
                TestApp.idle(250);
                members = TestApp.asUser(server, "bob", "bob-pass", "GET", "groups/11/members.json", null).toString();
            }
            assertTrue("the invited guest is not a member of the group", members.contains("gina@guest.example.test"));
        }
    }
}
