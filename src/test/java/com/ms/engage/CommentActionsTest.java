/*
 * Drives a post's comments screen against a stub server and, after each action, checks the
 * server's own comment list, fetched as alice through comment, rather than only the screen. open
 * finds the post in the feed list and builds the comments screen from the intent the feed started;
 * row climbs from a comment's text to its row; react opens a comment's reaction popup and taps one
 * emoticon by sending touch events at its center. The first test covers like, reply, flag, add,
 * edit and delete in that order; the second a HaHa reaction and its display once the comments are
 * fetched again.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.Comment;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class CommentActionsTest {
    /**
     * Bob's comment text, which identifies both its row on screen and its entry on the server.
     */
    private static final String BOBS = "Thursday works for me.";

    /** In a post's comments, like bob's comment (the Like of its reaction bar), reply to it, flag it, and edit and delete one's own comment; the server keeps each. */
    @Test
    public void aCommentIsLikedRepliedToAndDeleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            ActivityController<FeedDetailsView> shown = open(feeds);
            FeedDetailsView details = shown.get();
            View screen = details.getWindow().getDecorView();
            TestApp.waitForText(screen, BOBS);

            react(screen, BOBS, R.id.emoticon_one_container); // Like
            // The server reports like_count as the string "1".
            assertEquals("the server has not the like", "1", comment(server, details.feed.id, BOBS).getString("like_count"));

            row(screen, BOBS).findViewById(R.id.comment_reply_txt).performClick();
            AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
            // findEdit takes the first EditText in the reply dialog's window.
            findEdit(reply.getWindow().getDecorView()).setText("Noted, thanks.");
            reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse("the reply box stays open after Send", reply.isShowing());
            TestApp.idle(1500);
            // Replies are nested in the comment's own comments array; the first one is checked.
            JSONArray replies = comment(server, details.feed.id, BOBS).getJSONArray("comments");
            assertEquals("the server has not the reply", "Noted, thanks.", replies.getJSONObject(0).getString("body"));

            row(screen, BOBS).findViewById(R.id.comment_flag_txt).performClick();
            Dialog flag = ShadowDialog.getLatestDialog();
            // The flag needs a reason, chosen by its view, and a message.
            flag.findViewById(R.id.inappropriate).performClick();
            ((EditText) flag.findViewById(R.id.ed_comment)).setText("Off topic");
            flag.findViewById(R.id.submit_btn).performClick();
            TestApp.idle(1000);
            // The flag is checked by flagging the same comment again as alice: the test takes the
            // COMMENT_FLAGGED error as proof that the first flag was stored.
            JSONObject again = TestApp.asUser(server, "alice", "alice-pass", "POST", "feeds/flag.json",
                    "{\"ms_request\":{\"comment\":{\"id\":\"" + comment(server, details.feed.id, BOBS).getString("id") + "\",\"type\":\"IC\",\"message\":\"\"}}}");
            assertEquals("the server has not the flag", "COMMENT_FLAGGED", again.getJSONObject("error").getString("code"));

            ((EditText) details.findViewById(R.id.compose_message_edit_text)).setText("A typo here");
            details.findViewById(R.id.send_btn_lyt).performClick();
            TestApp.idle(1500);
            assertNotNull("the new comment is not on the server", comment(server, details.feed.id, "A typo here"));
            row(screen, "A typo here").findViewById(R.id.comment_edit_txt).performClick();
            // Pausing the details activity, as leaving it for the editor does, pairs with the
            // resume after the edit is saved.
            shown.pause();
            // The editor is built from the intent the edit tap started.
            ShareScreen edit = Robolectric.buildActivity(ShareScreen.class, shadowOf(details).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.compose_msg)).setText("A typo fixed");
            edit.headerBar.getActionBtnTextByTag(R.string.str_send).performClick(); // Save
            TestApp.idle(1500);
            assertNotNull("the server has not the edit", comment(server, details.feed.id, "A typo fixed"));
            shown.resume(); // back from the editor
            TestApp.idle(300);
            // Deletion is then checked on the screen and on the server.
            row(screen, "A typo fixed").findViewById(R.id.comment_delete_txt).performClick();
            TestApp.idle(1500);
            assertNull("the deleted comment is shown", TestApp.findText(screen, "A typo fixed"));
            assertNull("the server still has the deleted comment", comment(server, details.feed.id, "A typo fixed"));
        }
    }

    /** A HaHa on bob's comment, from its reaction bar, is kept by the server and shows on the comment when the post's comments come again. */
    @Test
    public void aReactionOnACommentIsKeptAndShown() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            FeedDetailsView details = open(feeds).get();
            View screen = details.getWindow().getDecorView();
            TestApp.waitForText(screen, BOBS);
            react(screen, BOBS, R.id.emoticon_three_container); // HaHa
            JSONObject kept = comment(server, details.feed.id, BOBS);
            // The three values are joined so one assertion shows them all: one HaHa, the reaction
            // name, and a like count of 0, so the HaHa did not also count as a like.
            assertEquals("the server has not the HaHa", "1 Haha 0", kept.getString("haha_count") + " " + kept.getString("reaction") + " " + kept.getString("like_count"));

            // The Comment object held now is kept so the reopened screen can be seen to replace
            // it.
            Comment reacted = details.feed.getComment(kept.getString("id"));
            FeedDetailsView again = open(feeds).get(); // its comments come from the server again, in place of those held
            // == compares identity: the loop idles until getComment returns a different object,
            // one parsed from the server's new answer, or gives up after 600 rounds.
            for (int i = 0; i < 600 && again.feed.getComment(kept.getString("id")) == reacted; i++)
                TestApp.idle(50);
            TestApp.idle(300);
            // isShown is true only if the icon and all its ancestors are visible.
            assertTrue("the comment does not show its HaHa", row(again.getWindow().getDecorView(), BOBS).findViewById(R.id.reaction_haha_img).isShown());
        }
    }

    /** A post's comments, opened from its row in the feed list. */
    static ActivityController<FeedDetailsView> open(BaseFeedListActivity feeds) throws InterruptedException {
        TestApp.openPost(feeds, "Engineering sync moves to Thursday.");
        // The feed starts the post for a result, so the intent is taken from the next activity
        // started for result.
        return Robolectric.buildActivity(FeedDetailsView.class, shadowOf(feeds).getNextStartedActivityForResult().intent).setup();
    }

    /** The comment's reaction bar (its Add a reaction), and the reaction in the container touched as a finger does. */
    static void react(View screen, String text, int reaction) throws InterruptedException {
        row(screen, text).findViewById(R.id.comment_like_txt).performClick();
        // The reaction bar is the application's latest popup window; its content view holds the
        // emoticons.
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The idle lets the popup lay out, so the target has real bounds for the touch point.
        TestApp.idle(200);
        View emoticons = bar.findViewById(R.id.container_emoticons), target = bar.findViewById(reaction);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // getLeft and getTop are relative to the target's parent, so the point is the target's
            // center in the container's coordinates when the container is that parent.
            float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
            // Down and up at the same point with current times make a tap; meta state 0 means no
            // modifier keys.
            emoticons.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        }
        TestApp.idle(1000);
    }

    /**
     * Depth-first search in child order; returns null when the tree holds no EditText.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** The comment row (the view holding its like and reply actions) showing the text. */
    static View row(View screen, String text) {
        View view = TestApp.findText(screen, text);
        assertNotNull(text + " is not shown", view);
        // The row is the nearest ancestor holding the like action; the reply, flag, edit and
        // delete actions are looked up within it too.
        while (view.findViewById(R.id.comment_like_txt) == null)
            view = (View) view.getParent();
        return view;
    }

    private static JSONObject comment(StubServer server, String feedId, String text) throws Exception {
        // Each call fetches the post's comments from the server as alice, so it reflects the
        // server's state at that moment.
        JSONArray list = TestApp.asUser(server, "alice", "alice-pass", "GET", "feeds/" + feedId + "/comments.json", null).getJSONArray("comments");
        // TestApp.withBody picks the comment with the given text; the tests take null as meaning
        // the server has no such comment.
        return TestApp.withBody(list, text);
    }
}
