package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.MediaFilterActivity;
import com.ms.engage.ui.MediaGalleryListActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen: the menu shows its last module, the grid all its cells
public class MediaGalleryTest {

    /**
     * The gallery from the menu shows what alice may see; pin and delete are kept by the
     * server; a category filter, a search, a team's gallery and a link to a team's gallery show
     * their items.
     */
    @Test
    public void theGalleryListsFiltersPinsAndDeletes() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            Intent open = TestApp.openFromMenu(feeds, "Media Gallery");
            assertEquals(MediaGalleryListActivity.class.getName(), open.getComponent().getClassName());
            MediaGalleryListActivity gallery = Robolectric.buildActivity(MediaGalleryListActivity.class, open).setup().get();
            assertEquals(List.of("Office tour.jpg", "Product demo.mp4", "Launch party.jpg"), items(gallery, 3));

            // pin alice's photo: marked, and first when the server sorts by pins
            cell(gallery, "Launch party.jpg").findViewById(R.id.more_action_menu).performClick();
            assertTrue(choose("Pin it"));
            TestApp.idle(500); // the request reaches the server
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the cell is drawn again
            assertEquals(View.VISIBLE, cell(gallery, "Launch party.jpg").findViewById(R.id.pinned_view).getVisibility());
            JSONArray pinned = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/media_gallery/media.json?sort_by=pinned", null).getJSONArray("media");
            assertEquals("Launch party.jpg", pinned.getJSONObject(0).getString("name"));
            // sorted by pins on the screen too, alice's photo comes first
            gallery.headerBar.getActionBtnTextByTag(R.drawable.sort_action).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.order_by_pinned).performClick();
            for (int i = 0; i < 200 && !items(gallery, 3).get(0).equals("Launch party.jpg"); i++)
                TestApp.idle(50);
            assertEquals(List.of("Launch party.jpg", "Office tour.jpg", "Product demo.mp4"), items(gallery, 3));

            // bob's photo offers no delete; alice's is deleted, on the screen and on the server
            cell(gallery, "Office tour.jpg").findViewById(R.id.more_action_menu).performClick();
            assertFalse(choose("Delete"));
            cell(gallery, "Launch party.jpg").findViewById(R.id.more_action_menu).performClick();
            assertTrue(choose("Delete"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(List.of("Office tour.jpg", "Product demo.mp4"), items(gallery, 2));
            assertEquals(2, TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/media_gallery/media.json", null).getJSONArray("media").length());
            // the video, a cell further up since the delete, is pinned from its menu and marked
            cell(gallery, "Product demo.mp4").findViewById(R.id.more_action_menu).performClick();
            assertTrue(choose("Pin it"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("the video's cell shows no pin mark", View.VISIBLE, cell(gallery, "Product demo.mp4").findViewById(R.id.pinned_view).getVisibility());

            // the filter screen: the Events category keeps the office tour only
            gallery.headerBar.getActionBtnTextByTag(R.drawable.feed_filter).performClick();
            Intent filterIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
            MediaFilterActivity filters = Robolectric.buildActivity(MediaFilterActivity.class, filterIntent).setup().get();
            row(TestApp.waitForText(filters, "Categories")).performClick();
            row(TestApp.waitForText(filters, "Events")).performClick();
            filters.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            TestApp.waitForText(filters, "Categories");
            filters.findViewById(R.id.applyBtn).performClick();
            shadowOf(gallery).receiveResult(filterIntent, Activity.RESULT_OK, null);
            assertEquals(List.of("Office tour.jpg"), items(gallery, 1));
            gallery.findViewById(R.id.clearAllFilters).performClick();
            assertEquals(2, items(gallery, 2).size());

            // a search on the server finds the video by its category
            gallery.findViewById(R.id.searchBtn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the search view opens after 100 ms
            EditText query = gallery.findViewById(R.id.editQuery);
            query.setText("training");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the typed text filters what is shown
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertNotNull("the search does not find the video", TestApp.waitForText(gallery, "Product demo.mp4"));
            assertNull(TestApp.findText(gallery.findViewById(R.id.container), "Office tour.jpg"));

            // the team's gallery and a link to it show the team's video only
            Intent team = new Intent(feeds, MediaGalleryListActivity.class).putExtra("projectId", "11").putExtra("projectName", "Engineering");
            assertEquals(List.of("Product demo.mp4"), items(Robolectric.buildActivity(MediaGalleryListActivity.class, team).setup().get(), 1));
            String hash = Base64.getUrlEncoder().encodeToString("{\"team_id\"=>11}".getBytes(StandardCharsets.UTF_8));
            TestApp.openLink(feeds, "/mlink/mg/" + hash);
            Intent link = shadowOf(feeds).getNextStartedActivity();
            assertEquals(List.of("Product demo.mp4"), items(Robolectric.buildActivity(MediaGalleryListActivity.class, link).setup().get(), 1));
        }
    }

    /** Bob's video, the only item of his team's gallery that a link opens, is deleted, footer and all. */
    @Test
    public void theOnlyItemOfATeamsGalleryIsDeleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            TestApp.openLink(feeds, "/mlink/mg/" + Base64.getUrlEncoder().encodeToString("{\"team_id\"=>11}".getBytes(StandardCharsets.UTF_8)));
            MediaGalleryListActivity gallery = Robolectric.buildActivity(MediaGalleryListActivity.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            assertEquals(List.of("Product demo.mp4"), items(gallery, 1));
            cell(gallery, "Product demo.mp4").findViewById(R.id.more_action_menu).performClick();
            assertTrue(choose("Delete"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.await(() -> ((RecyclerView) gallery.findViewById(R.id.media_gallery_list)).getAdapter().getItemCount() == 0);
            assertEquals(List.of(), items(gallery, 0));
            assertEquals(2, TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/media_gallery/media.json", null).getJSONArray("media").length());
        }
    }

    /** The names of the grid's items once it shows that many (what it shows after about 10 s). */
    static List<String> items(MediaGalleryListActivity gallery, int count) throws InterruptedException {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 600 && names.size() != count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
            RecyclerView grid = gallery.findViewById(R.id.media_gallery_list);
            names.clear();
            for (int c = 0; grid != null && c < grid.getChildCount(); c++) {
                if (grid.getChildAt(c).getTag() instanceof MediaGalleryItem)
                    names.add(((MediaGalleryItem) grid.getChildAt(c).getTag()).name);
            }
        }
        return names;
    }

    private static View cell(MediaGalleryListActivity gallery, String name) {
        RecyclerView grid = gallery.findViewById(R.id.media_gallery_list);
        for (int c = 0; c < grid.getChildCount(); c++) {
            if (grid.getChildAt(c).getTag() instanceof MediaGalleryItem && ((MediaGalleryItem) grid.getChildAt(c).getTag()).name.equals(name))
                return grid.getChildAt(c);
        }
        throw new AssertionError("the grid does not show " + name);
    }

    /** Taps the item of the open pop-up menu with the title; false if it has none. */
    private static boolean choose(String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : ((ViewGroup) content).findViewById(android.R.id.list);
        if (list == null)
            list = (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return true;
            }
        }
        return false;
    }

    /** The list row that holds the text view. */
    private static View row(TextView text) {
        View view = text;
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }
}
