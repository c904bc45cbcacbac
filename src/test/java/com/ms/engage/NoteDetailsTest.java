/*
 * Drives the notes screens against a stub server started fresh for each test. The first test
 * creates alice's note through the API, then finds it in the list and loads its editor page. It
 * saves text by posting the editor's form, then pins, renames and deletes the note from the list,
 * checking both the screen and the server. The second test shares bob's note with alice, exports
 * it as a PDF through the download manager and opens its share screen. Helpers switch the pager's
 * tab, tap an entry of a note's ⋮ sheet and wait for the share screen's avatars.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.BaseNotesFragment;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class NoteDetailsTest {

    private static BaseNotesFragment tab(NotesListViewKt notes, int index) {
        ((ViewPager) notes.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Idling the main looper lets the pager's page change settle before the activity is asked
        // for its current fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return notes.getCurrentFragment();
    }

    /** Opens the note's ⋮ sheet and taps its entry with the label. */
    private static void menu(BaseNotesFragment tab, TextView note, String label) throws InterruptedException {
        View item = TestApp.waitForText(TestApp.openNoteMenu(tab, note), label);
        assertNotNull("the note's menu does not offer " + label, item);
        // The label's text view may not take taps itself, so the climb stops at the first ancestor
        // with a click listener, the entry that does.
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        item.performClick();
        // Gives the chosen action time to open its dialog or send its request before the caller
        // looks for it.
        TestApp.idle(300);
    }

    /** A note opens its page, is pinned (the Pinned tab shows it), renamed and deleted. */
    @Test
    public void aNoteOpensIsPinnedRenamedAndDeleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // Created through the API before the list opens, so the list's first load carries it;
            // the returned id drives the details intent and the url checks.
            String id = TestApp.asUser(server, "alice", "alice-pass", "POST", "v2/notes.json",
                    "{\"ms_request\":{\"note\":{\"title\":\"Trip plans\"}}}").getJSONObject("note").getString("id");
            NotesListViewKt notes = TestApp.openNotes(landing);
            BaseNotesFragment all = tab(notes, 0);
            TextView note = TestApp.waitForText(all.requireView(), "Trip plans");
            assertNotNull("the list does not show the note", note);

            // its page: the details (v2/notes/ID) come in, then the editor's page loads
            Intent open = new Intent(notes, NotesDetailsViewKt.class).putExtra("noteId", id);
            CookieSyncManager.createInstance(notes); // a device's WebView sets it up; Robolectric's does not
            NotesDetailsViewKt details = Robolectric.buildActivity(NotesDetailsViewKt.class, open).setup().get();
            // Time for the details request to come back and the editor's page to be loaded into
            // the web view.
            TestApp.idle(1500);
            String page = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue("the note's page is not loaded: " + page, page != null && page.endsWith("/mobile/notes/" + id));
            // its text, written in the page's editor and saved (the form the web view posts), shows when the page loads again
            String cookie = CookieManager.getInstance().getCookie(page);
            // Posts the form body with the web view's cookie, as the editor page would; the
            // response text goes into the failure message.
            HttpURLConnection saved = TestApp.request(server, "POST", "mobile/notes/" + id, cookie, "body=Flights+on+Friday");
            assertEquals("the note's editor cannot save: " + TestApp.text(saved), 200, saved.getResponseCode());
            assertTrue("the note's page does not show its text", TestApp.text(TestApp.request(server, "GET", "mobile/notes/" + id, cookie, null)).contains("Flights on Friday"));

            // pinned from its row, it shows on the Pinned tab
            row(note).findViewById(R.id.pin_it).performClick();
            // Time for the pin request and the list's refresh before the Pinned tab (index 1) is
            // checked.
            TestApp.idle(1000);
            assertNotNull("the Pinned tab does not show the note", TestApp.waitForText(tab(notes, 1).requireView(), "Trip plans"));

            // Back on the All tab, the note's text view is looked up again rather than reusing the
            // one found before the switch.
            all = tab(notes, 0);
            menu(all, TestApp.waitForText(all.requireView(), "Trip plans"), notes.getString(R.string.str_rename));
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.editText)).setText("Trip budget");
            rename.findViewById(R.id.add).performClick();
            TextView renamed = TestApp.waitForText(all.requireView(), "Trip budget");
            assertNotNull("the list does not show the new title", renamed);

            menu(all, renamed, notes.getString(R.string.str_delete));
            // The confirmation's yes button, by its id as it stands.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            assertNull("the list still shows the deleted note", TestApp.findText(all.requireView(), "Trip budget"));
            JSONObject answer = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/notes.json?note_filter=All%20Notes", null);
            // Zero notes means the delete reached the server; alice has no other note on this
            // fresh server.
            assertEquals(0, answer.getJSONArray("notes").length());
        }
    }

    /** The people a share screen lists, once their avatars (and the link icon after them) are drawn. */
    private static int people(ShareScreen composer, int expected) throws InterruptedException {
        ViewGroup shown = composer.findViewById(R.id.shareWithNote);
        // Child count minus one, since the link icon follows the avatars. Polls up to 600 times 50
        // ms, about 30 s, and returns the last count even if never reached, so the caller's
        // assertion reports the real number.
        for (int i = 0; i < 600 && shown.getChildCount() - 1 != expected; i++)
            TestApp.idle(50);
        return shown.getChildCount() - 1;
    }

    /** bob's note shared with alice shows in her notes; she exports it as a PDF; its share screen lists bob and her. */
    @Test
    public void aSharedNoteIsListedExportedAndItsPeopleShown() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // bob writes a note and shares it with alice as an editor, on his device
            String id = TestApp.asUser(server, "bob", "bob-pass", "POST", "v2/notes.json",
                    "{\"ms_request\":{\"note\":{\"title\":\"Roadmap\"}}}").getJSONObject("note").getString("id");
            // Shared as bob through the API before alice's notes open, so her list's first load
            // already has the note.
            TestApp.asUser(server, "bob", "bob-pass", "POST", "v2/notes/" + id + "/share_note.json",
                    "{\"ms_request\":{\"note\":{\"message\":\"\",\"user_ids\":[\"1\"],\"role\":\"2\"}}}");
            NotesListViewKt notes = TestApp.openNotes(landing);
            assertNotNull("her notes do not show the note shared with her", TestApp.waitForText(tab(notes, 0).requireView(), "Roadmap"));

            // Set up again, as in the first test, before the details screen is built.
            CookieSyncManager.createInstance(notes);
            NotesDetailsViewKt details = Robolectric.buildActivity(NotesDetailsViewKt.class,
                    new Intent(notes, NotesDetailsViewKt.class).putExtra("noteId", id)).setup().get();
            TestApp.idle(1500);

            // ⋮ Export as PDF: the download manager saves the note's PDF in Downloads, with the session
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
            // Robolectric's MimeTypeMap knows no extensions until told, so pdf is mapped here.
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
            details.getWindow().getDecorView().findViewWithTag(R.drawable.more_action).performClick();
            // Read by reflection from the private field named moreOptionsPopup15; renaming that
            // field breaks this test only at run time.
            PopupWindow popup = ReflectionHelpers.getField(details, "moreOptionsPopup15");
            ListView items = popup.getContentView().findViewById(R.id.more_option_list);
            // getView with no recycled view builds each row fresh, whether or not the list has
            // laid out children; rows are tagged with their string resource id, and every matching
            // row is clicked.
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                View row = items.getAdapter().getView(i, null, items);
                if (Integer.valueOf(R.string.str_export_as_pdf).equals(row.getTag()))
                    items.performItemClick(row, i, i);
            }
            DownloadManager downloads = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
            // The private downloadId, also read by reflection, picks the request the shadow
            // DownloadManager recorded.
            long download = ReflectionHelpers.getField(details, "downloadId");
            ShadowDownloadManager.ShadowRequest pdf = shadowOf(shadowOf(downloads).getRequest(download));
            // The file name follows the note's title, Roadmap.
            assertTrue("the note's PDF is not saved in Downloads: " + pdf.getDestination(),
                    String.valueOf(pdf.getDestination()).endsWith("/Download/Roadmap.pdf"));
            String cookie = null;
            // Keeps the last Cookie header seen; with none, cookie stays null and the fetch below
            // goes without a session.
            for (Pair<String, String> header : pdf.getRequestHeaders())
                cookie = header.first.equals("Cookie") ? header.second : cookie;
            // The leading slash is dropped because TestApp.request takes paths relative to the
            // server, as every other call here passes them.
            String path = pdf.getUri().getPath().substring(1);
            // ISO_8859_1 maps each byte to one char, so binary PDF content decodes without loss;
            // the check wants the %PDF header and the title as a PDF string literal.
            String bytes = new String(TestApp.request(server, "GET", path, cookie, null).getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue("the download is not the note's PDF", bytes.startsWith("%PDF") && bytes.contains("(Roadmap)"));

            // its share button (shown once the page has loaded, as a device's WebView tells): the share screen
            // lists who has the note, bob and alice
            WebView page = details.findViewById(R.id.webView);
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            // The share button is found by its string resource tag, which the test expects on the
            // decor view only after onPageFinished has run.
            details.getWindow().getDecorView().findViewWithTag(R.string.far_fa_share_alt).performClick();
            Intent share = shadowOf(details).getNextStartedActivity();
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, share).setup().get();
            // Two avatars: bob as owner and alice as the editor he shared with.
            assertEquals("the share screen does not list bob and alice", 2, people(composer, 2));
        }
    }
}
