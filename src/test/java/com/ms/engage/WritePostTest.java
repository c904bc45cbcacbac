/*
 * Writes posts through the app's composer and checks them by reading them back from the server as
 * another account. The helpers chain together: templates opens CreatePostConfigurationScreen from
 * a compose button, tapRow picks a template, and compose follows the started ShareScreen and
 * presses Next. Then publish picks the audience and sends, and post polls the server's search
 * until the post appears. popup and find tap an entry of the latest popup menu. Several helpers
 * consume the shadow's queue of started activities, so calling them in a different order changes
 * which intent each one reads.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.MediaFilterActivity;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.PostPreview;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.post.CreatePostConfigurationScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class WritePostTest {

    /** The post of the stand-in whose title has the text, as bob reads it (a search of the posts). */
    private static JSONObject post(StubServer server, String title) throws Exception {
        // The loop tries up to 100 times, idling 50 ms between tries, because the post is sent
        // after the composer has started closing.
        for (int i = 0; i < 100; i++) { // the composer closes as it sends
            // Only spaces are escaped in the query; every other character of the title is passed
            // into the URL as it is.
            org.json.JSONArray found = TestApp.asUser(server, "bob", "bob-pass", "GET", "posts.json?search_string=" + title.replace(" ", "%20"), null).getJSONArray("posts");
            // Only the first result is checked, and startsWith lets callers pass a prefix: "Week
            // 51" matches "Week 51 at the plant".
            if (found.length() > 0 && found.getJSONObject(0).getString("title").startsWith(title))
                return found.getJSONObject(0);
            TestApp.idle(50);
        }
        throw new AssertionError("no post " + title);
    }

    /** Taps the row (its list's child) that shows the text. */
    private static void tapRow(Activity screen, String text) throws InterruptedException {
        View row = TestApp.waitForText(screen, text);
        assertNotNull("no row shows " + text, row);
        // The item view that a RecyclerView's click goes to is its direct child, so the loop
        // climbs until the parent is the RecyclerView.
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.performClick();
    }

    /** The template chooser, from the compose button of the feed list. */
    private static CreatePostConfigurationScreen templates(BaseFeedListActivity feeds) throws InterruptedException {
        // The button is driven by a single ACTION_UP event with zero time and zero coordinates,
        // dispatched directly instead of a performClick.
        feeds.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestApp.idle(100);
        PollsTest.choose(feeds.getString(R.string.str_write_a_post));
        IntentForResult started = shadowOf(feeds).getNextStartedActivityForResult();
        // Starts queued by the feed screen before the chooser are dropped. A null ends the loop,
        // and the assert then fails.
        while (started != null && !started.intent.getComponent().getClassName().equals(CreatePostConfigurationScreen.class.getName()))
            started = shadowOf(feeds).getNextStartedActivityForResult(); // the feed screen's own starts come first
        assertNotNull("the compose action does not open the templates", started);
        // The screen is built from the captured intent, because Robolectric only records starts
        // and does not launch them.
        return Robolectric.buildActivity(CreatePostConfigurationScreen.class, started.intent).setup().get();
    }

    /** The screen of the class started last from the screen (those started before it passed over). */
    private static Intent started(Activity from, Class<?> screen) {
        Intent open;
        // The do-while reads at least one entry. Every start of another class that comes before
        // the match is taken off the queue and lost.
        do
            open = shadowOf(from).getNextStartedActivity();
        while (open != null && !open.getComponent().getClassName().equals(screen.getName()));
        // An exhausted queue leaves open null, which fails here with the screen's simple name.
        assertNotNull(screen.getSimpleName() + " is not opened", open);
        return open;
    }

    /** The composer the tapped template opens, taken on to the post's settings ("Next"). */
    private static ShareScreen compose(Activity from, String title) throws InterruptedException {
        Intent open = started(from, ShareScreen.class);
        ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, open).setup().get();
        // The 500 ms idle lets the composer show the dialog that asks who the post is shared with.
        TestApp.idle(500);
        // pick does nothing when no such dialog is showing, so the same helper also serves the
        // edit path.
        pick(composer.getString(R.string.to_all_my_followers)); // a new post asks whom it is shared with
        // A null title leaves the title the template filled in, as the alert test needs.
        if (title != null)
            ((EditText) composer.findViewById(R.id.compose_title)).setText(title);
        TestApp.idle(100);
        composer.headerBar.getActionBtnTextByTag(R.string.str_next).performClick();
        TestApp.idle(300);
        return composer;
    }

    /** Picks the option with the text in the list dialog shown last, if it offers it. */
    private static void pick(String option) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is searched. Any other latest dialog leaves options null, and
        // the loop below never runs.
        ListView options = dialog instanceof AlertDialog && dialog.isShowing() ? ((AlertDialog) dialog).getListView() : null;
        // Every item whose text equals the option is clicked, not only the first one.
        for (int i = 0; options != null && i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i).toString()))
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
        }
        TestApp.idle(100);
    }

    /** Publishes to everyone (the post's audience) from the post's settings. */
    private static void publish(ShareScreen composer) throws InterruptedException {
        composer.findViewById(R.id.audience_layout).performClick();
        pick(composer.getString(R.string.everyone));
        composer.findViewById(R.id.publish_btn).performClick();
        // The wait lasts up to 300 idles of 50 ms, about 15 seconds, and does not fail on its own;
        // post() is what checks that the post arrived.
        for (int i = 0; i < 300 && !composer.isFinishing(); i++)
            TestApp.idle(50);
    }

    /** Taps the entry of the popup menu shown last whose row is tagged with the label, or whose title is the text. */
    static void popup(Object label) throws InterruptedException {
        // The latest popup window's content is searched depth-first for its ListView.
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            Object item = items.getAdapter().getItem(i);
            // A label passed as a resource id, such as R.string.str_edit, is boxed to an Integer
            // and matched against the row's tag. A String is matched against a MenuItem's title.
            if (label.equals(row.getTag()) || item instanceof MenuItem && label.equals(((MenuItem) item).getTitle().toString())) {
                items.performItemClick(row, i, i);
                // Only the first matching entry is tapped, then the main looper runs for 500 ms so
                // the screen it opens can start.
                TestApp.idle(500);
                return;
            }
        }
        throw new AssertionError("the menu does not offer " + label);
    }

    /**
     * Returns the first ListView in depth-first child order, or null when the tree holds none.
     */
    private static View find(View view) {
        if (view instanceof ListView)
            return view;
        // The instanceof test in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** A post from a template, with a category, is published (the next update's composer then opens empty), listed and read, then edited; an alert template is previewed and sent as an alert. */
    @Test
    public void postsAndAlertsAreWrittenFromTemplatesPublishedAndEdited() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            CreatePostConfigurationScreen chooser = templates(feeds);
            tapRow(chooser, "Team update");
            ShareScreen composer = compose(chooser, "Week 51 at the plant");
            // The template's body must already be in the text box after Next, before anything is
            // typed.
            assertTrue("the template's text is not in the post", ((TextView) composer.findViewById(R.id.compose_msg)).getText().toString().contains("This week we shipped:"));

            // the category, picked from the stand-in's categories
            composer.findViewById(R.id.category_layout).performClick();
            IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
            // The loop has no null check; it relies on the category picker being among the queued
            // starts.
            while (!pick.intent.getComponent().getClassName().equals(MediaFilterActivity.class.getName()))
                pick = shadowOf(composer).getNextStartedActivityForResult();
            MediaFilterActivity categories = Robolectric.buildActivity(MediaFilterActivity.class, pick.intent).setup().get();
            tapRow(categories, "Facilities");
            categories.getHeaderBar().getActionBtnTextByTag(R.string.ok).performClick();
            // The result is delivered by hand with an empty Intent. Because the next line still
            // finds Facilities, the picked category reaches the composer without being carried in
            // this Intent.
            shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
            assertNotNull("the category's row does not show it", TestApp.waitForText(composer.findViewById(R.id.category_layout), "Facilities"));
            publish(composer);
            // The prefix "Week 51" is enough; the assertions below check the full title.
            JSONObject kept = post(server, "Week 51");
            assertEquals("Week 51 at the plant", kept.getString("title"));
            assertEquals("Facilities", kept.getString("post_categories"));
            assertTrue(kept.getString("description"), kept.getString("description").contains("This week we shipped:"));

            // the feed's Share an update opens with an empty text box
            TestApp.tapCompose(feeds);
            // Share an update is tapped in the dialog opened by the compose tap.
            TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feeds.getString(R.string.share_an_update)).performClick();
            ShareScreen update = Robolectric.buildActivity(ShareScreen.class, started(feeds, ShareScreen.class)).setup().get();
            TestApp.idle(500);
            // An empty box shows that the published template text is not carried over into the
            // next composer.
            assertEquals("the composer opens with the published text", "", ((TextView) update.findViewById(R.id.compose_msg)).getText().toString());

            // listed in the posts, and read
            while (shadowOf(feeds).getNextStartedActivity() != null)
                ; // the screens opened so far
            // The earlier starts are drained just above, so nothing left over from the composers
            // gets in the way of the Posts screen's intent.
            Intent list = TestApp.openFromMenu(feeds, "Posts");
            PostListView posts = Robolectric.buildActivity(PostListView.class, list).setup().get();
            View row = PostListTest.waitInTab(posts, "Week 51 at the plant");
            assertNotNull("the new post is not listed", row);
            while (!(row.getParent() instanceof RecyclerView))
                row = (View) row.getParent();
            row.performClick();
            Intent open = started(posts, NewReaderPostDetailActivity.class);
            NewReaderPostDetailActivity reader = Robolectric.buildActivity(NewReaderPostDetailActivity.class, open).setup().get();
            assertNotNull("the reader does not show the new post", TestApp.waitForText(reader, "Week 51 at the plant"));

            // edited from the reader's menu
            for (int i = 0; i < 300 && reader.getWindow().getDecorView().findViewWithTag(R.id.more_option_menu) == null; i++)
                TestApp.idle(50);
            // The loop above waits up to about 15 seconds for the reader to add its menu button,
            // which is found by tag rather than by id.
            reader.getWindow().getDecorView().findViewWithTag(R.id.more_option_menu).performClick();
            // The label is the resource id, so popup matches it against the entry's row tag.
            popup(R.string.str_edit);
            // compose takes the ShareScreen that the reader starts and replaces the title before
            // publishing.
            publish(compose(reader, "Week 51 at the plant, with photos"));
            // The old title "Week 51 at the plant" does not start with "Week 51 at the plant,
            // with", so only the edited post matches.
            JSONObject edited = post(server, "Week 51 at the plant, with");
            // The same id shows that editing updated the post and did not create a new one.
            assertEquals(kept.getString("id"), edited.getString("id"));
            assertEquals("Week 51 at the plant, with photos", edited.getString("title"));

            // an alert: its template previewed, then sent with the template's title
            chooser = templates(feeds);
            chooser.findViewById(R.id.select_people_btn).performClick();
            View menu = TestApp.waitForText(chooser, "Fire drill");
            assertNotNull("no alert template", menu);
            // The loop climbs from the template's name until an ancestor holds the row's menu
            // button.
            while (menu.findViewById(R.id.menu) == null)
                menu = (View) menu.getParent();
            menu.findViewById(R.id.menu).performClick();
            // Here the label is text, so popup matches it against the MenuItem titles.
            popup(chooser.getString(R.string.view_txt));
            Intent preview = started(chooser, PostPreview.class);
            PostPreview shown = Robolectric.buildActivity(PostPreview.class, preview).setup().get();
            assertNotNull("the preview does not show the template", TestApp.waitForText(shown, "Leave by the nearest exit."));
            // The chooser stays usable after the preview is built, so the same template can then
            // be picked in it.
            tapRow(chooser, "Fire drill");
            publish(compose(chooser, null));
            JSONObject alert = post(server, "Fire drill");
            // The server returns its flags as the strings "true", not as booleans.
            assertEquals("true", alert.getString("is_alert_post"));
            assertEquals("true", alert.getString("is_post_ack_required"));
        }
    }

    /** A post written from a team's page (its compose button's Write a post) goes into the team. */
    @Test
    public void aPostWrittenFromATeamsPageGoesIntoTheTeam() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The landing screen is only set up here; its reference is not needed afterwards.
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            TestApp.idle(300);
            ProjectDetailsView page = TestApp.openTeam(TestApp.openGroups(), "Engineering");
            page.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            TestApp.idle(100);
            PollsTest.choose(page.getString(R.string.str_write_a_post));
            IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
            while (started != null && !started.intent.getComponent().getClassName().equals(CreatePostConfigurationScreen.class.getName()))
                started = shadowOf(page).getNextStartedActivityForResult();
            assertNotNull("the team's Write a post does not open the templates", started);
            // The team's id, 11, must travel in the chooser's intent; the post is later checked
            // for the same value as its conversation_id.
            assertEquals("the team's Write a post does not take the team", "11", started.intent.getStringExtra("projectId"));
            CreatePostConfigurationScreen chooser = Robolectric.buildActivity(CreatePostConfigurationScreen.class, started.intent).setup().get();
            tapRow(chooser, "Team update");
            ShareScreen composer = compose(chooser, "Week 51 in Engineering");
            ViewGroup shareWith = composer.findViewById(R.id.inputChipGroup);
            // The count of 2 means one chip for the team plus the input field, so the team shows
            // exactly once.
            assertEquals("the Share with field does not show the team once", 2, shareWith.getChildCount()); // its chip, then the field
            // Publishing goes straight to the button, without publish(), so the audience stays the
            // team that the page passed in.
            composer.findViewById(R.id.publish_btn).performClick();
            for (int i = 0; i < 300 && !composer.isFinishing(); i++)
                TestApp.idle(50);
            JSONObject kept = post(server, "Week 51 in Engineering");
            assertEquals("the post is not in the team", "11", kept.getString("conversation_id"));
        }
    }
}
