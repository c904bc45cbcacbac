/*
 * Checks the launcher's create-shortcut flow and the screens its shortcuts open, after alice signs
 * in. Each alias activity, started with ACTION_CREATE_SHORTCUT, must finish with RESULT_OK and an
 * INSTALL_SHORTCUT intent whose inner intent carries a launch action; that inner intent then opens
 * its screen without asking to sign in. The task list's pin menu item sends the same install
 * intent as a broadcast, the files alias is checked only for its name, and a team shortcut intent
 * opens the team's page.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.ProjectDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ShortcutsTest {
    /**
     * The test application, where the tests read sent broadcasts and build intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The shortcut that the screen behind the launcher's alias answers with. */
    private Intent shortcut(Class<? extends Activity> screen, String alias) {
        // The intent names the alias class, so the screen starts as it would from the launcher's
        // alias.
        Activity asked = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(app, alias)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
        Intent install = shadowOf(asked).getResultIntent();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        // The inner intent is what the installed shortcut will launch.
        return install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /** The launcher's shortcuts to the chat list and my tasks (also pinned from the task list) and to a team open their screens; the files shortcut is named Files. */
    @Test
    public void shortcutsOpenTheChatsTasksAndATeam() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();

            Intent chats = shortcut(MAChatListView.class, "com.ms.engage.ui.CreateChatShortcuts");
            assertEquals("com.ms.engage.action.LAUNCH_CHATS", chats.getAction());
            MAChatListView chatList = Robolectric.buildActivity(MAChatListView.class, chats).setup().get();
            TestApp.idle(300);
            // Not finishing and starting no other screen show that the chat list opened for the
            // signed-in user.
            assertFalse("the chat list's shortcut does not open it", chatList.isFinishing());
            assertNull("the chat list's shortcut asks to sign in", shadowOf(chatList).getNextStartedActivity());

            Intent tasks = shortcut(AdvanceTaskView.class, "com.ms.engage.ui.CreateWTaskShortcuts");
            assertEquals("com.ms.engage.action.LAUNCH_WORKING_TASKS", tasks.getAction());
            AdvanceTaskView taskList = Robolectric.buildActivity(AdvanceTaskView.class, tasks).setup().get();
            assertNotNull("my tasks are not shown", TestApp.waitForText(taskList, "Review the launch plan"));
            // Picking the pin item sends an install broadcast, not an activity result.
            taskList.onOptionsItemSelected(new RoboMenuItem(R.id.pin_it));
            // The last recorded broadcast is the pin, which must carry the same launch action as
            // the task shortcut.
            Intent pinned = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", pinned.getAction());
            assertEquals(tasks.getAction(), ((Intent) pinned.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getAction());

            Activity files = Robolectric.buildActivity(DocsListActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)
                    .setClassName(app, "com.ms.engage.ui.CreateFileShortcuts")).setup().get();
            // Only the shortcut's name is checked for files, not its inner intent.
            assertEquals("Files", shadowOf(files).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

            // A team shortcut's intent, addressed straight to the team page with the team's id
            // "11".
            Intent team = new Intent("com.ms.engage.action.SHORTCUT_CLICKED").setClass(app, ProjectDetailsView.class).putExtra("projectId", "11");
            ProjectDetailsView page = Robolectric.buildActivity(ProjectDetailsView.class, team).setup().get();
            // The tour is dismissed before the page's text is read.
            TestApp.dismissTour(page);
            assertNotNull("the team's page does not open on its feeds", TestApp.waitForText(page, "Feeds"));
            assertFalse(page.isFinishing());
        }
    }
}
