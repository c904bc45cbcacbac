package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.callback.AppUpgradeDownloadReceiver;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class StayingFreshTest {
    private static final String MODULES = "[{\"id\":\"Messages\",\"name\":\"Messages\",\"label\":\"Feeds\"},{\"id\":\"Chat\",\"name\":\"Chat\",\"label\":\"Chat\"},"
            + "{\"id\":\"MangoDocs\",\"name\":\"MangoDocs\",\"label\":\"Files\"},{\"id\":\"MangoGroups\",\"name\":\"MangoGroups\",\"label\":\"Groups\"},"
            + "{\"id\":\"Colleagues\",\"name\":\"Colleagues\",\"label\":\"People\"},{\"id\":\"OrgChart\",\"name\":\"OrgChart\",\"label\":\"Org Chart\"}]";

    private static String cookieOf(StubServer server, String user, String base64Password) throws Exception {
        return TestApp.request(server, "POST", "api/login.json", null, "{\"ms_request\":{\"user\":{\"username\":\"" + user + "\",\"password\":\"" + base64Password + "\"}}}")
                .getHeaderField("Set-Cookie").split(";")[0];
    }

    /** The app goes to the background and comes back after the interval its start requests keep: it asks the server again. */
    private static void backAndForth(ActivityController<BaseFeedListActivity> feeds) throws InterruptedException {
        feeds.pause().stop();
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, 0).edit()
                .putLong("configuration_req_time", System.currentTimeMillis() - RequestPreferencesManager.MIN_REQUEST_INTERVAL).commit();
        feeds.restart().resume(); // restart() starts it too, as the system does: one onStart
        TestApp.idle(1500);
    }

    /** The upgrade offers shown so far whose release notes hold the text. */
    private static long offers(String notes) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(notes)).count();
    }

    /**
     * While alice is away the admin adds a module and offers a build older than the app's (16.0), and bob starts a group
     * chat with her: back in the app the menu has the module and the chats the new one, the older build is not offered;
     * then a newer build is offered once, and bob starts a group
     * chat with her: back in the app the menu has the module and the chats the new one, then the
     * upgrade is offered, downloaded and handed to the installer.
     */
    @Test
    public void changesOnTheServerShowWhenTheAppComesBackAndTheNewBuildInstalls() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            ActivityController<BaseFeedListActivity> feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            TestApp.idle(1000);

            String apk = "https://demo.example.test:" + server.port() + "/downloads/engage-99.0.apk";
            assertEquals(200, TestApp.request(server, "PUT", "api/admin/configuration.json", cookieOf(server, "alice", "YWxpY2UtcGFzcw=="),
                    "{\"ms_request\":{\"configuration\":{\"modules\":" + MODULES + ",\"app_version\":\"15.0\",\"download_url\":\"" + apk.replace("99.0", "15.0")
                            + "\",\"release_notes\":\"Older fixes.\"}}}").getResponseCode());
            String chat = TestApp.text(TestApp.request(server, "POST", "api/conversations.json", cookieOf(server, "bob", "Ym9iLXBhc3M="),
                    "{\"ms_request\":{\"conversation\":{\"name\":\"Release plan\",\"add_member_ids\":[\"1\",\"3\"]}}}"));
            Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(chat);
            assertTrue(chat, id.find());
            assertNull(MAConversationCache.getInstance().getConversationFromMaster(id.group(1)));

            backAndForth(feeds);
            assertNotNull("the new chat is not asked for again", MAConversationCache.getInstance().getConversationFromMaster(id.group(1)));
            BaseFeedListActivity screen = feeds.get();
            ((View) TestApp.findText(screen.findViewById(R.id.bottomListView), screen.getString(R.string.str_more)).getParent()).performClick();
            for (int frame = 0; frame < 100 && screen.mMenuDrawer.getDrawerState() != MenuDrawer.STATE_OPEN; frame++) {
                screen.mMenuDrawer.computeScroll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            ListView menu = screen.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view);
            assertNotNull("the menu does not list the new module", TestApp.findText(menu, "Org Chart"));

            // the older build is not offered; then the admin offers a newer one
            assertEquals(200, TestApp.request(server, "PUT", "api/admin/configuration.json", cookieOf(server, "alice", "YWxpY2UtcGFzcw=="),
                    "{\"ms_request\":{\"configuration\":{\"app_version\":\"99.0\",\"download_url\":\"" + apk + "\",\"release_notes\":\"Faster feeds.\"}}}").getResponseCode());
            backAndForth(feeds);
            assertEquals("an older build is offered", 0, offers("Older fixes."));

            // the next start offers the newer build once; Upgrade hands it to the download manager
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
            // on a device the public Download folder lies in the external storage; Robolectric keeps them apart
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
            DownloadManager downloads = app.getSystemService(DownloadManager.class);
            // a device's download manager numbers downloads from 1 (the app takes 0 for none), Robolectric's from 0
            downloads.enqueue(new DownloadManager.Request(Uri.parse("https://demo.example.test/earlier.txt")));
            backAndForth(feeds);
            assertEquals("the newer build is not offered once", 1, offers("Faster feeds."));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("Faster feeds."));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // the download manager's part: the build fetched to the request's file, then the completion broadcast
            ShadowDownloadManager shadow = shadowOf(downloads);
            assertEquals(2, shadow.getRequestCount());
            long download = AppUpgradeDownloadReceiver.downloadID;
            DownloadManager.Request request = shadow.getRequest(download);
            assertEquals(apk, shadowOf(request).getUri().toString());
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = TestApp.request(server, "GET", "downloads/engage-99.0.apk", null, null).getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(app).getNextStartedActivity();
            for (int i = 0; i < 10 && install != null && !"android.intent.action.INSTALL_PACKAGE".equals(install.getAction()); i++)
                install = shadowOf(app).getNextStartedActivity();
            assertNotNull("the installer is not started", install);
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.ms.engage.fileprovider", install.getData().getAuthority());
        }
    }
}
