/*
 * One long Robolectric scenario takes alice's files through folder creation, upload, rename, like,
 * pin, move, offline download and delete, checking after each step both the list on screen and the
 * StubServer's listings. Each screen started from the list is caught with TestApp.nextScreen. The
 * list's controller is then paused and stopped, the started activity is built from the intent, and
 * its result is handed back with receiveResult before the list restarts, imitating a device round
 * trip. The static helpers find views by their text and climb parents to the row or to a clickable
 * ancestor; DocDetailsTest and DocsTabsTest use them too. folder, file and named read alice's
 * listings from the server and pick an entry by exact name.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.CreateFileOrFolder;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.FileChooserView;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.utils.FileUtility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the folder's rows fit in it
public class DocsManageTest {

    /**
     * alice's files: a new folder from the Files '+', a file from her device uploaded into it, then
     * from its ⋮ renamed, liked, pinned, made available offline, moved to Shared documents and
     * deleted; the stand-in keeps each, and the lists show it.
     */
    @Test
    public void aFolderAndAnUploadedFileAreManagedFromTheList() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // Storage access is granted before the list is built.
            TestApp.allowStorage();
            ActivityController<DocsListView> screen = Robolectric.buildActivity(DocsListView.class,
                    new Intent(RuntimeEnvironment.getApplication(), DocsListView.class)).setup();
            DocsListView docs = screen.get();
            ViewPager pager = docs.findViewById(R.id.view_pager);
            // The tab indices this test uses are 1 for Pinned, 2 for Offline and 3 for All.
            pager.setCurrentItem(3); // All, last without isYard4App
            assertNotNull(TestApp.waitForText(docs, "Shared documents"));

            // a new folder: '+', then New folder in the upload sheet, named in CreateFileOrFolder
            addMenu(docs).findViewById(R.id.create_folder_name).performClick();
            Intent create = TestApp.nextScreen();
            assertEquals(CreateFileOrFolder.class.getName(), create.getComponent().getClassName());
            // The list is stopped before the creator is built, so only one activity is in the
            // foreground.
            screen.pause().stop();
            CreateFileOrFolder creator = Robolectric.buildActivity(CreateFileOrFolder.class, create).setup().get();
            ((EditText) creator.findViewById(R.id.folder_name)).setText("Reports");
            creator.findViewById(R.id.action_btn).performClick();
            // The creator finishes itself once the folder is made. This loop polls for that for up
            // to about 30 s.
            for (int i = 0; i < 600 && !creator.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the folder is not created", creator.isFinishing());
            // Separately built activities are not linked, so the creator's result code and intent
            // are passed to the list by hand.
            shadowOf(docs).receiveResult(create, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
            // The list goes through the same steps an activity takes when it comes back to the
            // foreground.
            screen.restart().start().resume().visible();
            // With a null parent, folder reads the top-level listing. If Reports is missing, named
            // returns null and getString throws.
            String folderId = folder(server, null, "Reports").getString("id");

            // a file from the device, into the new folder (the test gives the file chooser's pick)
            addMenu(docs).findViewById(R.id.choose_file_chooser).performClick();
            Intent chooser = TestApp.nextScreen();
            assertEquals(FileChooserView.class.getName(), chooser.getComponent().getClassName());
            // The chooser must carry the new folder's id, so the upload lands in Reports.
            assertEquals(folderId, chooser.getStringExtra("folderId"));
            screen.pause().stop();
            // The test writes the file itself and builds the CustomGalleryItem that the file
            // chooser would return.
            File notes = new File(docs.getCacheDir(), "notes.txt");
            // "Quarterly numbers\n" is 9 + 1 + 7 + 1 = 18 bytes in UTF-8, which is the size
            // checked below.
            Files.write(notes.toPath(), "Quarterly numbers\n".getBytes(StandardCharsets.UTF_8));
            CustomGalleryItem picked = new CustomGalleryItem();
            picked.sdcardPath = notes.getPath();
            picked.fileName = notes.getName();
            picked.fileSize = String.valueOf(notes.length());
            picked.type = picked.mimeType = "text/plain";
            // The result carries the picked items as an ArrayList under captured_list, together
            // with the target folderId.
            shadowOf(docs).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                    .putExtra("captured_list", new ArrayList<>(List.of(picked))).putExtra("folderId", folderId));
            screen.restart().start().resume().visible();
            JSONObject file = null;
            // Polls until the server lists notes.txt in Reports.
            for (int i = 0; i < 600 && file == null; i++) {
                TestApp.idle(50);
                file = file(server, folderId, "notes.txt");
            }
            assertNotNull("the stand-in has no notes.txt in Reports", file);
            assertEquals("18", file.getString("size"));
            assertNotNull(shown(docs, "notes.txt"));

            // renamed
            sheet(docs, "notes.txt", "Rename");
            View rename = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) rename.findViewById(R.id.ed_comment)).setText("minutes");
            rename.findViewById(R.id.submit_btn).performClick();
            assertNotNull("the list does not show the new name", shown(docs, "minutes.txt"));
            // No polling is needed: the list already shows the new name, so the server is expected
            // to have it.
            assertNotNull(file(server, folderId, "minutes.txt"));

            // liked, pinned
            sheet(docs, "minutes.txt", "Like");
            // Fixed idles rather than polling give the Like and Watch requests time to finish
            // before the server is read.
            TestApp.idle(500);
            sheet(docs, "minutes.txt", "Watch");
            TestApp.idle(500);
            file = file(server, folderId, "minutes.txt");
            assertEquals("1", file.getString("likes_count"));
            // Watch is the sheet's pin: the server reports is_pinned as "Y".
            assertEquals("Y", file.getString("is_pinned"));
            // A null action leaves the sheet open so its entries can be checked. View likes is
            // expected once the file has a like.
            sheet(docs, "minutes.txt", null);
            assertNotNull("the sheet does not offer the file's likes", TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View likes"));
            ShadowDialog.getLatestDialog().dismiss();
            pager.setCurrentItem(1); // Pinned
            assertNotNull("the Pinned tab does not list the file", shown(docs, "minutes.txt"));

            // moved to Shared documents, picked in the folder chooser
            pager.setCurrentItem(3);
            // After switching back to All, the idle lets its list lay out before the sheet is
            // opened.
            TestApp.idle(300);
            sheet(docs, "minutes.txt", "Move");
            Intent pick = TestApp.nextScreen();
            assertEquals(DocsListActivity.class.getName(), pick.getComponent().getClassName());
            screen.pause().stop();
            DocsListActivity chooserScreen = Robolectric.buildActivity(DocsListActivity.class, pick).setup().get();
            // Ticking the checkBox on the Shared documents row picks it as the destination. Done
            // is found by its upper-cased string.
            row(TestApp.waitForText(chooserScreen, "Shared documents")).findViewById(R.id.checkBox).performClick();
            clickable(TestApp.waitForText(chooserScreen, chooserScreen.getString(R.string.done).toUpperCase())).performClick();
            assertTrue(chooserScreen.isFinishing());
            shadowOf(docs).receiveResult(pick, shadowOf(chooserScreen).getResultCode(), shadowOf(chooserScreen).getResultIntent());
            screen.restart().start().resume().visible();
            assertNotNull("Shared documents does not show the moved file", shown(docs, "minutes.txt"));
            // The move leaves the list holding only the moved file, and a refresh loads the
            // folder's other files.
            docs.getCurrentFragment().onRefresh(); // pulled down: the folder's other files
            assertNotNull(shown(docs, "welcome.txt"));
            // 21 is the id of Shared documents on the server.
            assertNotNull("the stand-in did not move it", file(server, "21", "minutes.txt"));
            assertNull(file(server, folderId, "minutes.txt"));

            // available offline: downloaded to the device, listed in the Offline tab
            sheet(docs, "welcome.txt", "Available offline");
            File saved = null;
            for (int i = 0; i < 600 && saved == null; i++) {
                TestApp.idle(50);
                // Polls the download cache for element 22, the id of welcome.txt, until its local
                // path exists on disk.
                MFile welcome = (MFile) DocsCache.downloadDocuments.getElement("22");
                if (welcome != null && welcome.localStorageDownloadedPath != null && new File(welcome.localStorageDownloadedPath).exists())
                    saved = new File(welcome.localStorageDownloadedPath);
            }
            assertNotNull("the file is not on the device", saved);
            // The bytes on disk are not compared directly. The path returned by
            // FileUtility.dycripFile is read instead and compared with the file's known text.
            assertEquals("Welcome to the demo domain.\n", new String(Files.readAllBytes(new File(FileUtility.dycripFile(saved, docs)).toPath()), StandardCharsets.UTF_8)); // kept encrypted
            pager.setCurrentItem(2); // Offline
            assertNotNull("the Offline tab does not list the file", shown(docs, "welcome.txt"));
            pager.setCurrentItem(3); // All, back at the top: the folder opened again
            // The refresh lists the top level again, so that Shared documents can be opened to
            // reach minutes.txt.
            docs.getCurrentFragment().onRefresh();
            row(shown(docs, "Shared documents")).performClick();

            // deleted, once confirmed
            sheet(docs, "minutes.txt", "Delete");
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            // Polls for up to 300 tries of 50 ms, about 15 s, until the server no longer lists the
            // file.
            for (int i = 0; i < 300 && file(server, "21", "minutes.txt") != null; i++)
                TestApp.idle(50);
            assertNull("the stand-in keeps the deleted file", file(server, "21", "minutes.txt"));
            assertNull("the list still shows the deleted file", TestApp.waitForNoText(list(docs), "minutes.txt"));
        }
    }

    /** The Files '+': its Post photo or video choice opens the upload sheet. */
    private static View addMenu(DocsListView docs) throws Exception {
        // Only an ACTION_UP event, with all coordinates 0, is passed to the activity's onTouch for
        // the compose button.
        docs.onTouch(docs.findViewById(R.id.compose_btn), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestApp.idle(100);
        // The first dialog offers Post photo or video, and its click listener is on an ancestor of
        // the text. Tapping it opens a second dialog, the upload sheet, whose window is returned.
        clickable(TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), docs.getString(R.string.str_post_photo_video))).performClick();
        TestApp.idle(100);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens the ⋮ sheet of the row that shows name and taps the action (none: leaves it open). */
    static void sheet(DocsListView docs, String name, String action) throws Exception {
        // more_action is the row's ⋮. The sheet it opens is then the latest dialog.
        row(shown(docs, name)).findViewById(R.id.more_action).performClick();
        TestApp.idle(500); // the user's actions on the file come from the server
        if (action != null)
            clickable(TestApp.waitForText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action)).performClick();
        TestApp.idle(100);
    }

    /** The row's text of the name in the shown tab's list, scrolled to (null if none). */
    static TextView shown(DocsListView docs, String name) throws Exception {
        androidx.recyclerview.widget.RecyclerView rows = list(docs).findViewById(R.id.teamList);
        TextView found = null;
        // Each of up to 300 tries scrolls to position i % count, cycling through every row. With 5
        // rows it visits 0 to 4 and then 0 again. The 60 ms idle lets rows bind before the search,
        // and null comes back after about 18 s.
        for (int i = 0; i < 300 && found == null; i++) {
            int count = rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
            if (count > 0)
                rows.scrollToPosition(i % count);
            TestApp.idle(60);
            found = TestApp.findText(list(docs), name);
        }
        return found;
    }

    /** The shown tab's list. */
    static View list(DocsListView docs) {
        // requireView throws when the current fragment has no view.
        return docs.getCurrentFragment().requireView();
    }

    static View row(View view) {
        // Climbs from any view inside a list row to the row itself, the ancestor with id
        // feeds_list_item_id.
        while (view.getId() != R.id.feeds_list_item_id)
            view = (View) view.getParent();
        return view;
    }

    private static View clickable(View view) {
        // Climbs to the nearest view with a click listener, since the text found is often not the
        // view that handles the tap.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    /** A folder of the folder (null: the top) on the stand-in, as alice lists it, or null. */
    private static JSONObject folder(StubServer server, String parent, String name) throws Exception {
        // A null parent reads folders.json. Otherwise it reads the parent's files.json and uses
        // its folders array.
        return named(TestApp.asUser(server, "alice", "alice-pass", "GET", parent == null ? "folders.json" : "folders/" + parent + "/files.json", null).getJSONArray("folders"), name);
    }

    private static JSONObject file(StubServer server, String folder, String name) throws Exception {
        // Reads the folder's listing and uses its files array.
        return named(TestApp.asUser(server, "alice", "alice-pass", "GET", "folders/" + folder + "/files.json", null).getJSONArray("files"), name);
    }

    private static JSONObject named(JSONArray list, String name) throws Exception {
        // Returns the first entry whose name equals the given one exactly, case included, or null
        // when none does.
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("name").equals(name))
                return list.getJSONObject(i);
        }
        return null;
    }
}
