/*
 * Robolectric tests open the screens behind a file's ⋮ sheet, act in them as a user would, and
 * check both what the screen shows and what the StubServer returns afterwards. Each test starts a
 * server with argument 0 inside try-with-resources, so it closes even when an assertion fails.
 * sharedDocuments signs alice in and opens Shared documents. fromFileMenu builds on it: it taps
 * one option of welcome.txt's sheet, checks which activity the started intent targets, and stops
 * the list, so the test can then build that activity from the intent. Saves are not finished when
 * a click returns, so server state is read back in loops of up to 600 tries 50 ms apart until the
 * expected value appears.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AccessHistoryScreen;
import com.ms.engage.ui.DocMetadataView;
import com.ms.engage.ui.DocumentCommentListView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.docs.DocsListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test runs on a 411 by 891 dp screen, except aCommentIsLikedEditedAndDeleted, whose own
 * Config replaces the height with 3000 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the folder's rows fit in it
public class DocDetailsTest {

    /** The owner's file's access history (from its ⋮) shows that bob viewed it. */
    @Test
    public void theAccessHistoryShowsWhoViewedTheFile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // The response is discarded. The request is made as bob so that the server has a view
            // by bob to report when alice opens the history.
            TestApp.asUser(server, "bob", "bob-pass", "GET", "files/22.json", null);
            // By the time this returns, fromFileMenu has already asserted that the intent targets
            // AccessHistoryScreen and has stopped the documents list.
            Intent history = fromFileMenu(server, R.string.get_access_model, AccessHistoryScreen.class);
            AccessHistoryScreen accesses = Robolectric.buildActivity(AccessHistoryScreen.class, history).setup().get();
            // The user is bob, but the expected text is capitalised as "by Bob".
            assertNotNull("the access history does not show bob's view", TestApp.waitForText(accesses, "by Bob"));
        }
    }

    /** Alice signed in, her documents on the All tab with Shared documents open (the caller stops it before another screen). */
    private static ActivityController<DocsListView> sharedDocuments(StubServer server) throws Exception {
        TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
        // The intent started after sign-in is taken and dropped, so that the next nextScreen call
        // returns the screen that the file's sheet starts.
        TestApp.nextScreen();
        ActivityController<DocsListView> screen = TestApp.openDocs();
        // shown scrolls the list until the folder's name appears, and row climbs to the whole row,
        // whose click opens the folder.
        DocsManageTest.row(DocsManageTest.shown(screen.get(), "Shared documents")).performClick();
        return screen;
    }

    /** The screen that the option of welcome.txt's ⋮ starts, its class checked, with the documents stopped. */
    private static Intent fromFileMenu(StubServer server, int option, Class<?> screen) throws Exception {
        ActivityController<DocsListView> docs = sharedDocuments(server);
        // option is a string resource id. Its text in the current locale is what sheet looks for
        // among the sheet's entries.
        DocsManageTest.sheet(docs.get(), "welcome.txt", docs.get().getString(option));
        Intent next = TestApp.nextScreen();
        // Comparing class names makes a wrong sheet entry fail here, before any activity is built
        // from the intent.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Callers may build several activities from the returned intent;
        // theDetailsAreEditedAndKept builds DocMetadataView from it twice.
        docs.pause().stop();
        return next;
    }

    /** The file's Details (from its ⋮): its owner edits the description and the domain's Project code; both are kept and shown again. */
    @Test
    public void theDetailsAreEditedAndKept() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            Intent details = fromFileMenu(server, R.string.str_metadata, DocMetadataView.class);
            DocMetadataView meta = Robolectric.buildActivity(DocMetadataView.class, details).setup().get();
            // welcome.txt starts with no details, so the screen shows the empty-metadata string
            // until it is edited.
            assertNotNull(TestApp.waitForText(meta, meta.getString(R.string.str_empty_meta_data)));
            // The header's image button switches the screen to editing. The same header's
            // action_btn is then Save.
            meta.findViewById(R.id.headerbar_actions).findViewById(R.id.image_action_btn).performClick(); // edit
            // The description row is found by its tag, but the Project code is found by position,
            // as child 2 of listContainer. Adding or reordering rows ahead of it changes which
            // field receives ONB-7.
            LinearLayout rows = meta.findViewById(R.id.listContainer);
            ((EditText) rows.findViewWithTag("description").findViewById(R.id.value)).setText("Read this first");
            ((EditText) rows.getChildAt(2).findViewById(R.id.value)).setText("ONB-7");
            meta.findViewById(R.id.headerbar_actions).findViewById(R.id.action_btn).performClick(); // Save
            JSONObject kept = null;
            // If the description never arrives, the loop ends after about 30 s with kept holding
            // the last read, and the assertions below report the server's actual values.
            for (int i = 0; i < 600 && (kept == null || kept.getString("description").isEmpty()); i++) {
                TestApp.idle(50);
                // with_subfield=true is the query under which the subfields array read below is
                // expected.
                kept = TestApp.asUser(server, "alice", "alice-pass", "GET", "files/22.json?with_subfield=true", null).getJSONObject("file");
            }
            assertEquals("Read this first", kept.getString("description"));
            // Only the first subfield is checked, so the Project code must be the domain's first
            // subfield.
            assertEquals("ONB-7", kept.getJSONArray("subfields").getJSONObject(0).getString("value"));
            // A second activity built from the same intent shows the details afresh, so ONB-7 can
            // only come from what was saved, not from the first screen's edited fields.
            DocMetadataView again = Robolectric.buildActivity(DocMetadataView.class, details).setup().get();
            assertNotNull("the saved Project code is not shown", TestApp.waitForText(again, "ONB-7"));
            // findText checks once, without waiting, because the Project code shown just before
            // means the details have loaded.
            assertNotNull(TestApp.findText(again.getWindow().getDecorView(), "Read this first"));
        }
    }

    /** The file's View comments lists bob's comment; alice's answer is added and kept; after a full page and one more posted, the list's last row loads the next page. */
    @Test
    public void theCommentsAreListedAndOneIsAdded() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // bob's comment exists before alice opens the list, so it is part of the first load.
            // The body is wrapped in ms_request.comment.
            TestApp.asUser(server, "bob", "bob-pass", "POST", "files/22/comments.json", "{\"ms_request\":{\"comment\":{\"body\":\"Where is the kitchen?\"}}}");
            Intent open = fromFileMenu(server, R.string.str_view_comments, DocumentCommentListView.class);
            DocumentCommentListView comments = Robolectric.buildActivity(DocumentCommentListView.class, open).setup().get();
            assertNotNull("bob's comment is not listed", TestApp.waitForText(comments, "Where is the kitchen?"));
            ((EditText) comments.findViewById(R.id.compose_message_edit_text)).setText("Second floor");
            comments.findViewById(R.id.send_btn_lyt).performClick();
            assertNotNull(TestApp.waitForText(comments, "Second floor"));
            JSONArray kept = new JSONArray();
            // kept starts empty and is refilled on each try until the server holds both comments.
            // The assertion at index 1 expects them in posting order, bob's first.
            for (int i = 0; i < 600 && kept.length() < 2; i++) {
                TestApp.idle(50);
                kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "files/22/comments.json", null).getJSONArray("comments");
            }
            assertEquals("the stand-in does not keep alice's comment", "Second floor", kept.getJSONObject(1).getString("body"));

            // a full page shown, then one posted: the list's last row loads the page after it
            for (int i = 1; i <= 20; i++)
                TestApp.asUser(server, "bob", "bob-pass", "POST", "files/22/comments.json", "{\"ms_request\":{\"comment\":{\"body\":\"Comment #" + i + ".\"}}}");
            // A new activity built from the same intent loads the comments again, now past the
            // first page.
            comments = Robolectric.buildActivity(DocumentCommentListView.class, open).setup().get();
            RecyclerView list = comments.findViewById(R.id.comments_recycler_id);
            // More than 20 items means the first page's 20 comments plus at least one further row.
            TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 20);
            ((EditText) comments.findViewById(R.id.compose_message_edit_text)).setText("Third floor");
            comments.findViewById(R.id.send_btn_lyt).performClick();
            // kept still holds the two comments from before, so this loop runs. With 23 comments
            // and 20 to a page, page 2 has 23 − 20 = 3 once "Third floor" is kept.
            for (int i = 0; i < 600 && kept.length() < 3; i++) {
                TestApp.idle(50);
                kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "files/22/comments.json?page=2", null).getJSONArray("comments");
            }
            // Scrolling to the last position lets the list bind its last row, where the
            // previous-comments text is expected.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            View older = TestApp.waitForText(comments, comments.getString(R.string.str_prev_comments));
            // waitForText returns the text view. The click listener sits on the list's direct
            // child, so the loop climbs to it.
            while (older.getParent() != list)
                older = (View) older.getParent();
            older.performClick();
            // More than 22 items means rows from the next page have been added to what the first
            // load showed.
            TestApp.await(() -> list.getAdapter().getItemCount() > 22);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Counted oldest first as at index 1, page 1 holds bob's comment, "Second floor" and
            // #1 to #18, so Comment #20 can only appear from page 2.
            assertNotNull("the page after the first is skipped", TestApp.waitForText(comments, "Comment #20."));
        }
    }

    /** In the file's Details editor its owner picks #launch in the hashtag picker; it is saved with the file and shown when the details open again. */
    @Test
    public void aHashtagIsPickedAndKept() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            Intent details = fromFileMenu(server, R.string.str_metadata, DocMetadataView.class);
            DocMetadataView meta = Robolectric.buildActivity(DocMetadataView.class, details).setup().get();
            assertNotNull(TestApp.waitForText(meta, meta.getString(R.string.str_empty_meta_data)));
            meta.findViewById(R.id.headerbar_actions).findViewById(R.id.image_action_btn).performClick(); // edit
            // The hashtag row is found by its tag. The picker opens inside the same activity, so
            // its rows and its Save are found through meta.
            meta.findViewById(R.id.listContainer).findViewWithTag("hashTagView").findViewById(R.id.hashtag_text).performClick();
            TestApp.waitForText(meta, "launch").performClick(); // the picker's row
            // The same action_btn is pressed twice: first it confirms the picker's choice, then it
            // saves the details.
            meta.findViewById(R.id.headerbar_actions).findViewById(R.id.action_btn).performClick(); // the picker's Save
            meta.findViewById(R.id.headerbar_actions).findViewById(R.id.action_btn).performClick(); // Save
            JSONArray kept = new JSONArray();
            // Polls until the file's hashtags array is no longer empty.
            for (int i = 0; i < 600 && kept.length() == 0; i++) {
                TestApp.idle(50);
                kept = TestApp.asUser(server, "alice", "alice-pass", "GET", "files/22.json?with_subfield=true", null).getJSONObject("file").getJSONArray("hashtags");
            }
            assertEquals("the stand-in does not keep the hashtag", "launch", kept.getJSONObject(0).getString("name"));
            // The second activity shows the hashtag only if it came back with the saved file.
            DocMetadataView again = Robolectric.buildActivity(DocMetadataView.class, details).setup().get();
            assertNotNull("the saved hashtag is not shown", TestApp.waitForText(again, "launch"));

            // picked again: #launch is shown picked and a tap takes it off, #design is picked
            again.findViewById(R.id.headerbar_actions).findViewById(R.id.image_action_btn).performClick();
            again.findViewById(R.id.listContainer).findViewWithTag("hashTagView").findViewById(R.id.hashtag_text).performClick();
            // The picker's rows are CheckedTextViews, and the file's current hashtag is expected
            // to be checked already.
            CheckedTextView launch = (CheckedTextView) TestApp.waitForText(again, "launch");
            assertTrue("the file's hashtag is not shown picked", launch.isChecked());
            launch.performClick();
            TestApp.waitForText(again, "design").performClick();
            again.findViewById(R.id.headerbar_actions).findViewById(R.id.action_btn).performClick(); // the picker's Save
            again.findViewById(R.id.headerbar_actions).findViewById(R.id.action_btn).performClick(); // Save
            // kept still holds launch, so the loop runs at least once. Matching "\"launch\"" with
            // its quotes ignores a name that only contains the word, such as launched.
            for (int i = 0; i < 600 && kept.toString().contains("\"launch\""); i++) {
                TestApp.idle(50);
                kept = TestApp.asUser(server, "alice", "alice-pass", "GET", "files/22.json?with_subfield=true", null).getJSONObject("file").getJSONArray("hashtags");
            }
            // Exactly one is left: launch was unchecked and design was checked.
            assertEquals("the stand-in does not keep the hashtags picked again", 1, kept.length());
            assertEquals("design", kept.getJSONObject(0).getString("name"));
        }
    }

    /** In the file's comments alice likes bob's comment (its reaction bar's Like), replies to it, edits her own and deletes it; the stand-in keeps each and the list shows it. */
    @Test
    @Config(qualifiers = "w411dp-h3000dp") // both comments' rows in the list
    public void aCommentIsLikedEditedAndDeleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // The scenario needs one comment by each user: bob's for alice to like and answer, and
            // her own for her to edit and delete.
            TestApp.asUser(server, "bob", "bob-pass", "POST", "files/22/comments.json", "{\"ms_request\":{\"comment\":{\"body\":\"Where is the kitchen?\"}}}");
            TestApp.asUser(server, "alice", "alice-pass", "POST", "files/22/comments.json", "{\"ms_request\":{\"comment\":{\"body\":\"A typo here\"}}}");
            Intent open = fromFileMenu(server, R.string.str_view_comments, DocumentCommentListView.class);
            // The controller is kept so the list can be paused and resumed around the reply and
            // edit screens.
            ActivityController<DocumentCommentListView> shown = Robolectric.buildActivity(DocumentCommentListView.class, open).setup();
            View screen = shown.get().getWindow().getDecorView();
            assertNotNull(TestApp.waitForText(screen, "A typo here"));
            CommentActionsTest.react(screen, "Where is the kitchen?", R.id.emoticon_one_container); // Like
            // optString yields an empty string when like_count is absent, so the wait keeps
            // polling instead of throwing.
            TestApp.await(() -> "1".equals(kept(server, "Where is the kitchen?").optString("like_count")));
            assertEquals("the stand-in does not keep the like", "1", kept(server, "Where is the kitchen?").getString("like_count"));
            assertTrue("the like is not shown", CommentActionsTest.row(screen, "Where is the kitchen?").findViewById(R.id.reaction_like_img).isShown());

            // The reply link starts ShareScreen. getNextStartedActivity gives its intent, and the
            // list is paused first, as when it is left on a device.
            CommentActionsTest.row(screen, "Where is the kitchen?").findViewById(R.id.comment_reply_txt).performClick();
            shown.pause();
            ShareScreen reply = Robolectric.buildActivity(ShareScreen.class, shadowOf(shown.get()).getNextStartedActivity()).setup().get();
            ((EditText) reply.findViewById(R.id.compose_msg)).setText("Second floor");
            // The send button is found by the str_send tag. The edit screen below uses the same
            // button to save.
            reply.headerBar.getActionBtnTextByTag(R.string.str_send).performClick(); // Send
            shown.resume(); // back from the reply
            // Waits until the server lists a comment of file 22 with this body.
            TestApp.await(() -> kept(server, "Second floor") != null);
            assertNotNull("the stand-in does not keep the reply", kept(server, "Second floor"));

            CommentActionsTest.row(screen, "A typo here").findViewById(R.id.comment_edit_txt).performClick();
            shown.pause();
            ShareScreen edit = Robolectric.buildActivity(ShareScreen.class, shadowOf(shown.get()).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.compose_msg)).setText("A typo fixed");
            edit.headerBar.getActionBtnTextByTag(R.string.str_send).performClick(); // Save
            shown.resume(); // back from the editor
            // The edited text must appear in the list before the server is checked.
            assertNotNull("the edit is not shown", TestApp.waitForText(screen, "A typo fixed"));
            TestApp.await(() -> kept(server, "A typo fixed") != null);
            assertNotNull("the stand-in does not keep the edit", kept(server, "A typo fixed"));

            CommentActionsTest.row(screen, "A typo fixed").findViewById(R.id.comment_delete_txt).performClick();
            // The latest dialog is the delete confirmation, and this button confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            // waitForNoText is expected to return null once the text has gone from the screen.
            assertNull("the deleted comment is shown", TestApp.waitForNoText(screen, "A typo fixed"));
            // There is no polling here: once the list no longer shows the comment, the server is
            // expected to have dropped it as well.
            assertNull("the stand-in still has the deleted comment", kept(server, "A typo fixed"));
        }
    }

    /** The file's comment with the text, as the stand-in keeps it (null: none). */
    private static JSONObject kept(StubServer server, String text) {
        // Looks the body up among all comments of file 22, as alice lists them.
        try {
            return TestApp.withBody(TestApp.asUser(server, "alice", "alice-pass", "GET", "files/22/comments.json", null).getJSONArray("comments"), text);
        } catch (Exception e) {
            // A failed request or bad JSON fails the test. The method declares no checked
            // exception, which lets the await lambdas call it.
            throw new AssertionError(e);
        }
    }
}
