package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.vault.VaultActivity;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the bottom bar's cells and the menu's rows fit in it
public class MenuTest {

    /** The server's modules fill the bottom bar and the menu behind its More cell; tapping People opens the directory. */
    @Test
    public void theMenuListsTheServersModulesAndOpensPeople() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            View bar = feeds.findViewById(R.id.bottomListView);
            for (String module : new String[]{"Feeds", "Chat", "Files", "Groups"})
                assertNotNull("the bottom bar has no " + module, TestApp.findText(bar, module));

            ((View) TestApp.findText(bar, feeds.getString(R.string.str_more)).getParent()).performClick();
            for (int frame = 0; frame < 100 && feeds.mMenuDrawer.getDrawerState() != MenuDrawer.STATE_OPEN; frame++) {
                feeds.mMenuDrawer.computeScroll(); // the drawer slides in, a frame at a time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            ListView menu = feeds.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view);
            TextView people = TestApp.findText(menu, "People");
            assertNotNull("the menu does not list People", people);

            int position = menu.getPositionForView(people);
            menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, position);
            Intent next = shadowOf(feeds).getNextStartedActivity();
            assertEquals(ColleaguesListView.class.getName(), next.getComponent().getClassName());
        }
    }

    /** Tapping the bottom bar's Groups cell opens the groups list, once the cell's press animation ends. */
    @Test
    public void aBottomBarCellOpensItsModule() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            Intent next = TestApp.openFromBar(feeds, "Groups");
            assertNotNull("the Groups cell opens nothing", next);
            GroupListViewKt groups = Robolectric.buildActivity(GroupListViewKt.class, next).setup().get();
            TextView everyone = null;
            for (int i = 0; i < 300 && everyone == null; i++) {
                TestApp.idle(50);
                everyone = TestApp.findText(groups.getWindow().getDecorView(), "Everyone");
            }
            assertNotNull("the groups list does not show Everyone", everyone);
        }
    }

    /** On the demo domain the landing page is the screen last used: after Vault, then People, then Feeds from People's menu, is opened from the menu, each later start from the launcher opens it and clears the teams stored on the device. */
    @Test
    public void theNextStartOpensTheScreenLastOpenedFromTheMenu() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            assertEquals(VaultActivity.class.getName(), TestApp.openFromMenu(feeds, "Vault").getComponent().getClassName());

            Application app = RuntimeEnvironment.getApplication();
            launch(app);
            Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            Intent landing = TestApp.nextScreen();
            assertNotNull("the app opens no screen", landing);
            assertEquals(VaultActivity.class.getName(), landing.getComponent().getClassName());

            // People, the menu's first row past the bottom bar's modules: its row is not taken for the landing index
            feeds = Robolectric.buildActivity(BaseFeedListActivity.class, new Intent(app, BaseFeedListActivity.class)).setup().get();
            TestApp.idle(300);
            assertEquals(ColleaguesListView.class.getName(), TestApp.openFromMenu(feeds, "People").getComponent().getClassName());
            for (int start = 0; start < 2; start++) { // every later start, not only the next one
                launch(app);
                landing = TestApp.nextScreen();
                assertEquals(ColleaguesListView.class.getName(), landing.getComponent().getClassName());
            }
            TestApp.await(() -> storedTeams(app) == 0); // a later start clears the stored tables, the teams' among them
            assertEquals("a later start keeps the stored teams", 0, storedTeams(app));

            // People's menu, on a screen without the bottom bar, lists the whole menu: Feeds from it is the next landing page
            ColleaguesListView people = Robolectric.buildActivity(ColleaguesListView.class, landing).setup().get();
            TestApp.idle(300);
            assertEquals(BaseFeedListActivity.class.getName(), TestApp.openFromMenu(people, "Feeds").getComponent().getClassName());
            launch(app);
            assertEquals(BaseFeedListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
        }
    }

    /** The teams stored on the device. */
    private static long storedTeams(Application app) {
        try (SQLiteDatabase db = new DBManager(app).getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, ProjectsTable.TABLE_PROJECTS);
        }
    }

    /** A start from the launcher, once the screens started before it are let go (the start may open its screen later). */
    private static void launch(Application app) {
        while (shadowOf(app).getNextStartedActivity() != null)
            ;
        Robolectric.buildActivity(Engage.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }
}
