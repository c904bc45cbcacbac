package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.BaseNotesFragment;
import com.ms.engage.ui.NotesDetailsViewKt;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class NoteDetailsTest {

    private static BaseNotesFragment tab(NotesListViewKt notes, int index) {
        ((ViewPager) notes.findViewById(R.id.viewpager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return notes.getCurrentFragment();
    }

    /** The row of the list that holds the view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** Opens the note's ⋮ sheet and taps its entry with the label. */
    private static void menu(BaseNotesFragment tab, TextView note, String label) throws InterruptedException {
        row(note).findViewById(R.id.three_dot_icon).performClick();
        TestApp.idle(300);
        View item = TestApp.waitForText(tab.getBottomMenu().requireDialog().getWindow().getDecorView(), label);
        assertNotNull("the note's menu does not offer " + label, item);
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        item.performClick();
        TestApp.idle(300);
    }

    /** A note opens its page, is pinned (the Pinned tab shows it), renamed and deleted. */
    @Test
    public void aNoteOpensIsPinnedRenamedAndDeleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            String id = TestApp.asUser(server, "alice", "alice-pass", "POST", "v2/notes.json",
                    "{\"ms_request\":{\"note\":{\"title\":\"Trip plans\"}}}").getJSONObject("note").getString("id");
            TestApp.openLink(landing, "/user/notes");
            NotesListViewKt notes = Robolectric.buildActivity(NotesListViewKt.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            BaseNotesFragment all = tab(notes, 0);
            TextView note = TestApp.waitForText(all.requireView(), "Trip plans");
            assertNotNull("the list does not show the note", note);

            // its page: the details (v2/notes/ID) come in, then the editor's page loads
            Intent open = new Intent(notes, NotesDetailsViewKt.class).putExtra("noteId", id);
            CookieSyncManager.createInstance(notes); // a device's WebView sets it up; Robolectric's does not
            NotesDetailsViewKt details = Robolectric.buildActivity(NotesDetailsViewKt.class, open).setup().get();
            TestApp.idle(1500);
            String page = shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue("the note's page is not loaded: " + page, page != null && page.endsWith("/mobile/notes/" + id));

            // pinned from its row, it shows on the Pinned tab
            row(note).findViewById(R.id.pin_it).performClick();
            TestApp.idle(1000);
            assertNotNull("the Pinned tab does not show the note", TestApp.waitForText(tab(notes, 1).requireView(), "Trip plans"));

            all = tab(notes, 0);
            menu(all, TestApp.waitForText(all.requireView(), "Trip plans"), notes.getString(R.string.str_rename));
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.editText)).setText("Trip budget");
            rename.findViewById(R.id.add).performClick();
            TextView renamed = TestApp.waitForText(all.requireView(), "Trip budget");
            assertNotNull("the list does not show the new title", renamed);

            menu(all, renamed, notes.getString(R.string.str_delete));
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            assertNull("the list still shows the deleted note", TestApp.findText(all.requireView(), "Trip budget"));
            JSONObject answer = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/notes.json?note_filter=All%20Notes", null);
            assertEquals(0, answer.getJSONArray("notes").length());
        }
    }
}
