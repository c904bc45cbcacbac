/*
 * Checks awards end to end against the stub server. One test reads the awards feed and
 * leaderboard, gives an award with a core value from a colleague's profile, and finds it again in
 * a freshly built feed and on the profile. The other test gives an award worth more than the
 * giver's points and confirms the approval dialog. pickAward, used by both, runs the award picker
 * for one award and hands its result back to the composer. Robolectric does not return results
 * between activities the test builds itself, so every picker result is passed back with
 * receiveResult.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AwardCategoryListScreen;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.SelectCoreValueListScreen;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.recognition.RecognitionListView;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class RecognitionsTest {

    /** The awards feed (an award without reward points shows none) and leaderboard; an award given from bob's profile (award, points check) shows in the feed and his profile. */
    @Test
    public void anAwardGivenFromAProfileShowsInTheAwardsFeedAndTheProfile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // the recognitions link opens the awards feed, beside the leaderboard
            TestApp.openLink(landing, "/user/recognitions/");
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(RecognitionListView.class.getName(), open.getComponent().getClassName());
            RecognitionListView awards = Robolectric.buildActivity(RecognitionListView.class, open).setup().get();
            View screen = awards.getWindow().getDecorView();
            assertNotNull("the awards feed does not show alice's award", TestApp.waitForText(screen, "Bob fixed the build in record time."));
            // No text containing "reward points" may appear anywhere in the feed's window.
            assertNull("an award without reward points shows them", TestApp.findText(screen, "reward points"));
            ((ViewPager) awards.findViewById(R.id.viewpager)).setCurrentItem(1);
            ExpandableListView leaderboard = awards.findViewById(R.id.expandablelistview);
            // Waits up to 600 passes of 50 ms until the leaderboard has an adapter with at least
            // one group.
            for (int i = 0; i < 600 && (leaderboard.getExpandableListAdapter() == null || leaderboard.getExpandableListAdapter().getGroupCount() == 0); i++)
                TestApp.idle(50);
            // Expanding the first group makes its member rows exist, so the name can be found.
            leaderboard.expandGroup(0);
            assertNotNull("the leaderboard does not rank bob", TestApp.waitForText(leaderboard, "Bob Baker"));

            // bob's profile offers to give him an award: an award of a category, the message, Send
            Intent profileIntent = new Intent(RuntimeEnvironment.getApplication(), ColleagueProfileView.class).putExtra("felixId", "2");
            ColleagueProfileView profile = Robolectric.buildActivity(ColleagueProfileView.class, profileIntent).setup().get();
            assertNotNull("the profile does not load", TestApp.waitForText(profile.getWindow().getDecorView(), "Engineer"));
            // sendReward opens ShareScreen for a result; the award is composed there.
            profile.findViewById(R.id.sendReward).performClick();
            IntentForResult give = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(ShareScreen.class.getName(), give.intent.getComponent().getClassName());
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, give.intent).setup().get();
            View form = composer.getWindow().getDecorView();
            // Picking Star player shows "50 reward points". Picking Helping hand, which has no
            // points, must clear them. Star player is picked once more, so it is the award
            // actually sent.
            pickAward(composer, "Star player");
            assertNotNull("the award's reward points do not show", TestApp.findText(form, "50 reward points"));
            pickAward(composer, "Helping hand"); // an award without reward points
            assertNull("the first award's reward points still show", TestApp.findText(form, "reward points"));
            pickAward(composer, "Star player");
            // a core value, picked from the list the composer opens
            composer.findViewById(R.id.select_core_value_layout).performClick();
            IntentForResult values = shadowOf(composer).getNextStartedActivityForResult();
            SelectCoreValueListScreen valueList = Robolectric.buildActivity(SelectCoreValueListScreen.class, values.intent).setup().get();
            TextView courage = TestApp.waitForText(valueList.getWindow().getDecorView(), "Courage");
            assertNotNull("the core values are not listed", courage);
            courage.performClick();
            valueList.findViewById(R.id.action_btn).performClick();
            shadowOf(composer).receiveResult(values.intent, Activity.RESULT_OK, shadowOf(valueList).getResultIntent());
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("Thanks for the late-night fix!");
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // A composer that is finishing is taken as a successful send; the test waits up to 600
            // passes of 50 ms for it.
            for (int i = 0; i < 600 && !composer.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the award was not sent", composer.isFinishing());

            // the awards feed, refreshed, and bob's profile awards show the new award
            Activity again = Robolectric.buildActivity(RecognitionListView.class, open).setup().get();
            assertNotNull("the awards feed does not show the new award", TestApp.waitForText(again.getWindow().getDecorView(), "Thanks for the late-night fix!"));
            assertNotNull("the new award does not show its core value", TestApp.waitForText(again.getWindow().getDecorView(), "Courage"));
            ColleagueProfileView bobs = Robolectric.buildActivity(ColleagueProfileView.class, profileIntent).setup().get();
            ((ViewPager) bobs.findViewById(R.id.viewpager)).setCurrentItem(2);
            assertNotNull("bob's profile awards do not show the new award", TestApp.waitForText(bobs.getWindow().getDecorView(), "Star player"));
        }
    }

    /** An award beyond the giver's reward points (bob's 20 for Star player's 50), given from alice's profile, asks for approval: Send in Approval required closes the composer with "Sent for approval.". */
    @Test
    public void anAwardBeyondTheGiversPointsIsSentForApproval() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            TestApp.nextScreen();
            ColleaguesListView people = TestApp.openPeople();
            ((View) TestApp.waitForText(people, "Alice Archer").getParent()).findViewById(R.id.colleague_container).performClick();
            ColleagueProfileView profile = Robolectric.buildActivity(ColleagueProfileView.class, shadowOf(people).getNextStartedActivity()).setup().get();
            assertNotNull("the profile does not load", TestApp.waitForText(profile, "Team lead"));
            profile.findViewById(R.id.sendReward).performClick();
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
            pickAward(composer, "Star player");
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("Alice ran a great demo");
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // Waits until the newest dialog carries the approve button, so the click below hits
            // the approval dialog and not some other one.
            TestApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnApproveIt) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnApproveIt).performClick();
            for (int i = 0; i < 600 && !composer.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the composer stays open", composer.isFinishing());
            // The approval is confirmed only by the toast text, compared with the app's own
            // string.
            assertEquals(composer.getString(R.string.str_approval_sent_successfully), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Picks the award of the Teamwork category in the picker that the composer's award row opens. */
    private static void pickAward(ShareScreen composer, String award) throws InterruptedException {
        // Each call opens a new picker, so pickAward can run again on the same composer and
        // replace the earlier pick.
        composer.findViewById(R.id.select_award_layout).performClick();
        IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
        AwardCategoryListScreen list = Robolectric.buildActivity(AwardCategoryListScreen.class, pick.intent).setup().get();
        // The category row must be clicked first, so that the award's row can be found.
        row(TestApp.waitForText(list.getWindow().getDecorView(), "Teamwork")).performClick();
        row(TestApp.waitForText(list.getWindow().getDecorView(), award)).performClick();
        list.findViewById(R.id.action_btn).performClick();
        // The picker's result intent is handed to the composer as RESULT_OK for the request it
        // started.
        shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }
}
