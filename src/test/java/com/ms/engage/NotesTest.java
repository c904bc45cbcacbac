/*
 * Drives the notes screen end to end against a stub server. It signs in, follows the notes link
 * from the landing feed, creates a note through the compose menu and its title dialog, then checks
 * that the note is listed and the empty text is hidden. Each screen is built from the Intent the
 * previous one started, so the steps must run in the app's navigation order.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.widget.LinkifyWithMangoApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class NotesTest {

    /** A note created through the compose button's "Create a note" shows in the list the server sends. */
    @Test
    public void aCreatedNoteShowsInTheList() throws Exception {
        // Port 0 lets the stub server take a free port, and try-with-resources closes it even when
        // an assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The landing screen is built from the Intent that sign-in started, so it carries the
            // signed-in session.
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // the menu's /user/notes link (LinkifyWithMangoApps) opens the notes screen
            TestApp.openLink(landing, "/user/notes");
            // Robolectric records started activities instead of launching them, so the notes
            // screen is checked by class name and then built by hand.
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(NotesListViewKt.class.getName(), open.getComponent().getClassName());
            NotesListViewKt notes = Robolectric.buildActivity(NotesListViewKt.class, open).setup().get();
            TestApp.idle(500);

            // the compose button's menu offers "Create a note"; its dialog takes the title
            long now = SystemClock.uptimeMillis();
            // The compose button is sent a raw ACTION_UP touch at (0,0), with down time and event
            // time both set to now, instead of a click.
            notes.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
            Dialog compose = ShadowDialog.getLatestDialog();
            TextView create = TestApp.waitForText(compose.getWindow().getDecorView(), notes.getString(R.string.create_a_note));
            assertNotNull("the compose menu does not offer to create a note", create);
            create.performClick();
            // The title dialog opened by the menu item is now the latest dialog, so this replaces
            // the compose dialog read above.
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.editText)).setText("Trip plans");
            add.findViewById(R.id.add).performClick();

            // requireView throws if the current fragment has no view yet.
            View list = notes.getCurrentFragment().requireView();
            assertNotNull("the list does not show the new note", TestApp.waitForText(list, "Trip plans"));
            // isShown is false when the view or any of its ancestors is hidden.
            assertFalse("the empty message shows beside the note", list.findViewById(R.id.offline_empty_text_view).isShown());
        }
    }
}
