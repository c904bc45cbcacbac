/*
 * Three tests each start a stub server, sign a user in through the sign-in screen and drive one
 * way of sharing: a note's link-sharing switch and copy-link item, a post reader's Share button,
 * and a comment's link action. Each test then checks what the screen produced against what the
 * server holds, read back with a direct request as a user, so the expected link or flag comes from
 * the server and not from a fixed string. The clipboard helper reads back what the note test
 * copied.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.BaseNotesFragment;
import com.ms.engage.ui.LinkShare;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.PostCommentListView;
import com.ms.engage.ui.ShareDocumentLink;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp") // room for the posts
public class SharingTest {

    /**
     * Returns the text of the first item of the primary clip; with nothing copied the primary clip
     * is null and this call throws.
     */
    static String clipboard(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A note's link sharing, switched on from its menu, is kept by the server, and its link goes to the clipboard. */
    @Test
    public void aNotesSharedLinkIsCopied() throws Exception {
        // try-with-resources closes the server on every exit, a failed assertion included.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // The note is created straight on the server after the landing screen is up, so the
            // notes list opened next must fetch it; its id builds both the later request path and
            // the expected link.
            String id = TestApp.asUser(server, "alice", "alice-pass", "POST", "v2/notes.json",
                    "{\"ms_request\":{\"note\":{\"title\":\"Trip plans\"}}}").getJSONObject("note").getString("id");
            NotesListViewKt notes = TestApp.openNotes(landing);
            BaseNotesFragment all = notes.getCurrentFragment();
            View sheet = TestApp.openNoteMenu(all, TestApp.waitForText(all.requireView(), "Trip plans"));
            View sharing = TestApp.waitForText(sheet, notes.getString(R.string.str_link_sharing));
            // Climbs from the label to the first ancestor row that holds the switch, since the
            // label itself has no switch; the row is found by its text.
            while (sharing.findViewById(R.id.switch_btn) == null)
                sharing = (View) sharing.getParent();
            sharing.findViewById(R.id.switch_btn).performClick(); // link sharing on
            // A fixed one-second wait gives the switch's request time to reach the server, as no
            // screen change is awaited here.
            TestApp.idle(1000);
            // The server keeps the flag as the string "Y".
            assertEquals("Y", TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/notes/" + id + ".json", null).getJSONObject("note").getString("link_sharing"));

            // The Get link item is looked up only after sharing is switched on, in the same sheet.
            View getLink = TestApp.waitForText(sheet, notes.getString(R.string.str_get_link));
            assertNotNull("the menu offers no link once sharing is on", getLink);
            // The click handler sits on an ancestor of the label, so the loop walks up to the
            // first view that has one.
            while (!getLink.hasOnClickListeners())
                getLink = (View) getLink.getParent();
            getLink.performClick();
            // The copied link is a path, not a full address: for a note with id "7" the expected
            // text is "/user/notes/7".
            assertEquals("/user/notes/" + id, clipboard(notes));
        }
    }

    /** The reader's Share hands the post's link from the server to the share sheet. */
    @Test
    public void aPostsLinkGoesToTheShareSheet() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // Lets the landing screen settle before it handles the link.
            TestApp.idle(300);
            TestApp.openLink(landing, "/mlink/post/MjIwMDE="); // 22001
            // The reader is built from the intent the landing screen started for the link.
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            assertNotNull("the post does not show", TestApp.waitForText(reader, "Quarterly results are in"));

            reader.findViewById(R.id.share_btn).performClick();
            // Share starts a chooser that wraps the ACTION_SEND intent as its EXTRA_INTENT.
            Intent chooser = shadowOf(reader).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The expected text is the post's "mlink" as the server returns it.
            String link = TestApp.asUser(server, "alice", "alice-pass", "GET", "posts/22001.json", null).getJSONObject("post").getString("mlink");
            assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /** A comment's link, from the comment's actions in the post's comments, opens the link screen that sends it on. */
    @Test
    public void aCommentsLinkOpensTheLinkScreen() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // The link sits inside the comment's body, so the test checks that it is picked out of
            // the surrounding text.
            String minutes = "https://www.example.org/minutes";
            // Bob writes the post and its comment before alice signs in, so both exist when her
            // screens load.
            String id = TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Sync held\"}}}")
                    .getJSONObject("feed").getString("id");
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds/" + id + "/comment.json", "{\"ms_request\":{\"comment\":{\"body\":\"Notes at " + minutes + "\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // the post's comments, as its row's comment count opens them (BaseFeedsListFragment.showPostComment)
            Intent open = new Intent(landing, PostCommentListView.class).putExtra("feedId", id).putExtra("isPostRefreshed", true).putExtra("commentCount", 1);
            // The comments screen is built directly from the intent rather than by tapping the
            // row.
            PostCommentListView comments = Robolectric.buildActivity(PostCommentListView.class, open).setup().get();
            View comment = TestApp.waitForText(comments, "Notes at");
            assertNotNull("the comment does not show", comment);
            // Walks up to the view whose parent is the RecyclerView, the whole item, which takes
            // the click.
            while (!(comment.getParent() instanceof RecyclerView))
                comment = (View) comment.getParent();
            comment.performClick();
            Intent link = shadowOf(comments).getNextStartedActivity(); // the link is the comment's one action
            if (link == null) { // or one of several, in a list
                android.app.AlertDialog actions = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
                ListView items = actions.getListView();
                // -1 means not found; the loop keeps the last item whose text equals the view-link
                // string.
                int viewLink = -1;
                for (int i = 0; i < items.getCount(); i++)
                    if (comments.getString(R.string.str_view_link).equals(items.getItemAtPosition(i)))
                        viewLink = i;
                assertTrue("the comment's actions offer no link", viewLink >= 0);
                // Clicking the item starts the activity that the next line reads back.
                shadowOf(actions).clickOnItem(viewLink);
                link = shadowOf(comments).getNextStartedActivity();
            }
            // The comment's link opens LinkShare, which gets the full URL in its "link" extra.
            assertEquals(LinkShare.class.getName(), link.getComponent().getClassName());
            assertEquals(minutes, link.getStringExtra("link"));
        }
    }
}
