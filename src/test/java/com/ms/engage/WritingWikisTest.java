package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.MentionModel;
import com.ms.engage.ui.MoveWiki;
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen: every row of the lists shows
public class WritingWikisTest {

    /**
     * The team's wikis show its handbook; alice writes
     * a wiki from the wikis' composer into the team; it is kept by the server and shown in the
     * team's wikis and her My tab, whose row menu renames and deletes it, and moves another into
     * the team picked in the team picker (then shown in the team's wikis); the Drafts tab shows her
     * draft, and its menu discards it.
     */
    @Test
    public void aWikiIsWrittenRenamedDeletedAndADraftDiscarded() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            GroupListViewKt groups = Robolectric.buildActivity(GroupListViewKt.class, TestApp.openFromBar(feeds, "Groups")).setup().get();
            assertNotNull(TestApp.waitForText(groups, "Engineering")); // the teams, as the team's page has them

            // the team's wikis show its handbook
            Intent team = new Intent(feeds, WikiListView.class).putExtra("projectId", "11");
            ActivityController<WikiListView> teamList = Robolectric.buildActivity(WikiListView.class, team).setup();
            WikiListView teamWikis = teamList.get();
            assertNotNull("the team's wikis do not show its handbook", TestApp.waitForText(teamWikis, "Engineering handbook"));

            // the wikis' composer writes a wiki into Engineering, picked in its Share with field (the teams with wikis)
            WikiListView all = Robolectric.buildActivity(WikiListView.class, new Intent(feeds, WikiListView.class).putExtra("FROM_LINK", true)).setup().get();
            all.findViewById(R.id.compose_btn).performClick();
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, shadowOf(all).getNextStartedActivity()).setup().windowFocusChanged(true).get();
            AutoCompleteTextView shareWith = composer.findViewById(R.id.autoCompleteTextView);
            shareWith.requestFocus();
            shareWith.setText("Eng"); // its own teams, then the server's
            TestApp.idle(1000);
            assertTrue("the Share with field offers no team", shareWith.isPopupShowing() && shareWith.getAdapter().getCount() == 1);
            MentionModel offered = (MentionModel) shareWith.getAdapter().getItem(0);
            assertEquals("Engineering", offered.getName());
            // the row tapped in the list shown (Robolectric filters at once: the tap's own clearing of the field empties the field's list before the row is read)
            ListView shown = new ListView(composer);
            shown.setAdapter(new ArrayAdapter<>(composer, 0, List.of(offered)));
            shareWith.getOnItemClickListener().onItemClick(shown, null, 0, 0);
            assertNotNull("the Share with field does not show Engineering", TestApp.findText(composer.findViewById(R.id.inputChipGroup), "Engineering"));
            ((EditText) composer.findViewById(R.id.compose_title)).setText("Release notes");
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("What changed in this release.");
            composer.headerBar.getActionBtnTextByTag(R.string.str_publish).performClick();
            TestApp.idle(1000);
            assertTrue(myWikis(server).contains("Release notes"));
            teamList.pause().resume();
            assertNotNull("the team's wikis do not show the new wiki", TestApp.waitForText(teamWikis, "Release notes"));

            // the My tab shows it; its row's menu renames it, then deletes it
            ViewPager tabs = all.findViewById(R.id.view_pager);
            tabs.setCurrentItem(1);
            TextView written = TestApp.waitForText(all.getCurrentFragment().requireView(), "Release notes");
            assertNotNull("the My tab does not show the new wiki", written);
            choose(all, written, "Rename");
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_comment)).setText("Release notes 2.0");
            ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
            TextView renamed = TestApp.waitForText(all.getCurrentFragment().requireView(), "Release notes 2.0");
            assertNotNull("the list does not show the new name", renamed);
            assertTrue(myWikis(server).contains("Release notes 2.0"));

            choose(all, renamed, "Delete");
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            assertFalse(myWikis(server).contains("Release notes"));
            assertNull(TestApp.waitForNoText(all.getCurrentFragment().requireView(), "Release notes"));

            // her Onboarding guide, moved into Engineering (the team picked in MoveWiki's team picker), shows in the team's wikis
            choose(all, TestApp.waitForText(all.getCurrentFragment().requireView(), "Onboarding guide"), "Move");
            MoveWiki move = Robolectric.buildActivity(MoveWiki.class, shadowOf(all).getNextStartedActivityForResult().intent).setup().get();
            move.findViewById(R.id.teamName).performClick();
            IntentForResult pick = shadowOf(move).getNextStartedActivityForResult();
            SelectProjects picker = Robolectric.buildActivity(SelectProjects.class, pick.intent).setup().get();
            TextView engineering = TestApp.waitForText(picker, "Engineering");
            assertNotNull("the team picker does not list Engineering", engineering);
            TestApp.row(engineering).performClick();
            picker.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();
            shadowOf(move).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            move.getWindow().getDecorView().findViewWithTag(R.string.str_move).performClick();
            TestApp.idle(1000);
            assertTrue("the move does not end", move.isFinishing());
            teamList.pause().resume(); // back on the team's wikis
            assertNotNull("the team's wikis do not show the moved wiki", TestApp.waitForText(teamWikis, "Onboarding guide"));

            // the Drafts tab: alice's draft, discarded
            tabs.setCurrentItem(4);
            TextView draft = TestApp.waitForText(all.getCurrentFragment().requireView(), "Release checklist");
            assertNotNull("the Drafts tab does not show alice's draft", draft);
            choose(all, draft, "Discard draft");
            TestApp.idle(1000);
            assertNull(TestApp.waitForNoText(all.getCurrentFragment().requireView(), "Release checklist"));
            assertEquals(0, TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/wikis.json?mode=DRAFT_WIKIS", null).getJSONArray("wikis").length());
        }
    }

    /** The titles of alice's wikis on the server. */
    private static String myWikis(StubServer server) throws Exception {
        return TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/wikis.json?mode=MY_WIKIS", null).getJSONArray("wikis").toString();
    }

    /** Opens the menu of the row that shows the text and taps the action with the label. */
    static void choose(WikiListView wikis, TextView title, String label) throws InterruptedException {
        View row = title;
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.findViewById(R.id.more_action_wiki).performClick();
        TestApp.idle(300);
        DialogFragment sheet = (DialogFragment) wikis.getSupportFragmentManager().findFragmentByTag("bottom");
        View action = TestApp.waitForText(sheet.requireDialog().getWindow().getDecorView(), label);
        assertNotNull("the wiki's menu offers no " + label, action);
        while (!action.hasOnClickListeners())
            action = (View) action.getParent();
        action.performClick();
    }
}
