/*
 * Covers task lists and task creation against the stub server. After sign-in the landing feed list
 * is kept, because its compose menu is used at the end. My tasks is opened, checked to finish
 * loading, and filtered. TaskListNewScreen is then built with the extras a team's Tasks module
 * passes, and searched through its header bar. Finally, the compose menu starts a task form, the
 * project picker runs as its own activity, its result is handed back by hand, and the saved task
 * is read back from the server.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.TaskListNewScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class ProjectTasksTest {

    /** My task list finishes loading and filters; a team's Tasks module lists the team's tasks and searches them; a task is created in a project picked in the task form. */
    @Test
    public void myAndTheTeamsTasksListAndSearch() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The feed list instance is kept for tapCompose at the end of the test.
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            AdvanceTaskView mine = TestApp.openMyTasks();
            assertNotNull(TestApp.waitForText(mine, "Review the launch plan"));
            // renderListView runs to its end: the loading spinner goes
            assertEquals(View.GONE, mine.findViewById(R.id.mt_progress_large).getVisibility());
            ((EditText) mine.findViewById(R.id.filter_edit_text)).setText("budget");
            // The filter runs on the typed text; idling gives it time before the window is
            // searched.
            TestApp.idle(300);
            // The whole window is searched, so a matching view anywhere on screen counts as the
            // task being kept.
            assertNull("the filter keeps a task that does not match", TestApp.findText(mine.getWindow().getDecorView(), "Review the launch plan"));

            // the team's Tasks module (ProjectDetailsView.openTasksScreen)
            Intent team = new Intent(RuntimeEnvironment.getApplication(), TaskListNewScreen.class).putExtra("fromProject", true)
                    .putExtra("extra_info", 7).putExtra("hName", "").putExtra("project_id", "11");
            // The project_id extra selects the team, so its list should hold only that team's
            // tasks.
            TaskListNewScreen tasks = Robolectric.buildActivity(TaskListNewScreen.class, team).setup().get();
            assertNotNull("the team's task list does not show its task", TestApp.waitForText(tasks, "Draft the API docs"));
            assertNull("the team's list shows a task outside the team", TestApp.findText(tasks.getWindow().getDecorView(), "Review the launch plan"));
            // Search is activated before the query is set, and a 1500 idle follows before the list
            // is checked.
            tasks.headerBar.activateSearch();
            tasks.headerBar.setSearchQuery("budget");
            TestApp.idle(1500);
            // Only the current task fragment's view is searched here, not the whole window.
            assertNull("the search keeps a task that does not match", TestApp.findText(tasks.getCurrentTaskFragment().requireView(), "Draft the API docs"));

            // a team task: the feed's compose menu, More, "Create a Task", the project picked in the form's project picker
            TestApp.tapCompose(feeds);
            // Two dialog picks are needed: More, then an entry whose label is the localized
            // "Create a" prefix followed by " Task".
            PollsTest.choose(feeds.getString(R.string.str_more));
            PollsTest.choose(feeds.getString(R.string.str_create_a) + " Task");
            Intent create = TestApp.nextScreen();
            // Started screens are skipped until the task form; if none is found, the loop ends at
            // null.
            while (create != null && !create.getComponent().getClassName().equals(AdvancedTaskDetails.class.getName()))
                create = TestApp.nextScreen();
            AdvancedTaskDetails form = Robolectric.buildActivity(AdvancedTaskDetails.class, create).setup().get();
            form.findViewById(R.id.mt_task_project_btn).performClick();
            IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
            // The project button may start more than one activity for a result, so the queue is
            // drained until the picker; pick is null if it never appears.
            while (pick != null && !pick.intent.getComponent().getClassName().equals(SelectProjects.class.getName()))
                pick = shadowOf(form).getNextStartedActivityForResult();
            assertNotNull("the task form offers no project picker", pick);
            SelectProjects projects = Robolectric.buildActivity(SelectProjects.class, pick.intent).setup().get();
            TextView atlas = TestApp.waitForText(projects, "Atlas");
            assertNotNull("the project picker lists no project with tasks", atlas);
            // The text's row is clicked to select the project, and the header's send-tagged button
            // confirms the choice.
            TestApp.row(atlas).performClick();
            projects.getWindow().getDecorView().findViewWithTag(R.string.str_send).performClick();
            // The picker's result code and intent are passed to the form by hand, since the two
            // activities were built separately.
            shadowOf(form).receiveResult(pick.intent, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());
            ((EditText) form.findViewById(R.id.mt_task_title)).setText("Pack the release");
            TestApp.findText(form.getWindow().getDecorView(), form.getString(R.string.save_txt)).performClick();
            TestApp.idle(1000);
            // The project's task list is read from the server as the signed-in account, and its
            // task array is searched for the new title.
            assertTrue("the project does not hold the new task", TestApp.asUser(server, "alice", "alice-pass", "GET", "projects/66001/tasks/new_index.json", null)
                    .getJSONArray("task").toString().contains("Pack the release"));
        }
    }
}
