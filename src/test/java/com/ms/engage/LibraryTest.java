/*
 * Walks the library screens against a local stub server, signed in as alice: a library, its
 * category and its item, a like sent through the item's menu listener, the item opening its file,
 * a long category paging on, and a link to a library the server does not have. Each list row is
 * reached through the row helper, whose container's tag is the row's model. The like is checked by
 * asking the fragment for the list again and reading the held category's first item, so the test
 * sees the server's counts rather than the screen's.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.model.LibraryItemModel;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentDownloadView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.library.LibraryActivity;
import com.ms.engage.ui.library.fragment.LibraryItemListFragment;
import com.ms.engage.ui.library.fragment.adapter.LibraryItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class LibraryTest {

    /** The row's container (its tag is the row's model) that holds the view. */
    private static View row(View view) {
        // Walks up the parents to the itemContainer view; a view outside such a row would run the
        // walk off the top of the tree.
        while (view.getId() != R.id.itemContainer)
            view = (View) view.getParent();
        return view;
    }

    /** A library, its category and its item; a like is kept by the server; the item opens its file. */
    @Test
    public void aLibraryItemIsLikedAndOpened() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            TestApp.openLink(landing, "/user/libraries");
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(LibraryActivity.class.getName(), open.getComponent().getClassName());
            LibraryActivity libraries = Robolectric.buildActivity(LibraryActivity.class, open).setup().get();

            TextView library = TestApp.waitForText(libraries, "Handbooks");
            assertNotNull("the libraries do not show Handbooks", library);
            // Each click on a row shows the next level on the same screen: the library, then the
            // category, then its items.
            row(library).performClick();
            TextView category = TestApp.waitForText(libraries, "Onboarding");
            assertNotNull("the library does not show its category", category);
            row(category).performClick();
            TextView item = TestApp.waitForText(libraries, "Welcome guide");
            assertNotNull("the category does not show its item", item);

            // Like, from the item's menu
            LibraryItemListFragment items = (LibraryItemListFragment) libraries.getSupportFragmentManager().findFragmentByTag("LibraryCategoryListFragment");
            LibraryItemAdapter adapter = items.getAdapter();
            LibraryItemModel model = (LibraryItemModel) row(item).getTag();
            // The like is sent by building the adapter's menu listener for this model and row and
            // handing it a fake menu item with the like id, so no popup menu has to open.
            adapter.new MyMenuItemClickListener(libraries, model, row(item)).onMenuItemClick(new RoboMenuItem(R.id.iLike));
            TestApp.idle(500);

            // the list asked again shows what the server kept: alice's like beside bob's
            items.sendRequest();
            TestApp.idle(500);
            LibraryItemModel reloaded = libraries.getSelectCategory().getItemList().get(0);
            assertTrue("the server did not keep the like", reloaded.isLike());
            // Two likes means bob's, already on the item, and alice's new one.
            assertEquals(2, reloaded.getLikeCount());

            row(TestApp.waitForText(libraries, "Welcome guide")).performClick();
            Intent file = shadowOf(libraries).getNextStartedActivity();
            assertEquals(AttachmentDownloadView.class.getName(), file.getComponent().getClassName());
            // Opening the item starts the download screen with the document id 22 as a string
            // extra.
            assertEquals("22", file.getStringExtra("doc_id"));

            // a category longer than a page, shown again from what is held when its screen comes back: its end loads the next page
            TestApp.openLink(landing, "/user/libraries/26051");
            ActivityController<LibraryActivity> archive = Robolectric.buildActivity(LibraryActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
            row(TestApp.waitForText(archive.get(), "Old forms")).performClick();
            assertNotNull("the category does not show its items", TestApp.waitForText(archive.get(), "Form 1"));
            // Pausing and resuming makes the screen show the category again from the items it
            // holds, and the next page must still load from that state.
            archive.pause().resume();
            RecyclerView forms = archive.get().findViewById(R.id.libraryList);
            // Scrolling to the last held row starts the load of the next page, and Form 201 shows
            // only once that page has arrived.
            forms.scrollToPosition(forms.getAdapter().getItemCount() - 1);
            assertNotNull("the end of the list does not load the next page", TestApp.waitForText(archive.get(), "Form 201"));
        }
    }

    /** A link to a library that is gone tells so, and the screen stops waiting for it. */
    @Test
    public void aLinkToAGoneLibraryTellsSo() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            TestApp.openLink(landing, "/user/libraries/26999");
            LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            View waiting = library.findViewById(R.id.mt_progress_large);
            // Waits until the progress view is no longer visible; the next check then requires
            // GONE, so INVISIBLE would fail it.
            TestApp.await(() -> waiting.getVisibility() != View.VISIBLE);
            assertEquals("the screen still waits for the library", View.GONE, waiting.getVisibility());
            // The message must be the text of the latest toast shown.
            assertEquals("No such library", ShadowToast.getTextOfLatestToast());
        }
    }
}
