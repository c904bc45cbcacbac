/*
 * Opens file screens the way a link and the documents list do, with files and likes seeded on the
 * stub server. The first test builds the file details screen straight from a link intent; the
 * second uploads two files, has two colleagues like each, and reads each file's likes screen from
 * the Shared documents list.
 */
package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.docs.DocsListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FileDetailsTest {

    /** A file link opens the file's details screen under the file's name from the server. */
    @Test
    public void aFileLinkShowsTheFilesDetails() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The landing screen is read and dropped; only the file screen is checked.
            TestApp.nextScreen();
            // as mangoapps://doc?id=22 opens it (MAIntentChooserActivity)
            Intent link = new Intent(RuntimeEnvironment.getApplication(), AttachmentDownloadView.class)
                    .putExtra("doc_id", "22").putExtra("FROM_LINK", true);
            AttachmentDownloadView details = Robolectric.buildActivity(AttachmentDownloadView.class, link).setup().get();
            assertNotNull("the details screen does not show welcome.txt", TestApp.waitForText(details, "welcome.txt"));
        }
    }

    /** Each file's View likes, from its ⋮ in Shared documents, lists the colleagues who liked that file. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aFilesLikesListWhoLikedIt() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // two files uploaded from alice's other device, each liked by two colleagues
            String login = "{\"ms_request\":{\"user\":{\"username\":\"alice\",\"password\":\"YWopD1HmvBGtiu==\"}}}";
            // Logs in over HTTP as alice to get a cookie apart from the app's; only the name=value
            // part before the first ";" of Set-Cookie is kept.
            String cookie = TestApp.request(server, "POST", "api/login.json", null, login).getHeaderField("Set-Cookie").split(";")[0];
            // Each row holds a file name, the two usernames who like it, their display names, and
            // a name that must not appear; the names cross over, so Carol likes budget.txt but
            // must be missing from roadmap.txt's likes, and Bob the other way round.
            String[][] files = {{"roadmap.txt", "bob", "dave", "Bob Baker", "Dave Dunn", "Carol Clark"}, {"budget.txt", "carol", "frank", "Carol Clark", "Frank Fisher", "Bob Baker"}};
            for (String[] file : files) {
                // Uploads into folder 21 with a one-part multipart body bounded by b, and takes
                // the new file's id from the JSON reply.
                String id = new JSONObject(TestApp.text(TestApp.request(server, "POST", "dfu?attachment_type=FA&folder_id=21", cookie,
                        "--b\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"" + file[0] + "\"\r\n\r\nPlans\r\n--b--\r\n"))).getString("id");
                for (String user : new String[] {file[1], file[2]})
                    TestApp.asUser(server, user, user + "-pass", "POST", "likes.json", "{\"ms_request\":{\"likeable_id\":\"" + id + "\",\"likeable_type\":\"Attachment\"}}");
            }
            DocsListView docs = TestApp.openDocs().get();
            DocsManageTest.row(DocsManageTest.shown(docs, "Shared documents")).performClick();
            // Refreshes the list so the two new uploads are loaded before their menus are opened.
            docs.getCurrentFragment().onRefresh();
            for (String[] file : files) {
                DocsManageTest.sheet(docs, file[0], "View likes");
                LikeMembersListView likers = Robolectric.buildActivity(LikeMembersListView.class, TestApp.nextScreen()).setup().get();
                assertNotNull(file[0] + "'s likes do not list " + file[3], TestApp.waitForText(likers, file[3]));
                assertNotNull(file[0] + "'s likes do not list " + file[4], TestApp.waitForText(likers, file[4]));
                // The absent name is checked without waiting, after the two waits above have shown
                // the list loaded.
                assertNull(file[0] + "'s likes list " + file[5], TestApp.findText(likers.getWindow().getDecorView(), file[5]));
            }
        }
    }
}
