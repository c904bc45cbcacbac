/*
 * Covers four content flows: a gallery upload, a draft wiki's edit lock, a note shared with a
 * colleague, and a to-do section added and renamed. Each test opens its own StubServer and signs
 * alice in through landing. It then builds each screen from the intent the previous screen
 * started, because Robolectric records started activities without launching them. Answers from
 * pickers and settings screens are handed back with receiveResult, acting as the picker that was
 * asked. Effects on the server are checked by calling its API as a user through TestApp.asUser.
 * Where the app works in the background, these checks poll in 50 ms idles, at most 600 times each,
 * which is about 30 seconds.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.ManageTodoActivity;
import com.ms.engage.ui.MediaGalleryListActivity;
import com.ms.engage.ui.MediaGalleryUploadScreen;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.ui.wikis.WikiListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Files and content: a gallery upload, a draft wiki's edit lock, a note shared, to-do sections. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen: every row of the lists shows
public class ContentUploadsAndSharesTest {

    /**
     * Shared by all four tests: alice's sign-in, the landing feed built from the intent it
     * started, and 300 ms for its startup, in that order.
     */
    private static BaseFeedListActivity landing(StubServer server) throws Exception {
        TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
        BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
        TestApp.idle(300);
        return feeds;
    }

    /** A picture uploaded from the gallery's compose button is kept as a gallery item and shown first. */
    @Test
    public void aPictureUploadedIntoTheGalleryShowsThere() throws Exception {
        // Set before anything is built, so the gallery and the upload screen see mounted external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (StubServer server = StubServer.start(0)) {
            BaseFeedListActivity feeds = landing(server);
            // The controller is kept so the gallery can be paused while the upload screen runs and
            // brought back afterwards.
            ActivityController<MediaGalleryListActivity> shown = Robolectric.buildActivity(MediaGalleryListActivity.class, TestApp.openFromMenu(feeds, "Media Gallery")).setup();
            MediaGalleryListActivity gallery = shown.get();
            // The gallery starts with the three items the server already keeps.
            assertEquals(3, MediaGalleryTest.items(gallery, 3).size());

            // compose: Add to media library, Choose from gallery
            gallery.onTouch(gallery.findViewById(R.id.compose_btn), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // Gives the compose menu's dialog time to show before its option is searched for.
            TestApp.idle(100);
            // The option's label is the string resource filled in with the configured media
            // gallery label, so the lookup follows that label.
            TestApp.waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    gallery.getString(R.string.add_to_per, ConfigurationCache.mediaGalleryLabel)).performClick();
            // The first option opens a second dialog, and ShadowDialog.getLatestDialog now returns
            // that one.
            ShadowDialog.getLatestDialog().findViewById(R.id.choose_from_gallery).performClick();
            Intent open = shadowOf(gallery).getNextStartedActivity();
            assertEquals(MediaGalleryUploadScreen.class.getName(), open.getComponent().getClassName());
            // Pausing and stopping the gallery acts as another screen covering it, so the restart
            // at the end replays a return to the gallery.
            shown.pause().stop();
            MediaGalleryUploadScreen upload = Robolectric.buildActivity(MediaGalleryUploadScreen.class, open).setup().get();

            // the device's picture, picked (the test gives the gallery's pick), is uploaded; Done enables, then sends it
            File picture = new File(upload.getCacheDir(), "beach.jpg");
            // A real image file is written so the upload has bytes to send, and fileSize comes
            // from the file's actual length.
            Files.write(picture.toPath(), AttachmentsTest.PICTURE);
            CustomGalleryItem picked = new CustomGalleryItem();
            picked.sdcardPath = picture.getPath();
            picked.fileName = picture.getName();
            picked.fileSize = String.valueOf(picture.length());
            picked.type = picked.mimeType = "image/jpeg";
            // The upload screen asked a picker for a result when it was built; the test answers
            // that request with RESULT_OK and a captured_list holding the one picked item.
            shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("captured_list", new ArrayList<>(List.of(picked))));
            // Done stays disabled until the upload ends; the loop polls it for up to 600 × 50 ms.
            View done = upload.getHeaderBar().getActionBtnTextByTag(R.string.done);
            for (int i = 0; i < 600 && !done.isEnabled(); i++)
                TestApp.idle(50);
            assertTrue("the upload does not end", done.isEnabled());
            done.performClick();
            // Clicking Done sends the upload and then finishes the screen, which is polled the
            // same way.
            for (int i = 0; i < 600 && !upload.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("Done does not send the upload", upload.isFinishing());

            // The media list is read straight from the server as alice; the new upload comes
            // first, with type Image for the JPEG.
            JSONArray media = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/media_gallery/media.json", null).getJSONArray("media");
            assertEquals("beach.jpg", media.getJSONObject(0).getString("name"));
            assertEquals("Image", media.getJSONObject(0).getString("type"));
            // Restart, start and resume bring the stopped gallery back to the front, and the list
            // then holds four items with the upload first.
            shown.restart().start().resume();
            assertEquals("beach.jpg", MediaGalleryTest.items(gallery, 4).get(0));
        }
    }

    /** A draft opened from the Drafts tab takes its edit lock and shows its name; leaving it (Cancel) gives the lock back. */
    @Test
    public void aDraftWikiIsEditedUnderItsLock() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            BaseFeedListActivity feeds = landing(server);
            // FROM_LINK opens the wiki list as if from a link.
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, new Intent(feeds, WikiListView.class).putExtra("FROM_LINK", true)).setup().get();
            ((ViewPager) wikis.findViewById(R.id.view_pager)).setCurrentItem(4);
            // Page 4 of the pager is the Drafts tab, and the lookup searches only that tab's
            // fragment view.
            View row = TestApp.waitForText(wikis.getCurrentFragment().requireView(), "Release checklist");
            assertNotNull("the Drafts tab does not show alice's draft", row);
            // The found view is the title text; the walk goes up its parents to the post
            // container, whose click opens the draft.
            while (row.getId() != R.id.post_container)
                row = (View) row.getParent();
            row.performClick();
            Intent open = shadowOf(wikis).getNextStartedActivity();
            // The list also starts other activities, so intents are drained until the composer's
            // or until none are left.
            while (open != null && !open.getComponent().getClassName().equals(ShareScreen.class.getName()))
                open = shadowOf(wikis).getNextStartedActivity(); // the list's own starts come first
            assertNotNull("the draft does not open in the composer", open);
            ShareScreen editor = Robolectric.buildActivity(ShareScreen.class, open).setup().get();
            JSONObject draft = null;
            // Taking the lock happens in the background, so the first draft returned by the
            // server's DRAFT_WIKIS list is read again until it has locked_by.
            for (int i = 0; i < 600 && (draft == null || !draft.has("locked_by")); i++) {
                TestApp.idle(50);
                draft = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/wikis.json?mode=DRAFT_WIKIS", null).getJSONArray("wikis").getJSONObject(0);
            }
            // The lock holder is compared as the string 1, the id alice is expected to have.
            assertEquals("the draft's edit lock is not alice's", "1", draft.getString("locked_by"));
            assertEquals("Release checklist", ((EditText) editor.findViewById(R.id.wikiName)).getText().toString());
            EditText text = editor.findViewById(R.id.compose_msg);
            // The draft's text arrives after the name, so the body is polled separately.
            for (int i = 0; i < 600 && !text.getText().toString().contains("Steps to ship."); i++)
                TestApp.idle(50);
            assertTrue("the editor does not show the draft's text", text.getText().toString().contains("Steps to ship."));

            // back, then Cancel in the dialog: the lock is released
            editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Back opens a confirm dialog, and its Cancel closes the editor without saving.
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            // Polls until the server's draft no longer has locked_by, meaning the lock was given
            // back.
            for (int i = 0; i < 600 && draft.has("locked_by"); i++) {
                TestApp.idle(50);
                draft = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/wikis.json?mode=DRAFT_WIKIS", null).getJSONArray("wikis").getJSONObject(0);
            }
            assertFalse("the draft's edit lock is not released", draft.has("locked_by"));
            assertTrue(editor.isFinishing());
        }
    }

    /** Alice shares her note with bob from its share screen (the picker's colleague, then Send); bob has it. */
    @Test
    public void aNoteIsSharedWithAColleague() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            BaseFeedListActivity feeds = landing(server);
            // The note is created through the API, and its id is kept to open the details
            // directly.
            String id = TestApp.asUser(server, "alice", "alice-pass", "POST", "v2/notes.json",
                    "{\"ms_request\":{\"note\":{\"title\":\"Team offsite\"}}}").getJSONObject("note").getString("id");
            // openLink starts the notes list; the list is built from the intent the feed started.
            TestApp.openLink(feeds, "/user/notes");
            NotesListViewKt notes = Robolectric.buildActivity(NotesListViewKt.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            assertNotNull(TestApp.waitForText(notes, "Team offsite"));
            // The cookie sync manager is created with the notes screen as its context before the
            // details screen is built.
            CookieSyncManager.createInstance(notes);
            NotesDetailsViewKt details = Robolectric.buildActivity(NotesDetailsViewKt.class,
                    new Intent(notes, NotesDetailsViewKt.class).putExtra("noteId", id)).setup().get();
            // Gives the details screen time to load the note before the WebView is driven.
            TestApp.idle(1500);
            WebView page = details.findViewById(R.id.webView);
            // Robolectric's WebView never finishes a page by itself, so the test calls the
            // screen's WebViewClient.onPageFinished with the last loaded URL to run what the
            // screen does on page load.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            // The share action is found by its tag, which is the icon's string resource id.
            details.getWindow().getDecorView().findViewWithTag(R.string.far_fa_share_alt).performClick();
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, shadowOf(details).getNextStartedActivity()).setup().get();

            // "+": the people picker; bob, then Done
            composer.findViewById(R.id.plus_icon).performClick();
            // The plus icon starts the people picker for a result; the request is kept so the
            // answer can be matched to it.
            Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
            assertEquals(AddCoworkerScreen.class.getName(), pick.getComponent().getClassName());
            AddCoworkerScreen picker = Robolectric.buildActivity(AddCoworkerScreen.class, pick).setup().get();
            ListView people = picker.findViewById(R.id.colleagues_list);
            assertNotNull(TestApp.waitForText(people, "Bob Baker"));
            // Bob's position is found by scanning the adapter's EngageUser items by name.
            int bob = 0;
            while (!"Bob Baker".equals(((EngageUser) people.getItemAtPosition(bob)).name))
                bob++;
            // The child at bob's adapter position is his row only while the list is not scrolled,
            // which the tall screen qualifier gives.
            people.performItemClick(people.getChildAt(bob), bob, bob);
            TestApp.findText(picker.getWindow().getDecorView(), picker.getString(R.string.done)).performClick();
            // The picker's own result intent, set by Done, is handed to the composer as the answer
            // to its request.
            shadowOf(composer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

            // Send: bob has the note among those shared with him
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            JSONArray shared = new JSONArray();
            // Bob's Shared With Me notes are polled until the shared note arrives.
            for (int i = 0; i < 600 && shared.length() == 0; i++) {
                TestApp.idle(50);
                shared = TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/notes.json?note_filter=Shared%20With%20Me", null).getJSONArray("notes");
            }
            assertEquals("bob does not have the note", 1, shared.length());
            assertEquals("Team offsite", shared.getJSONObject(0).getString("title"));
        }
    }

    /** A to-do section added and renamed in Manage sections, kept by the server and shown over the pending to-dos. */
    @Test
    public void aToDoSectionIsAddedRenamedAndShown() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            BaseFeedListActivity feeds = landing(server);
            TestApp.openLink(feeds, "/user/todos");
            ToDoListActivity todos = Robolectric.buildActivity(ToDoListActivity.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            TestApp.idle(500);
            // openSetting starts Manage sections for a result, and that request intent is kept to
            // hand the answer back at the end.
            todos.openSetting();
            Intent manageIntent = shadowOf(todos).getNextStartedActivityForResult().intent;
            ManageTodoActivity manage = Robolectric.buildActivity(ManageTodoActivity.class, manageIntent).setup().get();

            // "+", a name, Save: back on the list of sections
            manage.getWindow().getDecorView().findViewWithTag(R.drawable.action_add).performClick();
            // The add icon, found by its drawable tag, opens the section form; section fills it in
            // and waits for the list.
            section(manage, "Errands");
            TextView added = TestApp.waitForText(manage.findViewById(R.id.listView), "Errands");
            assertNotNull("the sections do not list the new one", added);

            // its row opens the form: renamed
            added.performClick();
            // Clicking the new section's row opens the same form, and saving it renames that
            // section.
            section(manage, "Weekend errands");
            assertNotNull(TestApp.waitForText(manage.findViewById(R.id.listView), "Weekend errands"));
            // The server's pending to-dos, read as alice, list their sections under priorities.
            JSONArray sections = TestApp.asUser(server, "alice", "alice-pass", "GET", "todos/pending.json", null).getJSONArray("priorities");
            assertEquals(2, sections.length()); // section 0, for the to-dos with no section, comes first
            // So the renamed section is at index 1, not index 0.
            assertEquals("Weekend errands", sections.getJSONObject(1).getString("name"));

            // back on the to-dos, the pending list shows the section
            manage.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            // Back set the settings screen's result code; handing it to the to-do list is what
            // lets the list reload.
            shadowOf(todos).receiveResult(manageIntent, shadowOf(manage).getResultCode(), null);
            ViewPager pager = todos.findViewById(R.id.view_pager);
            // Page 0 is the pending to-dos, and a short idle lets its fragment show before the
            // lookup.
            pager.setCurrentItem(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNotNull("the pending to-dos do not show the section", TestApp.waitForText(todos.getCurrentFragment().requireView(), "Weekend errands"));
        }
    }

    /** Types the name in the section's form, saves it and waits for the list of sections. */
    private static void section(ManageTodoActivity manage, String name) throws InterruptedException {
        // Lets the form replace the list before its name field is looked up.
        TestApp.idle(300);
        ((TextInputLayout) manage.findViewById(R.id.name)).getEditText().setText(name);
        // Save is found by its tag, the string resource id of its label.
        manage.getWindow().getDecorView().findViewWithTag(R.string.save_txt).performClick();
        // Saving brings the list of sections back, so the loop polls for up to 600 × 50 ms until
        // listView exists again.
        for (int i = 0; i < 600 && manage.findViewById(R.id.listView) == null; i++)
            TestApp.idle(50);
    }
}
