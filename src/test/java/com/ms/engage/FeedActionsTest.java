/*
 * Exercises a feed row's actions as alice against a local server. Each action is clicked in the
 * UI, the test idles so the request and the row update finish, then the same feed is read back
 * through the API to confirm the server kept the change. The more helper opens a row's options
 * sheet and clicks the option tagged with a string resource id. The has helper searches a feed
 * endpoint's JSON for a post body, and idOf finds a post's id by its body.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A very tall screen lets the feed lay out all its rows at once, so the rows used here are found
 * without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class FeedActionsTest {
    /**
     * BOBS is the post that is watched, marked unread, flagged and hidden; MINE, defined next, is
     * the post that is deleted.
     */
    private static final String BOBS = "Welcome to the demo domain, everyone!";
    private static final String MINE = "Engineering sync moves to Thursday.";

    /** Watch, mark unread, flag, hide (undone, then kept) and delete, each from a feed row, each kept by the server. */
    @Test
    public void theRowActionsReachTheServerAndUpdateTheRow() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            RecyclerView list = TestApp.feedList(feeds, MINE);

            row(list, BOBS).findViewById(R.id.pin_it).performClick();
            TestApp.idle(1000);
            // A watched post must come back from the feed endpoint filtered to PINNED; the row
            // label then changes to Unwatch it.
            assertTrue("the server has not the watch", has(server, "feeds/recommended_feeds.json?filter=PINNED", BOBS));
            assertEquals("Unwatch it", ((TextView) row(list, BOBS).findViewById(R.id.pin_it_label)).getText().toString());

            row(list, BOBS).findViewById(R.id.mark_as_read).performClick();
            TestApp.idle(1000);
            // After marking the post unread, the row offers Mark as read and the post appears in
            // the whats_new feed.
            assertEquals("Mark as read", ((TextView) row(list, BOBS).findViewById(R.id.mark_as_read_text)).getText().toString());
            assertTrue("the server has not the unread mark", has(server, "feeds/whats_new.json", BOBS));

            more(list, BOBS, R.string.str_flag_this_feed);
            Dialog flag = ShadowDialog.getLatestDialog();
            View form = flag.getWindow().getDecorView();
            assertNotNull("the reasons have no labels", TestApp.findText(form, "Inappropriate content"));
            assertNotNull("the reasons have no labels", TestApp.findText(form, "Against company policy"));
            assertNull("the flag form offers to join", TestApp.findText(form, "Join"));
            // The flag form shares a layout with other forms; the join text and the RSVP option
            // must stay hidden here.
            assertFalse("the flag form offers an RSVP", form.findViewById(R.id.opt1).isShown());
            flag.findViewById(R.id.submit_btn).performClick();
            TestApp.idle(1000);
            assertEquals("the flag's toast", "The post is flagged for review.", ShadowToast.getTextOfLatestToast());
            // Flagging the same post again through the API must fail with FEED_FLAGGED, which
            // shows the UI flag was stored; the id comes from idOf.
            JSONObject again = TestApp.asUser(server, "alice", "alice-pass", "POST", "feeds/flag.json",
                    "{\"ms_request\":{\"feed\":{\"id\":\"" + idOf(server, BOBS) + "\",\"type\":\"ACP\",\"message\":\"\"}}}");
            assertEquals("the server has not the flag", "FEED_FLAGGED", again.getJSONObject("error").getString("code"));
            more(list, BOBS, R.string.str_flag_this_feed); // again: the server's refusal is shown
            ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
            TestApp.idle(1000);
            assertEquals("You have already flagged this post.", ShadowToast.getTextOfLatestToast());

            more(list, BOBS, R.string.str_hide_feed);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Undo
            TestApp.idle(1000);
            // Undo on the hide alert must leave the post in the server's feed.
            assertTrue("the undone hide is kept", has(server, "feeds.json", BOBS));
            more(list, BOBS, R.string.str_hide_feed);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle(1000);
            assertNull("the hidden post is still shown", TestApp.findText(list, BOBS));
            // After a confirmed hide, the post disappears both from the list and from the server's
            // feed.
            assertFalse("the server has not the hide", has(server, "feeds.json", BOBS));

            more(list, MINE, R.string.str_delete);
            // Deleting opens a confirm alert, whose message is checked before it is confirmed.
            assertEquals("Delete this update with its comments and attachments?", TestApp.message(ShadowDialog.getLatestDialog()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Deleting gets a longer idle than the other actions before the list and the server
            // are checked.
            TestApp.idle(1500);
            assertNull("the deleted post is still shown", TestApp.findText(list, MINE));
            assertFalse("the server still has the deleted post", has(server, "feeds.json", MINE));
        }
    }

    /** Opens the row's More options and picks the one with the label. */
    private static void more(RecyclerView list, String text, int label) throws InterruptedException {
        row(list, text).findViewById(R.id.more_action).performClick();
        TestApp.idle(300);
        // The options sheet's list is searched by each child's tag, which holds the option's
        // string resource id as an Integer.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.more_option_list);
        // Only children the list has laid out are searched, so the wanted option must be among the
        // visible rows.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (Integer.valueOf(label).equals(options.getChildAt(i).getTag())) {
                options.performItemClick(options.getChildAt(i), i, i);
                TestApp.idle(1000);
                return;
            }
        }
        // The failure names the option by its resolved label text.
        throw new AssertionError("no option " + list.getContext().getString(label));
    }

    private static boolean has(StubServer server, String path, String text) throws Exception {
        // The whole feeds array is matched as a string, so any post that contains the text counts
        // as a match.
        return TestApp.asUser(server, "alice", "alice-pass", "GET", path, null).getJSONArray("feeds").toString().contains(text);
    }

    private static String idOf(StubServer server, String text) throws Exception {
        // Returns the id of the first post whose body equals the text exactly, or null if no post
        // matches.
        org.json.JSONArray list = TestApp.asUser(server, "alice", "alice-pass", "GET", "feeds.json", null).getJSONArray("feeds");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("body").equals(text))
                return list.getJSONObject(i).getString("id");
        }
        return null;
    }
}
