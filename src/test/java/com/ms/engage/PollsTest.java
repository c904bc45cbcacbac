/*
 * One Robolectric case creates a poll as alice from the feed list's compose dialog, votes in it
 * from its row, and opens its comments grouped by option. Reads made as bob through the
 * StubServer's API confirm what the server kept at each step. The composer, ShareScreen, is built
 * from the recorded start; the feed activity is paused while the composer is in front and resumed
 * afterwards. choose() and listIn() find the compose dialog's ListView and tap the entry whose
 * title tag starts with a given label. The h3000dp qualifier gives a tall screen.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.PollCommentsList;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.BaseFeedsListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PollsTest {
    /**
     * The same question is typed in the composer and then compared with the body the server kept.
     */
    private static final String QUESTION = "Lunch at noon on Friday?";

    /** A poll created from the feed list's compose is kept with its options, a vote from its row is counted, and its results open its comments. */
    @Test
    public void aPollIsKeptWithItsOptionsAndAVoteIsCounted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            ActivityController<BaseFeedListActivity> shown = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            BaseFeedListActivity feeds = shown.get();
            // The current feeds tab is kept, to read its list and refresh it later.
            BaseFeedsListFragment tab = (BaseFeedsListFragment) feeds.getCurrentFragment();
            TestApp.tapCompose(feeds);
            choose(feeds.getString(R.string.str_more)); // the poll is among the further actions
            choose(feeds.getString(R.string.str_create_a_poll));
            IntentForResult started = shadowOf(feeds).getNextStartedActivityForResult();
            // Other activities started by the feed screen are skipped until the ShareScreen start
            // is reached.
            while (started != null && !started.intent.getComponent().getClassName().equals(ShareScreen.class.getName()))
                started = shadowOf(feeds).getNextStartedActivityForResult(); // the feed screen's own starts come first
            assertEquals(ShareScreen.class.getName(), started.intent.getComponent().getClassName());
            // The composer now covers the feed list.
            shown.pause();
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, started.intent).setup().get();
            ((EditText) composer.findViewById(R.id.compose_msg)).setText(QUESTION);
            composer.findViewById(R.id.select_people_btn).performClick(); // "My followers"
            // The first send opens the poll's settings rather than posting.
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick(); // the poll's settings
            TestApp.idle(200);
            ((EditText) composer.findViewById(R.id.customChoiceEditText)).setText("Pizza,Sushi,Salad");
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // The new poll is first in primaryFeedsList, and its id starts with "-" until the
            // server's id replaces it; the loop waits up to 600 times 50 ms, 30 s.
            Feed poll = FeedsCache.primaryFeedsList.get(0);
            for (int i = 0; i < 600 && poll.id.startsWith("-"); i++)
                TestApp.idle(50);
            JSONObject kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "feeds/" + poll.id + ".json", null).getJSONObject("feed");
            assertEquals(QUESTION, kept.getString("body"));
            assertEquals("O", kept.getString("category"));
            assertEquals("Pizza,Sushi,Salad", kept.getString("custom_poll_choices"));

            // Resuming the feed list lets it show the new poll.
            shown.resume();
            TestApp.idle(300);
            // Child 0 is the top row, which is the new poll.
            View row = ((RecyclerView) tab.requireView().findViewById(R.id.direct_msg_recycler)).getChildAt(0);
            assertNotNull("the poll's row does not show its options", TestApp.findText(row, "Salad"));
            // Sushi is selected first, then Vote sends the choice.
            TestApp.findText(row, "Sushi").performClick();
            row.findViewById(R.id.voteBtn).performClick();
            // A confirmation dialog may or may not appear; OK is tapped only when one is showing.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
                ShadowDialog.getLatestDialog().findViewById(R.id.edit_title_btn_ok).performClick();
            TestApp.idle(1000);
            JSONObject counted = TestApp.asUser(server, "bob", "bob-pass", "GET", "feeds/" + poll.id + ".json", null).getJSONObject("feed");
            // poll_results is keyed by the option's position counted from zero: Sushi is second in
            // Pizza,Sushi,Salad, so key "1" must hold the single vote.
            assertEquals("1", counted.getJSONObject("poll_results").getString("1"));

            // the poll fetched again: its results' bars open its comments (PollCommentsList), the vote under its option
            tab.onRefresh();
            TestApp.idle(1500);
            View results = ((RecyclerView) tab.requireView().findViewById(R.id.direct_msg_recycler)).getChildAt(0);
            results.findViewById(R.id.barItem).performClick();
            Intent opened = shadowOf(feeds).getNextStartedActivity();
            // Other starts are skipped until PollCommentsList; opened ends as null if none was
            // started.
            while (opened != null && !opened.getComponent().getClassName().equals(PollCommentsList.class.getName()))
                opened = shadowOf(feeds).getNextStartedActivity();
            assertNotNull("the poll's results do not open its comments", opened);
            PollCommentsList comments = Robolectric.buildActivity(PollCommentsList.class, opened).setup().get();
            assertFalse("the poll's comments closed", comments.isFinishing());
            ExpandableListAdapter byOption = ((ExpandableListView) comments.findViewById(R.id.expandable_colleague_list)).getExpandableListAdapter();
            // Adds up the voters in the groups whose label contains Sushi; exactly one is
            // expected.
            int votes = 0;
            for (int i = 0; i < byOption.getGroupCount(); i++)
                votes += byOption.getGroup(i).toString().contains("Sushi") ? byOption.getChildrenCount(i) : 0;
            assertEquals("the vote is not under its option", 1, votes);
        }
    }

    /** Taps the compose action with this label in the compose dialog shown last. */
    static void choose(String label) throws InterruptedException {
        // The compose dialog shown last is searched for its ListView.
        ListView menu = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no view to reuse, so rows that were not laid
            // out can still be checked.
            View title = menu.getAdapter().getView(i, null, menu).findViewById(R.id.compose_title);
            // The tag only has to start with the label; the first match is tapped and the search
            // stops, and nothing is tapped if no row matches.
            if (title.getTag().toString().startsWith(label)) {
                title.performClick();
                break;
            }
        }
        TestApp.idle(100);
    }

    private static ListView listIn(View view) {
        // A depth-first search that returns the first ListView in the tree, or null if there is
        // none.
        if (view instanceof ListView)
            return (ListView) view;
        // Views that are not ViewGroups end the loop at once, because they have no children to
        // search.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
