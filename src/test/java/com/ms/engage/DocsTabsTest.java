package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.docs.DocsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class DocsTabsTest {

    /** The Recent tab (v2/folders/RECENT) lists the file alice opened on another device. */
    @Test
    public void theRecentTabListsAnOpenedFile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            TestApp.asUser(server, "alice", "alice-pass", "GET", "files/22.json", null);
            DocsListView docs = Robolectric.buildActivity(DocsListView.class,
                    new Intent(RuntimeEnvironment.getApplication(), DocsListView.class)).setup().get();
            ((ViewPager) docs.findViewById(R.id.view_pager)).setCurrentItem(0); // Recent, first without isYard4App
            assertNotNull("the Recent tab does not list welcome.txt", TestApp.waitForText(docs.getWindow().getDecorView(), "welcome.txt"));
        }
    }

    /** On a domain that searches within its modules, the Files search finds a file on the server. */
    @Test
    public void theSearchFindsAFileOnTheServer() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.asUser(server, "alice", "alice-pass", "PUT", "admin/configuration.json", "{\"ms_request\":{\"configuration\":{\"solr_based_search\":false}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            DocsListView docs = Robolectric.buildActivity(DocsListView.class,
                    new Intent(RuntimeEnvironment.getApplication(), DocsListView.class)).setup().get();
            docs.findViewById(R.id.searchContainer).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the search bar opens its list after 100 ms
            EditText query = docs.findViewById(R.id.editQuery);
            query.setText("welc");
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull("the search does not find welcome.txt", TestApp.waitForText(docs, "welcome.txt"));
        }
    }

    /** A folder lists by last change, and by name once its header's sort picks Name. */
    @Test
    public void aFolderIsSortedByName() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // a later file in Shared documents, uploaded from alice's other device
            String login = "{\"ms_request\":{\"user\":{\"username\":\"alice\",\"password\":\"YWxpY2UtcGFzcw==\"}}}";
            String cookie = TestApp.request(server, "POST", "api/login.json", null, login).getHeaderField("Set-Cookie").split(";")[0];
            assertEquals(200, TestApp.request(server, "POST", "dfu?attachment_type=FA&folder_id=21", cookie,
                    "--b\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"agenda.txt\"\r\n\r\nItems\r\n--b--\r\n").getResponseCode());
            DocsListView docs = TestApp.openDocs().get();
            DocsManageTest.row(DocsManageTest.shown(docs, "Shared documents")).performClick();
            docs.getCurrentFragment().onRefresh(); // pulled down: a folder listed before shows what it held then
            assertNotNull(DocsManageTest.shown(docs, "agenda.txt"));
            assertTrue("the folder does not list by last change", top(docs, "welcome.txt") < top(docs, "agenda.txt"));
            docs.findViewById(R.id.headerbar_actions).findViewById(R.id.image_action_btn).performClick(); // sort
            ShadowDialog.getLatestDialog().findViewById(R.id.by_sequence).performClick(); // Name
            for (int i = 0; i < 600 && top(docs, "agenda.txt") > top(docs, "welcome.txt"); i++)
                TestApp.idle(50);
            assertTrue("the folder is not sorted by name", top(docs, "agenda.txt") < top(docs, "welcome.txt"));
        }
    }

    /** The launcher's shortcut to the files (LAUNCH_DOC, as the app answers the launcher) opens them; a folder opens from it. The folder pinned from its menu opens from its shortcut. */
    @Test
    public void theFilesShortcutOpensAFolder() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            Activity asked = Robolectric.buildActivity(DocsListActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)
                    .setClassName(RuntimeEnvironment.getApplication(), "com.ms.engage.ui.CreateFileShortcuts")).setup().get();
            assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
            Intent shortcut = shadowOf(asked).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals("com.ms.engage.action.LAUNCH_DOC", shortcut.getAction());
            DocsListActivity files = Robolectric.buildActivity(DocsListActivity.class, shortcut).setup().get();
            DocsManageTest.row(TestApp.waitForText(files, "Shared documents")).performClick();
            assertNotNull("the folder does not open from the shortcut", TestApp.waitForText(files, "welcome.txt"));

            // the folder pinned from its menu; the launcher's shortcut opens it
            files.onOptionsItemSelected(new RoboMenuItem(R.id.pin_it));
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            Intent pinned = sent.get(sent.size() - 1);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", pinned.getAction());
            assertEquals("Shared documents", pinned.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            DocsListActivity folder = Robolectric.buildActivity(DocsListActivity.class, pinned.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).setup().get();
            assertNotNull("the pinned folder does not open", TestApp.waitForText(folder, "welcome.txt"));
        }
    }

    /** Where the row that shows the name is in the shown list. */
    private static int top(DocsListView docs, String name) throws Exception {
        return DocsManageTest.row(DocsManageTest.shown(docs, name)).getTop();
    }
}
