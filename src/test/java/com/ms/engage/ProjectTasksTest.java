package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.TaskListNewScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class ProjectTasksTest {

    /** My task list finishes loading and filters; a team's Tasks module lists the team's tasks and searches them. */
    @Test
    public void myAndTheTeamsTasksListAndSearch() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            TestApp.idle(300);
            AdvanceTaskView mine = TestApp.openMyTasks();
            assertNotNull(TestApp.waitForText(mine, "Review the launch plan"));
            // renderListView runs to its end: the loading spinner goes
            assertEquals(View.GONE, mine.findViewById(R.id.mt_progress_large).getVisibility());
            ((EditText) mine.findViewById(R.id.filter_edit_text)).setText("budget");
            TestApp.idle(300);
            assertNull("the filter keeps a task that does not match", TestApp.findText(mine.getWindow().getDecorView(), "Review the launch plan"));

            // the team's Tasks module (ProjectDetailsView.openTasksScreen)
            Intent team = new Intent(RuntimeEnvironment.getApplication(), TaskListNewScreen.class).putExtra("fromProject", true)
                    .putExtra("extra_info", 7).putExtra("hName", "").putExtra("project_id", "11");
            TaskListNewScreen tasks = Robolectric.buildActivity(TaskListNewScreen.class, team).setup().get();
            assertNotNull("the team's task list does not show its task", TestApp.waitForText(tasks, "Draft the API docs"));
            assertNull("the team's list shows a task outside the team", TestApp.findText(tasks.getWindow().getDecorView(), "Review the launch plan"));
            tasks.headerBar.activateSearch();
            tasks.headerBar.setSearchQuery("budget");
            TestApp.idle(1500);
            assertNull("the search keeps a task that does not match", TestApp.findText(tasks.getCurrentTaskFragment().requireView(), "Draft the API docs"));
        }
    }
}
