/*
 * Robolectric tests that drive the to-do screens against a local StubServer, signed in as alice.
 * Each test seeds data straight through the server's API with TestApp.asUser, then opens the
 * to-dos link from the landing feed. Robolectric does not launch activities by itself, so each
 * next screen is built from the intent the previous one started. The idle and waitForText calls
 * give the screens' loads and actions time to finish before anything is checked.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ToDoDetailsActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.todos.ToDoListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class TodoManageTest {

    /** The row of the list with the id that holds the view. */
    private static View row(View view, int list) {
        // The view must lie inside the list with that id. For a TextView held in a container that
        // sits in a row of the list, the loop climbs twice and stops at the row, whose parent is
        // the list.
        while (((View) view.getParent()).getId() != list)
            view = (View) view.getParent();
        return view;
    }

    /** A completed to-do is taken back to pending and deleted; bob's shared to-dos open from "shared with me". */
    @Test
    public void undoCompleteDeleteAndSharedWithMe() throws Exception {
        // Try-with-resources closes the server even when an assertion fails partway through.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // a to-do alice completed on another device
            JSONObject todo = TestApp.asUser(server, "alice", "alice-pass", "POST", "todos.json",
                    "{\"ms_request\":{\"todo\":{\"description\":\"File the expenses\"}}}").getJSONObject("todo");
            // The to-do is marked complete through the API before the list opens, so the list's
            // first load already shows it as completed.
            TestApp.asUser(server, "alice", "alice-pass", "GET", "todos/" + todo.getString("id") + "/mark_completed.json", null);
            TestApp.openLink(landing, "/user/todos");
            // The list screen is built from the intent that opening the link started on the
            // landing screen.
            ToDoListActivity todos = Robolectric.buildActivity(ToDoListActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            TestApp.idle(500);

            // its box on the completed tab takes it back
            TextView done = TestApp.waitForText(page(todos, 1), "File the expenses");
            assertNotNull("the completed list does not show the to-do", done);
            ((View) done.getParent()).findViewById(R.id.todo_item).performClick();
            // This gives the reopen time to reach the server and reload the lists before the
            // pending tab is read.
            TestApp.idle(1000);
            TextView pending = TestApp.waitForText(page(todos, 0), "File the expenses");
            assertNotNull("the pending list does not show the reopened to-do", pending);

            // its details delete it
            ((View) pending.getParent()).performClick();
            // Tapping the row should start the details screen; the class check below fails if some
            // other screen starts instead.
            Intent open = shadowOf(todos).getNextStartedActivity();
            assertEquals(ToDoDetailsActivity.class.getName(), open.getComponent().getClassName());
            ToDoDetailsActivity details = Robolectric.buildActivity(ToDoDetailsActivity.class, open).setup().get();
            TestApp.idle(300);
            // The delete control is found by its tag, which holds the drawable's resource id, not
            // by a view id.
            details.getWindow().getDecorView().findViewWithTag(R.drawable.material_delete).performClick();
            // The latest dialog is the delete confirmation, and this button confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            // Asking the server, not the screen, proves the delete went through for alice.
            assertEquals(0, TestApp.asUser(server, "alice", "alice-pass", "GET", "todos/pending.json", null).getJSONArray("todos").length());

            // bob shares his to-dos with alice
            TextView bob = TestApp.waitForText(page(todos, 2), "Bob Baker");
            assertNotNull("shared with me does not show bob", bob);
            // The tap goes to the row's colleague_container, found through row, rather than to the
            // name text itself.
            row(bob, R.id.userlist).findViewById(R.id.colleague_container).performClick();
            Intent his = shadowOf(todos).getNextStartedActivity();
            ToDoListActivity shared = Robolectric.buildActivity(ToDoListActivity.class, his).setup().get();
            assertNotNull("bob's shared to-dos do not show", TestApp.waitForText(page(shared, 0), "Book the team lunch"));
            // Alice's own to-do must not appear on bob's list, which shows the screen lists only
            // bob's to-dos.
            assertNull(TestApp.findText(page(shared, 0), "File the expenses"));
        }
    }

    /** Back while a to-do's title is edited asks to discard the change and goes no further (the screen's default back would close it). */
    @Test
    public void backWhileEditingAsksToDiscard() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            String title = TestApp.asUser(server, "alice", "alice-pass", "POST", "todos.json",
                    "{\"ms_request\":{\"todo\":{\"description\":\"Order the badges\"}}}").getJSONObject("todo").getString("description");
            TestApp.openLink(landing, "/user/todos");
            ToDoListActivity todos = Robolectric.buildActivity(ToDoListActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            ((View) TestApp.waitForText(page(todos, 0), title).getParent()).performClick();
            ToDoDetailsActivity details = Robolectric.buildActivity(ToDoDetailsActivity.class, shadowOf(todos).getNextStartedActivity()).setup().get();
            assertFalse("the details closed as they opened", details.isFinishing());
            // A one-element array lets the anonymous callback set a flag, because a captured local
            // must be effectively final.
            boolean[] closing = {false};
            // The dispatcher runs the most recently added enabled callback first. Because this one
            // is added last, the flag records any back press that reaches the dispatcher at all.
            details.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    closing[0] = true;
                }
            });
            ((TextView) details.findViewById(R.id.todo_txt_item)).setText(title + " for the fair");
            // A full press is sent, down then up, because the framework acts on back when the key
            // is released.
            details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertFalse("back went on to close the details while editing", closing[0]);
            assertFalse("back closed the details while editing", details.isFinishing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("the discard dialog does not show", dialog.isShowing());
            // The dialog's text must be the cancel-edit string, which tells the discard prompt
            // apart from any other dialog.
            assertEquals(details.getString(R.string.str_cancel_edit_text), ((TextView) dialog.findViewById(R.id.message_txt)).getText().toString());
        }
    }
}
