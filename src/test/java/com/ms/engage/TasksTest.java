package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class TasksTest {

    /** The task list opened as the launcher shortcut opens it shows the pending task assigned to alice; a tap on its row opens the task.
     *  The list opened from More > Tasks offers "Add a task", and a tap on it opens a new task. */
    @Test
    @Config(qualifiers = "w411dp-h3000dp") // the menu's rows down to Tasks
    public void myTasksListShowsTheAssignedTask() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            AdvanceTaskView tasks = TestApp.openMyTasks();
            TestApp.idle(1000);
            TextView title = TestApp.findText(tasks.getWindow().getDecorView(), "Review the launch plan");
            assertNotNull("the task list does not show alice's task", title);

            // a tap on its row: down and up on the list where the row is
            View row = TestApp.row(title);
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            View list = (View) row.getParent();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            Intent open = shadowOf(tasks).getNextStartedActivity();
            assertNotNull("a tap on the task opens nothing", open);
            assertEquals(AdvancedTaskDetails.class.getName(), open.getComponent().getClassName());
            assertEquals("31", open.getStringExtra("task_id"));

            // More > Tasks > Add a task
            AdvanceTaskView fromMenu = Robolectric.buildActivity(AdvanceTaskView.class, TestApp.openFromMenu(feeds, "Tasks")).setup().get();
            TestApp.idle(300);
            TextView add = TestApp.findText(fromMenu.getWindow().getDecorView(), "Add a task");
            assertNotNull("the task list offers no Add a task", add);
            add.performClick();
            Intent task = shadowOf(fromMenu).getNextStartedActivity();
            assertNotNull("a tap on Add a task opens nothing", task);
            assertEquals(AdvancedTaskDetails.class.getName(), task.getComponent().getClassName());
        }
    }

    /** My task list, which lists alice's task, shows sort and add in its header; a tap on add opens a new task. */
    @Test
    public void myTasksHeaderOffersSortAndAdd() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            TestApp.idle(300);
            AdvanceTaskView tasks = TestApp.openMyTasks();
            assertNotNull("the task list does not show alice's task", TestApp.waitForText(tasks, "Review the launch plan"));
            View header = tasks.findViewById(R.id.headerBar);
            View sort = header.findViewWithTag(R.drawable.sort_action), add = header.findViewWithTag(R.drawable.action_add);
            assertTrue("the header offers no sort", sort != null && sort.isShown());
            assertTrue("the header offers no add", add != null && add.isShown());
            add.performClick();
            Intent task = shadowOf(tasks).getNextStartedActivity();
            assertNotNull("a tap on add opens nothing", task);
            assertEquals(AdvancedTaskDetails.class.getName(), task.getComponent().getClassName());
        }
    }
}
