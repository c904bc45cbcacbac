/*
 * One Robolectric case works a post's ⋮ menu in NewReaderPostDetailActivity: alice archives her
 * post, takes it back and deletes it, then discards a draft. Each step is checked with a direct
 * API read through the StubServer. reader() builds the reader from the newest matching recorded
 * start and waits for its text and menu; confirm() taps a menu entry and then the dialog's yes
 * button. The PostListTest and WritePostTest helpers open the posts screen and pick the popup's
 * entries.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class PostActionsTest {
    /** The reader opened last from the posts, once it shows the text and its ⋮ menu. */
    private static NewReaderPostDetailActivity reader(PostListView posts, String title) throws Exception {
        Intent open;
        // Recorded starts of other activities are passed over until the reader's start is found.
        do
            open = shadowOf(posts).getNextStartedActivity();
        while (!open.getComponent().getClassName().equals(NewReaderPostDetailActivity.class.getName()));
        NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, open).setup().get();
        assertNotNull(title + " does not show", TestApp.waitForText(reader, title));
        // Polls up to 300 times, every 50 ms, about 15 s in all, because the menu tagged
        // more_option_menu shows only after the post has loaded.
        for (int i = 0; i < 300 && reader.getWindow().getDecorView().findViewWithTag(R.id.more_option_menu) == null; i++)
            TestApp.idle(50);
        return reader;
    }

    /** Taps the entry of the reader's ⋮ menu, then the confirming button of the dialog it asks with. */
    private static void confirm(NewReaderPostDetailActivity reader, int entry) throws InterruptedException {
        reader.getWindow().getDecorView().findViewWithTag(R.id.more_option_menu).performClick();
        WritePostTest.popup(entry);
        // Dialogs differ: some have a signout_yes_btn_id button, others a button labelled yes_txt,
        // and whichever exists is tapped.
        View yes = ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id);
        (yes != null ? yes : TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reader.getString(R.string.yes_txt))).performClick();
        // Gives the server call time to finish before the next read through the API.
        TestApp.idle(1000);
    }

    /** Alice archives her post from the reader's menu and takes it back, then deletes it; her draft is discarded. */
    @Test
    public void aPostIsArchivedUnarchivedAndDeletedAndADraftDiscarded() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            PostListView posts = PostListTest.openPosts(server);
            TestApp.openLink(posts, "/mlink/post/MjIwMDE="); // 22001
            NewReaderPostDetailActivity reader = reader(posts, "Quarterly results are in");
            confirm(reader, R.string.str_dm_archive_conversation);
            JSONObject mine = TestApp.asUser(server, "alice", "alice-pass", "GET", "posts/22001.json", null).getJSONObject("post");
            // The server reports the archived flag as the string "true".
            assertEquals("true", mine.getString("is_archived"));
            confirm(reader, R.string.str_dm_unarchive_conversation);
            mine = TestApp.asUser(server, "alice", "alice-pass", "GET", "posts/22001.json", null).getJSONObject("post");
            assertEquals("false", mine.getString("is_archived"));
            confirm(reader, R.string.str_delete);
            // After the delete, bob's search for "Quarterly" must find no posts; the read is made
            // as another user.
            assertEquals(0, TestApp.asUser(server, "bob", "bob-pass", "GET", "posts.json?search_string=Quarterly", null).getJSONArray("posts").length());

            // alice's draft, opened from the drafts, is discarded
            ((ViewPager) posts.findViewById(R.id.view_pager)).setCurrentItem(4);
            View row = PostListTest.waitInTab(posts, "Summer party plans");
            // Climbs to the RecyclerView's direct child, the whole row, which takes the click.
            while (!(row.getParent() instanceof RecyclerView))
                row = (View) row.getParent();
            row.performClick();
            TestApp.idle(300);
            reader = reader(posts, "Summer party plans");
            confirm(reader, R.string.delete_draft_close);
            // The discarded draft leaves alice's drafts empty.
            assertEquals(0, TestApp.asUser(server, "alice", "alice-pass", "GET", "posts/get_drafts.json", null).getJSONArray("posts").length());
        }
    }
}
