/*
 * Tests sharing from another app into this one. A file shared with ACTION_SEND reaches
 * ImportDocument through the manifest. It is uploaded through the documents screen, the preview
 * and the folder chooser, then found with its bytes on the stub server. Shared text is put into
 * the composer and posted. OtherAppFiles plays the other app's content provider and MINUTES gives
 * the file's bytes; the chat-sharing test uses both as well. Started activities and their results
 * are only recorded, so each screen is built from the intent its caller started, and each result
 * is passed back with receiveResult in the order the app would see them.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.ImportDocument;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the folder's rows fit in it
public class ShareIntoAppTest {

    /**
     * Authority that OtherAppFiles is registered under and from which the shared content URIs are
     * built.
     */
    static final String OTHER_APP = "com.example.otherapp.files";
    /**
     * The shared file's content, compared with the downloaded file after the upload.
     */
    static final byte[] MINUTES = "Minutes of the Monday meeting\n".getBytes(StandardCharsets.UTF_8);

    /** Another app's files, as its content provider describes them to a share. */
    public static final class OtherAppFiles extends TestContentProvider {
        /**
         * Answers every query with a cursor that has the requested columns and no rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection); // no path on the device: the app copies the stream
        }

        /**
         * Types every URI of this provider as text/plain, matching the share's type.
         */
        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }
    }

    /**
     * Another app shares a file (ACTION_SEND); the manifest routes it to ImportDocument,
     * whose Upload file picks Shared documents in the folder chooser and uploads it; the stand-in
     * keeps the file in that folder with its bytes.
     */
    @Test
    public void aFileSharedFromAnotherAppIsUploadedToTheChosenFolder() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            TestApp.allowStorage();
            // Maps the txt extension to text/plain so the app can type minutes.txt by its name.
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
            // Registers the provider under OTHER_APP so the content URI resolves through it.
            Robolectric.setupContentProvider(OtherAppFiles.class, OTHER_APP);
            // the file's stream as the other app hands it over
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStream(Uri.parse("content://" + OTHER_APP + "/minutes.txt"), new ByteArrayInputStream(MINUTES));

            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + OTHER_APP + "/minutes.txt"));
            // Asks the package manager which activities take the share, as the share sheet would,
            // and requires the first to be ImportDocument.
            List<ResolveInfo> takers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
            assertEquals("the share does not reach the app", ImportDocument.class.getName(), takers.get(0).activityInfo.name);
            // The share is then aimed explicitly at that activity so it can be built.
            share.setClassName(RuntimeEnvironment.getApplication(), takers.get(0).activityInfo.name);
            ImportDocument importer = Robolectric.buildActivity(ImportDocument.class, share).setup().get();
            TestApp.idle(1000); // the stream is copied in the background
            importer.findViewById(R.id.open_upload_screen).performClick();

            // the documents screen opens the upload preview, whose folder row opens the chooser
            Intent docsIntent = TestApp.nextScreen();
            assertEquals(DocsListActivity.class.getName(), docsIntent.getComponent().getClassName());
            // Kept as a controller so the documents screen can receive the preview's result at the
            // end.
            ActivityController<DocsListActivity> docs = Robolectric.buildActivity(DocsListActivity.class, docsIntent).setup();
            Intent previewIntent = TestApp.nextScreen();
            assertEquals(AttachmentPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
            // The preview's intent must list exactly one captured item, the shared file.
            assertEquals("the shared file is not handed on", 1, ((List<?>) previewIntent.getSerializableExtra("capturedList")).size());
            AttachmentPreviewActivity preview = Robolectric.buildActivity(AttachmentPreviewActivity.class, previewIntent).setup().get();
            // Tapping the folder row starts the chooser, which is taken next as pick.
            preview.findViewById(R.id.select_folder_layout).performClick();
            Intent pick = TestApp.nextScreen();
            DocsListActivity chooser = Robolectric.buildActivity(DocsListActivity.class, pick).setup().get();
            // Ticks the checkbox of the row holding the Shared documents text; DocsManageTest.row
            // finds that row from the text view.
            DocsManageTest.row(TestApp.waitForText(chooser, "Shared documents")).findViewById(R.id.checkBox).performClick();
            // The done control's label shows upper-cased, so the string resource is upper-cased to
            // match it.
            View done = TestApp.waitForText(chooser, chooser.getString(R.string.done).toUpperCase());
            while (!done.hasOnClickListeners())
                done = (View) done.getParent();
            done.performClick();
            // Done finishes the chooser, leaving a result code and intent to pass back.
            assertTrue(chooser.isFinishing());
            // Passes the chooser's result to the preview by hand, as the two activities were built
            // apart.
            shadowOf(preview).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            preview.findViewById(R.id.action_btn).performClick();
            // Sending from the preview finishes it with the chosen folder's id, 21, the same id
            // whose file list is read below.
            assertEquals("the preview does not send to the chosen folder", "21", shadowOf(preview).getResultIntent().getStringExtra("folderId"));
            // The preview's result goes back to the documents screen, and the upload is then
            // awaited on the server.
            shadowOf(docs.get()).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

            JSONObject file = null;
            // Polls the folder's files up to 600 times, 50 ms apart (about 30 s), until one named
            // minutes.txt is listed; a later entry with that name replaces an earlier one.
            for (int i = 0; i < 600 && file == null; i++) {
                TestApp.idle(50);
                JSONArray files = TestApp.asUser(server, "alice", "alice-pass", "GET", "folders/21/files.json", null).getJSONArray("files");
                for (int f = 0; f < files.length(); f++)
                    if (files.getJSONObject(f).getString("name").equals("minutes.txt"))
                        file = files.getJSONObject(f);
            }
            assertNotNull("Shared documents on the stand-in has no minutes.txt", file);
            // Logs in directly to get a session cookie for the download.
            String login = "{\"ms_request\":{\"user\":{\"username\":\"alice\",\"password\":\"YWopD1HmvBGtiu==\"}}}";
            // Only the part of Set-Cookie before the first ';' is sent back as the cookie.
            String cookie = TestApp.request(server, "POST", "api/login.json", null, login).getHeaderField("Set-Cookie").split(";")[0];
            // Downloads the stored file and compares its text with MINUTES.
            try (InputStream in = TestApp.request(server, "GET", "api/files/" + file.getString("id") + "/download.json", cookie, null).getInputStream()) {
                assertEquals(new String(MINUTES, StandardCharsets.UTF_8), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }

    /** Another app's text share (ACTION_SEND, text/plain) as the share sheet hands it to the app's screen of that class. */
    private static Intent shareText(Class<?> screen) {
        // Subject and text extras, which the composer is expected to join as subject, newline,
        // text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Lunch").putExtra(Intent.EXTRA_TEXT, "Pizza at noon");
        boolean offered = false;
        // offered turns true if any activity that takes the share is the given screen; the loop
        // still runs over the rest.
        for (ResolveInfo taker : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0))
            offered |= taker.activityInfo.name.equals(screen.getName());
        assertTrue("the share sheet does not offer " + screen.getSimpleName(), offered);
        // Returns the share aimed explicitly at the screen, as if it had been picked from the
        // sheet.
        return share.setClassName(RuntimeEnvironment.getApplication(), screen.getName());
    }

    /** Text another app shares goes into the composer (its subject on the first line) and is posted to alice's followers. */
    @Test
    public void sharedTextIsPosted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // signed in: the composer takes a share only then (before, it asks to sign in)
            TestApp.await(() -> !PulsePreferencesUtility.INSTANCE.get(RuntimeEnvironment.getApplication()).getBoolean("last_logged_in", true));
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, shareText(ShareScreen.class)).setup().get();
            // The composer's text must be the subject, a newline, then the shared text.
            assertEquals("Lunch\nPizza at noon", ((EditText) composer.findViewById(R.id.compose_msg)).getText().toString());
            composer.findViewById(R.id.select_people_btn).performClick(); // "My followers"
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            boolean posted = false;
            // Reads the feed as the other user up to 600 times, 50 ms apart, until a post with the
            // shared text is listed.
            for (int i = 0; i < 600 && !posted; i++) {
                TestApp.idle(50);
                posted = TestApp.asUser(server, "bob", "bob-pass", "GET", "feeds.json", null).getJSONArray("feeds").toString().contains("Pizza at noon");
            }
            assertTrue("the shared text is not posted", posted);
        }
    }
}
