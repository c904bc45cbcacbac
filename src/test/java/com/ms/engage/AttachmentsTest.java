/*
 * Tests a post with two attachments, from the composer through the upload to the feed row. One is
 * a picture picked in the in-app gallery from the media store, the other a text file picked
 * through the system document picker. DeviceStores is one content-provider class registered under
 * both the media-store authority and the documents authority; it answers from the static picture
 * and notes files, which must be set before any query arrives. The test walks the screens in turn,
 * building each activity from the intent the previous one recorded and handing results back with
 * receiveResult, then checks the server's stored feed and file bytes, and finally the feed row and
 * the image viewer.
 */
package com.ms.engage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AlbumActivity;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.FileChooserView;
import com.ms.engage.ui.ImagePageViewerActivity;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.BaseFeedsListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * getChildAt only returns children that are laid out, so the very tall screen matters for the row
 * and preview lookups below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AttachmentsTest {
    /**
     * The bytes written as the camera picture and later compared with the server's download; the
     * provider reports this file as image/jpeg and gives its array length as the size.
     */
    static final byte[] PICTURE = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0x80, (byte) 0xfe, (byte) 0xff, (byte) 0xd9};
    /**
     * Content of the document picker's file; its length is the SIZE the documents query reports,
     * and the download must match it byte for byte.
     */
    private static final byte[] NOTES = "Towels, sunscreen, a hat.\n".getBytes(StandardCharsets.UTF_8);
    /**
     * The authority the picker's result URI names; registering DeviceStores under it routes the
     * chooser's name query and its file read to this provider.
     */
    private static final String DOCUMENTS = "com.android.externalstorage.documents";
    /**
     * Shared by cameraPicture, the test and the provider: they are null until set, and the
     * provider dereferences them on every answer.
     */
    static File picture, notes;

    /** The device's stores, as Robolectric hosts them: the media store's one picture, and one text file of the document picker's. */
    public static final class DeviceStores extends TestContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getAuthority().equals(DOCUMENTS)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
                cursor.addRow(new Object[]{notes.getName(), NOTES.length});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // This is a prefix match, so queries on paths under the images base URI also get the
            // picture's row.
            if (!uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
                return cursor;
            // Fills each requested column by name, and any column the switch does not know gets 0.
            // For example, a projection of _ID, BUCKET_DISPLAY_NAME and ORIENTATION yields the row
            // "1", "Camera", 0.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = "1"; break;
                    case MediaStore.Images.Media.BUCKET_ID: row[i] = 7; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                    case MediaStore.Images.Media.DATA: row[i] = picture.getPath(); break;
                    case MediaStore.Images.Media.MIME_TYPE: row[i] = "image/jpeg"; break;
                    case MediaStore.Images.Media.SIZE: row[i] = String.valueOf(PICTURE.length); break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[i] = picture.getName(); break;
                    default: row[i] = 0;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(notes, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The device with its storage allowed, and one picture in its camera's folder that the media store lists. */
    static void cameraPicture() throws Exception {
        // Storage is allowed first; then the picture is written under DCIM/Camera, matching the
        // "Camera" bucket name the provider reports, and only after that is the provider
        // registered under the media store's authority. mkdirs returning false on an existing
        // folder is harmless here.
        TestApp.allowStorage();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        picture = new File(camera, "beach.jpg");
        Files.write(picture.toPath(), PICTURE);
        Robolectric.setupContentProvider(DeviceStores.class, MediaStore.AUTHORITY);
    }

    /** The composer's gallery (a picture of the device's media store) and file chooser (a document), their previews, the uploads; the post shows them and the picture opens. */
    @Test
    public void aPictureAndAFileAreUploadedWithThePostAndOpen() throws Exception {
        cameraPicture();
        // The notes file lives in the app's cache directory and is written before the provider is
        // registered under DOCUMENTS, so both registrations of DeviceStores find their static
        // fields set.
        notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), NOTES);
        Robolectric.setupContentProvider(DeviceStores.class, DOCUMENTS);
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The controller is kept so that the feed screen can be paused while the composer is
            // in front and resumed at the end.
            ActivityController<BaseFeedListActivity> shown = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            BaseFeedListActivity feeds = shown.get();
            // The tab is captured now; it is used at the end to find the post's row.
            BaseFeedsListFragment tab = (BaseFeedsListFragment) feeds.getCurrentFragment();
            TestApp.tapCompose(feeds);
            // The compose dialog's "share an update" entry starts ShareScreen for a result; that
            // recorded request is later answered to bring the feed screen back.
            TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feeds.getString(R.string.share_an_update)).performClick();
            IntentForResult started = shadowOf(feeds).getNextStartedActivityForResult();
            shown.pause();
            ActivityController<ShareScreen> composing = Robolectric.buildActivity(ShareScreen.class, started.intent).setup();
            ShareScreen composer = composing.get();
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("At the beach");
            composer.findViewById(R.id.select_people_btn).performClick(); // "My followers"

            // the gallery: the media store's picture, picked, then Next
            composer.findViewById(R.id.gallery_view_layout).performClick();
            IntentForResult toGallery = shadowOf(composer).getNextStartedActivityForResult();
            assertEquals(CustomGalleryActivity.class.getName(), toGallery.intent.getComponent().getClassName());
            CustomGalleryActivity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, toGallery.intent).setup().get();
            GridView grid = gallery.findViewById(R.id.gridGallery);
            // Waits up to 600 × 50 ms, about 30 seconds, for the gallery's adapter to load the
            // media store's row, and stops early once the count is non-zero.
            for (int i = 0; i < 600 && grid.getAdapter().getCount() == 0; i++)
                TestApp.idle(50);
            assertEquals("the gallery does not list the device's picture", 1, grid.getAdapter().getCount());
            // the albums, from the gallery's title: the camera's folder holds its picture
            gallery.findViewById(R.id.activity_title).performClick();
            AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class, shadowOf(gallery).getNextStartedActivityForResult().intent).setup().get();
            // The album name's parent is its row, and the row holds the count view.
            View camera = (View) TestApp.waitForText(albums, "Camera").getParent();
            assertEquals("the camera's album does not count its picture", "1", ((TextView) camera.findViewById(R.id.albumCount)).getText().toString());
            // getView with a null convertView builds a fresh item view for position 0, which the
            // click then selects.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            TestApp.findText(gallery.getWindow().getDecorView(), gallery.getString(R.string.str_next)).performClick();

            // the preview page, whose Done hands the picture back through the gallery to the composer
            IntentForResult toPreview = shadowOf(gallery).getNextStartedActivityForResult();
            assertEquals(AttachmentPreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
            AttachmentPreviewActivity preview = Robolectric.buildActivity(AttachmentPreviewActivity.class, toPreview.intent).setup().get();
            TestApp.idle(200);
            preview.findViewById(R.id.action_btn).performClick();
            // Results are handed back innermost first, preview to gallery and then gallery to
            // composer, as the system would when unwinding; the gallery's result intent only
            // exists after it has handled the preview's result.
            shadowOf(gallery).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
            shadowOf(composer).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
            TestApp.idle(1000);
            // back on the composer, its preview opens the picture; its delete removes it, until the gallery hands it back again
            composing.pause().resume();
            android.view.ViewGroup previews = composer.findViewById(R.id.container_layout);
            previews.getChildAt(0).findViewById(R.id.imgView).performClick();
            // The preview dialog's message is the file name without its extension.
            assertEquals("beach", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_txt)).getText().toString());
            ShadowDialog.getLatestDialog().dismiss();
            previews.getChildAt(0).findViewById(R.id.deleteSelected).performClick();
            assertEquals(0, previews.getChildCount());
            // Handing the gallery's same result over again adds the picture back, so the post
            // still carries it when it is sent.
            shadowOf(composer).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
            TestApp.idle(1000);
            // a file of the device, from the file chooser (the system's document picker) and its preview
            composer.findViewById(R.id.attachment_layout).performClick();
            IntentForResult toChooser = shadowOf(composer).getNextStartedActivityForResult();
            assertEquals(FileChooserView.class.getName(), toChooser.intent.getComponent().getClassName());
            FileChooserView chooser = Robolectric.buildActivity(FileChooserView.class, toChooser.intent).setup().get();
            // The chooser starts the document picker on its own during setup, so its next recorded
            // for-result intent is that ACTION_OPEN_DOCUMENT request.
            IntentForResult toPicker = shadowOf(chooser).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, toPicker.intent.getAction());
            // The content URI under DOCUMENTS sends the chooser's query and its file read to
            // DeviceStores; the path segment does not matter, because openFile ignores it.
            shadowOf(chooser).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + DOCUMENTS + "/document/notes.txt")));
            IntentForResult toFilePreview = shadowOf(chooser).getNextStartedActivityForResult();
            AttachmentPreviewActivity filePreview = Robolectric.buildActivity(AttachmentPreviewActivity.class, toFilePreview.intent).setup().get();
            TestApp.idle(200);
            filePreview.findViewById(R.id.action_btn).performClick();
            shadowOf(chooser).receiveResult(toFilePreview.intent, shadowOf(filePreview).getResultCode(), shadowOf(filePreview).getResultIntent());
            // Same unwinding as for the gallery: the preview's result goes to the chooser, then
            // the chooser's result goes to the composer.
            shadowOf(composer).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            TestApp.idle(1000);
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // The new post is first in the primary feed list; its id starts with "-" until the
            // server's id replaces it, so the loop waits up to about 30 seconds for that, and the
            // id is then used to ask the server.
            Feed post = FeedsCache.primaryFeedsList.get(0);
            for (int i = 0; i < 600 && post.id.startsWith("-"); i++)
                TestApp.idle(50);

            // the server keeps the post with the file, and the file's bytes
            JSONObject kept = TestApp.asUser(server, "alice", "alice-pass", "GET", "feeds/" + post.id + ".json", null).getJSONObject("feed");
            assertEquals("At the beach", kept.getString("body"));
            JSONArray files = kept.getJSONArray("attachments");
            // Two attachments in the order they were added: the picture first, then the notes.
            assertEquals(2, files.length());
            assertEquals("beach.jpg", files.getJSONObject(0).getString("name"));
            // Downloads with the app's session cookie and compares raw bytes, so the upload must
            // carry both files unaltered.
            assertArrayEquals(PICTURE, TestApp.request(server, "GET", "api/files/" + files.getJSONObject(0).getString("id") + "/download.json",
                    com.ms.engage.utils.Utility.getCookie(), null).getInputStream().readAllBytes());
            assertEquals("notes.txt", files.getJSONObject(1).getString("name"));
            assertArrayEquals(NOTES, TestApp.request(server, "GET", "api/files/" + files.getJSONObject(1).getString("id") + "/download.json",
                    com.ms.engage.utils.Utility.getCookie(), null).getInputStream().readAllBytes());

            // the post's row shows the picture, which opens
            shadowOf(feeds).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            shown.resume();
            TestApp.idle(300);
            // The first child of the feed's recycler is expected to be the newest post.
            View row = ((RecyclerView) tab.requireView().findViewById(R.id.direct_msg_recycler)).getChildAt(0);
            assertNotNull("the post's row is not the post", TestApp.findText(row, "At the beach"));
            // The attachments container's first child is the RecyclerView that holds the two
            // attachment items.
            RecyclerView attachments = (RecyclerView) ((android.view.ViewGroup) row.findViewById(R.id.attachments_layout)).getChildAt(0);
            assertEquals(2, attachments.getAdapter().getItemCount());
            attachments.getChildAt(0).performClick();
            // Reads from the application's queue and skips every started activity that is not the
            // image viewer; if none is found, opened ends as null and the assertion fails.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (opened != null && !opened.getComponent().getClassName().equals(ImagePageViewerActivity.class.getName()))
                opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the picture does not open", opened);
            ImagePageViewerActivity viewer = Robolectric.buildActivity(ImagePageViewerActivity.class, opened).setup().get();
            assertNotNull("the viewer does not show the picture", TestApp.waitForText(viewer, "beach.jpg"));
        }
    }
}
