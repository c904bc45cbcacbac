/*
 * Robolectric tests that sign bob in against a StubServer and drive the feed, story, composer and
 * message screens, then check what the screens and the server hold afterwards. Nothing moves
 * between screens on its own here. Each next screen is taken from the Intent the previous one
 * started, via shadowOf(...).getNextStartedActivity(), and is then built with Robolectric. Shared
 * state matters in this file: Cache.masterStory is cleared before a stories screen is opened
 * again, so the stories shown must come from a new load rather than from what the first visit kept
 * in memory.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.story.ShareStoriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // room for the feed's rows down to the story collection
public class StoriesTest {

    /**
     * Sends one touch event of the given action to view, at the centre of target. The centre comes
     * from target's left, top, width and height, which are relative to target's parent, so view
     * should be that parent, as the emoticon container is below. For example, a target at left 40
     * with width 60 gets x = 40 + 60 / 2 = 70.
     */
    private static void touch(View view, int action, View target) {
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        // Down time and event time are both the current uptime; the metaState argument is 0, so no
        // modifier keys are pressed.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The stories of a story collection in the feed (its row, with its title, and the award's without reward points); a Like on a story and a story told in reply are kept. */
    @Test
    public void aStoryCollectionsStoriesTakeAReactionAndAReply() throws Exception {
        // With try-with-resources the server is closed when the test ends, and also when an
        // assertion fails first.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            // setup() takes the activity through create, start and resume, so its first requests
            // go out here; nextScreen() is the Intent that sign-in started.
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            // The collection is found by its title text. row(collection) climbs from that text to
            // its feed row, so the lookups below stay inside this one row.
            TextView collection = TestApp.waitForText(feeds.getWindow().getDecorView(), "Today is Alice's birthday!");
            assertNotNull("the feed does not show the story collection", collection);
            // The whole decor view is searched, so any row of the feed that shows the text fails
            // the test, not just the collection's.
            assertNull("a row of the feed shows reward points it has not", TestApp.findText(feeds.getWindow().getDecorView(), "reward points"));
            // trim() drops surrounding whitespace, so only the award's own label is compared.
            assertEquals("Birthday", ((TextView) row(collection).findViewById(R.id.award_desc_text_view)).getText().toString().trim());
            row(collection).findViewById(R.id.view_user_stories).performClick();
            // The Intent is consumed here and kept in open: its feedId extra is used for the reply
            // below, and the same Intent reopens the stories later.
            Intent open = shadowOf(feeds).getNextStartedActivity();
            assertEquals(ShareStoriesActivity.class.getName(), open.getComponent().getClassName());
            ShareStoriesActivity stories = Robolectric.buildActivity(ShareStoriesActivity.class, open).setup().get();
            TextView carols = TestApp.waitForText(stories.getWindow().getDecorView(), "Alice always brings cake.");
            assertNotNull("the stories do not show carol's", carols);

            // Like on carol's story: the reaction bar's first emoticon
            row(carols).findViewById(R.id.like_layout).performClick();
            // The reaction bar is not in the activity's views; it is the application's latest
            // PopupWindow, opened by the tap on like_layout.
            View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            TestApp.idle(200);
            // The touches go to the emoticon container, not to a click on the emoticon, with
            // coordinates at the centre of its first child.
            View emoticons = bar.findViewById(R.id.container_emoticons);
            touch(emoticons, MotionEvent.ACTION_DOWN, bar.findViewById(R.id.emoticon_one_container));
            touch(emoticons, MotionEvent.ACTION_UP, bar.findViewById(R.id.emoticon_one_container));
            // The idle lets the Like request reach the stub server before the reply is written.
            TestApp.idle(500);

            // a story of bob's own, in reply to the collection
            Intent reply = new Intent(stories, ShareScreen.class).putExtra("FILTER_STRING", "STORY_COLLECTION_REQUEST").putExtra("feedId", open.getStringExtra("feedId"));
            // The reply composer is started directly with the extras the collection uses,
            // STORY_COLLECTION_REQUEST and the collection's feedId, instead of through a tapped
            // button.
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, reply).setup().get();
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("Alice lent me her bike.");
            // Send is the header bar's action button found by its str_send tag.
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            TestApp.idle(500);

            // the server's stories: bob's, and carol's with bob's Like
            Cache.masterStory.clear();
            // A new stories screen is built from the same Intent. Because the cache was just
            // cleared, it can only show what it loads again.
            Activity again = Robolectric.buildActivity(ShareStoriesActivity.class, open).setup().get();
            assertNotNull("the stories do not show bob's", TestApp.waitForText(again.getWindow().getDecorView(), "Alice lent me her bike."));
            TextView carolsAgain = TestApp.waitForText(again.getWindow().getDecorView(), "Alice always brings cake.");
            // "1" holds only because bob's Like is the sole reaction on carol's story.
            assertEquals("carol's story has not bob's Like", "1", ((TextView) row(carolsAgain).findViewById(R.id.reaction_count_total)).getText().toString());
        }
    }

    /**
     * Carol's story collection request, a direct message to bob: his story told there is
     * edited in the story composer (its edit), and the collection's stories show the edited story.
     */
    @Test
    public void aStoryToldOnARequestIsEditedInTheStoryComposer() throws Exception {
        // The second case starts a separate server, so the first case's reply and Like are not
        // present here.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "bob", "bob-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            DirectMessagesListView messages = TestApp.openDirectMessages();
            View request = TestApp.waitForText(messages, "Share a story about Alice");
            assertNotNull("bob's inbox does not show carol's request", request);
            // Climbs from the matched text to the row's smContentView, the view that takes the
            // click that opens the message.
            while (request.getId() != R.id.smContentView)
                request = (View) request.getParent();
            request.performClick();
            Intent open = shadowOf(messages).getNextStartedActivity();
            assertEquals(FeedDetailsView.class.getName(), open.getComponent().getClassName());
            FeedDetailsView details = Robolectric.buildActivity(FeedDetailsView.class, open).setup().get();
            ((EditText) details.findViewById(R.id.compose_message_edit_text)).setText("Alice lent me her bike.");
            details.findViewById(R.id.send_btn_lyt).performClick();
            // A comment id starting with "-" is treated as not yet replaced by the server's id.
            // The edit below waits until the first comment carries the server's id.
            TestApp.await(() -> !details.feed.comments.isEmpty() && !details.feed.comments.get(0).id.startsWith("-")); // the server's id

            // its edit: the story composer, with the story
            row(TestApp.waitForText(details, "Alice lent me her bike.")).findViewById(R.id.comment_edit_txt).performClick();
            Intent edit = shadowOf(details).getNextStartedActivity();
            assertEquals(ShareScreen.class.getName(), edit.getComponent().getClassName());
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, edit).setup().get();
            // The story composer is recognised by its str_share_your_story text, which sets it
            // apart from other uses of ShareScreen.
            assertNotNull("the edit does not open the story composer", TestApp.findText(composer.getWindow().getDecorView(), composer.getString(R.string.str_share_your_story)));
            EditText story = composer.findViewById(R.id.compose_msg);
            assertEquals("Alice lent me her bike.", story.getText().toString());
            story.setText("Alice lent me her bike for a week.");
            // Sending from this composer submits the edit of the existing story; the idle gives
            // that request time to finish.
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            TestApp.idle(500);

            // the collection's stories, from the feed
            Cache.masterStory.clear();
            // feeds is the screen built at the start of the test. Its feed already holds the
            // collection row, and tapping it again starts a new stories screen.
            TextView collection = TestApp.waitForText(feeds.getWindow().getDecorView(), "Today is Alice's birthday!");
            row(collection).findViewById(R.id.view_user_stories).performClick();
            Activity stories = Robolectric.buildActivity(ShareStoriesActivity.class, shadowOf(feeds).getNextStartedActivity()).setup().get();
            assertNotNull("the stories do not show bob's edited story", TestApp.waitForText(stories.getWindow().getDecorView(), "Alice lent me her bike for a week."));
        }
    }
}
