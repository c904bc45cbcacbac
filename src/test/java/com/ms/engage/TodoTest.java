/*
 * Checks the to-do life cycle from the app's side. After signing in against the stub server, the
 * test follows the to-do link from the landing feed, adds a to-do through the compose menu and its
 * dialog, then ticks it and reads both tabs. Each new screen is built by hand from the intent the
 * previous one started, and the pages are searched by title text.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.widget.LinkifyWithMangoApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class TodoTest {

    /** A to-do added through the compose button shows as pending; ticked, it moves to the completed tab. */
    @Test
    public void anAddedToDoIsPendingThenCompleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // the menu's /user/todos link (LinkifyWithMangoApps) opens the to-do screen
            TestApp.openLink(landing, "/user/todos");
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(ToDoListActivity.class.getName(), open.getComponent().getClassName());
            ToDoListActivity todos = Robolectric.buildActivity(ToDoListActivity.class, open).setup().get();
            TestApp.idle(500);

            // the compose button's menu offers "Add a to-do"; its dialog takes the title
            assertEquals(View.VISIBLE, todos.findViewById(R.id.compose_btn).getVisibility());
            long now = SystemClock.uptimeMillis();
            // A single ACTION_UP touch event at the button's origin, timed now, opens its menu; no
            // click is performed.
            todos.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
            // getLatestDialog returns the dialog shown most recently, so it is read again after
            // the tap to get the add dialog instead of the menu.
            Dialog compose = ShadowDialog.getLatestDialog();
            TextView addTodo = TestApp.waitForText(compose.getWindow().getDecorView(), todos.getString(R.string.add_a_todo));
            assertNotNull("the compose menu does not offer to add a to-do", addTodo);
            addTodo.performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.editText)).setText("Water the plants");
            add.findViewById(R.id.add).performClick();

            // Page 0 is the pending tab; the new title must show there before it is ticked.
            TextView added = TestApp.waitForText(page(todos, 0), "Water the plants");
            assertNotNull("the pending list does not show the new to-do", added);
            // it has the server's id once the answer is in
            TestApp.idle(500);

            ((View) added.getParent()).findViewById(R.id.todo_item).performClick();
            // After the completion request, the title must be on the completed page and findText
            // must return null for it on the pending page.
            TestApp.idle(1000);
            assertNotNull("the completed list does not show the to-do", TestApp.waitForText(page(todos, 1), "Water the plants"));
            assertNull("the to-do is still pending", TestApp.findText(page(todos, 0), "Water the plants"));
        }
    }
}
