package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AccessHistoryScreen;
import com.ms.engage.ui.DocMetadataView;
import com.ms.engage.ui.DocumentCommentListView;
import com.ms.engage.ui.docs.DocsListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the folder's rows fit in it
public class DocDetailsTest {

    /** The owner's file's access history (from its ⋮) shows that bob viewed it. */
    @Test
    public void theAccessHistoryShowsWhoViewedTheFile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.asUser(server, "bob", "bob-pass", "GET", "files/22.json", null);
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ActivityController<DocsListView> screen = TestApp.openDocs();
            DocsListView docs = screen.get();
            DocsManageTest.row(DocsManageTest.shown(docs, "Shared documents")).performClick();
            DocsManageTest.sheet(docs, "welcome.txt", docs.getString(R.string.get_access_model));
            Intent history = TestApp.nextScreen();
            assertEquals(AccessHistoryScreen.class.getName(), history.getComponent().getClassName());
            screen.pause().stop();
            AccessHistoryScreen accesses = Robolectric.buildActivity(AccessHistoryScreen.class, history).setup().get();
            assertNotNull("the access history does not show bob's view", TestApp.waitForText(accesses, "by Bob"));
        }
    }

    /** Alice's documents on the All tab with Shared documents open (the caller stops it before another screen). */
    private static ActivityController<DocsListView> sharedDocuments() throws Exception {
        ActivityController<DocsListView> screen = TestApp.openDocs();
        DocsManageTest.row(DocsManageTest.shown(screen.get(), "Shared documents")).performClick();
        return screen;
    }

    /** Job 57: the file's Details (from its ⋮): its owner edits the description and the domain's Project code; both are kept and shown again. */
    @Test
    public void theDetailsAreEditedAndKept() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ActivityController<DocsListView> screen = sharedDocuments();
            DocsManageTest.sheet(screen.get(), "welcome.txt", screen.get().getString(R.string.str_metadata));
            Intent details = TestApp.nextScreen();
            assertEquals(DocMetadataView.class.getName(), details.getComponent().getClassName());
            screen.pause().stop();
            DocMetadataView meta = Robolectric.buildActivity(DocMetadataView.class, details).setup().get();
            assertNotNull(TestApp.waitForText(meta, meta.getString(R.string.str_empty_meta_data)));
            meta.findViewById(R.id.headerbar_actions).findViewById(R.id.image_action_btn).performClick(); // edit
            LinearLayout rows = meta.findViewById(R.id.listContainer);
            ((EditText) rows.findViewWithTag("description").findViewById(R.id.value)).setText("Read this first");
            ((EditText) rows.getChildAt(2).findViewById(R.id.value)).setText("ONB-7");
            meta.findViewById(R.id.headerbar_actions).findViewById(R.id.action_btn).performClick(); // Save
            JSONObject kept = null;
            for (int i = 0; i < 600 && (kept == null || kept.getString("description").isEmpty()); i++) {
                TestApp.idle(50);
                kept = TestApp.asUser(server, "alice", "alice-pass", "GET", "files/22.json?with_subfield=true", null).getJSONObject("file");
            }
            assertEquals("Read this first", kept.getString("description"));
            assertEquals("ONB-7", kept.getJSONArray("subfields").getJSONObject(0).getString("value"));
            DocMetadataView again = Robolectric.buildActivity(DocMetadataView.class, details).setup().get();
            assertNotNull("the saved Project code is not shown", TestApp.waitForText(again, "ONB-7"));
            assertNotNull(TestApp.findText(again.getWindow().getDecorView(), "Read this first"));
        }
    }

    /** Job 57: the file's View comments lists bob's comment; alice's answer is added and kept. */
    @Test
    public void theCommentsAreListedAndOneIsAdded() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.asUser(server, "bob", "bob-pass", "POST", "files/22/comments.json", "{\"ms_request\":{\"comment\":{\"body\":\"Where is the kitchen?\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ActivityController<DocsListView> screen = sharedDocuments();
            DocsManageTest.sheet(screen.get(), "welcome.txt", screen.get().getString(R.string.str_view_comments));
            Intent open = TestApp.nextScreen();
            assertEquals(DocumentCommentListView.class.getName(), open.getComponent().getClassName());
            screen.pause().stop();
            DocumentCommentListView comments = Robolectric.buildActivity(DocumentCommentListView.class, open).setup().get();
            assertNotNull("bob's comment is not listed", TestApp.waitForText(comments, "Where is the kitchen?"));
            ((EditText) comments.findViewById(R.id.compose_message_edit_text)).setText("Second floor");
            comments.findViewById(R.id.send_btn_lyt).performClick();
            assertNotNull(TestApp.waitForText(comments, "Second floor"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < 600 && kept.length() < 2; i++) {
                TestApp.idle(50);
                kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "files/22/comments.json", null).getJSONArray("comments");
            }
            assertEquals("the stand-in does not keep alice's comment", "Second floor", kept.getJSONObject(1).getString("body"));
        }
    }
}
