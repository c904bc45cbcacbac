package com.ms.engage;

import static org.junit.Assert.assertNotNull;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class TasksTest {

    /** The task list opened as the launcher shortcut opens it shows the pending task assigned to alice. */
    @Test
    public void myTasksListShowsTheAssignedTask() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            TestApp.idle(300);
            AdvanceTaskView tasks = TestApp.openMyTasks();
            TestApp.idle(1000);
            assertNotNull("the task list does not show alice's task",
                    TestApp.findText(tasks.getWindow().getDecorView(), "Review the launch plan"));
        }
    }
}
