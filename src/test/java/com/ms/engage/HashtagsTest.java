/*
 * Drives one signed-in session against a local stub server through the hashtag flow: compose a
 * post, tag it from the popular hashtags and send it, then find it in the tag's feed, follow the
 * tag, and find it in the followed tags' feed. Each screen is built by Robolectric from the intent
 * that the previous screen started, so the steps must run in this order. Each started intent is
 * read only after the click that starts it. The post's text, kept in a local, is the marker looked
 * for on every later screen.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.utils.Utility;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.hashtag.HashTagsActivity;
import com.ms.engage.ui.hashtag.SelectedHashTagActivity;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;

import ms.imfusion.model.BaseGridModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class HashtagsTest {

    /** A post tagged in the composer's popular hashtags shows in the tag's feed, which a link opens; following the tag puts it in the followed tags' feed. */
    @Test
    public void aTaggedPostShowsInTheHashtagsFeedAndFollowingIsKept() throws Exception {
        // The stub server is closed by try-with-resources even when an assertion fails part way.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // The compose button gets a bare ACTION_UP event at (0, 0) rather than performClick;
            // the dialog searched next is the latest one shown, so nothing else may open a dialog
            // in between.
            feeds.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            TestApp.idle(100);
            TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feeds.getString(R.string.share_an_update)).performClick();
            // The composer is the activity that the feeds screen started for a result after the
            // menu entry was clicked; building it from that intent keeps the extras the feed
            // passed.
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, shadowOf(feeds).getNextStartedActivityForResult().intent).setup().get();

            // the composer's hashtag row opens the popular hashtags; #launch is picked
            String text = "Launch day is Friday";
            ((EditText) composer.findViewById(R.id.compose_msg)).setText(text);
            composer.findViewById(R.id.hashTagLayout).performClick();
            TestApp.idle(100);
            HashTagChooserFragment chooser = (HashTagChooserFragment) composer.getSupportFragmentManager().findFragmentByTag(HashTagChooserFragment.TAG);
            // The chips are scanned only once #launch has shown, since otherwise the loop below
            // could find nothing to click.
            assertNotNull("the popular hashtags do not show #launch", TestApp.waitForText(chooser.contentView, "#launch"));
            ViewGroup chips = chooser.contentView.findViewById(R.id.mostPopularList);
            // Every chip whose subtree holds the text #launch is clicked, so two matching chips
            // would both be clicked.
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (TestApp.findText(chips.getChildAt(i), "#launch") != null)
                    chips.getChildAt(i).performClick();
            }
            chooser.contentView.findViewById(R.id.btnDone).performClick();
            composer.findViewById(R.id.select_people_btn).performClick();
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // Runs at most 600 rounds of idle(50) while the first cached feed entry's id starts
            // with a minus sign; after those rounds the loop ends without failing, and the asserts
            // below catch a post that never arrived.
            for (int i = 0; i < 600 && FeedsCache.primaryFeedsList.get(0).id.startsWith("-"); i++)
                TestApp.idle(50);

            // the hashtag's link opens its feed, with the post and the tag's card
            TestApp.openLink(feeds, "/user/hashtags/2101");
            Intent open = shadowOf(feeds).getNextStartedActivity();
            assertEquals(SelectedHashTagActivity.class.getName(), open.getComponent().getClassName());
            Activity tag = Robolectric.buildActivity(SelectedHashTagActivity.class, open).setup().get();
            assertNotNull("the hashtag's feed does not show the tagged post", TestApp.waitForText(tag.getWindow().getDecorView(), text));
            // Before alice follows, the card counts one follower; the click below must raise it to
            // two, which shows that the follow reached the card.
            assertNotNull("the tag's card does not count bob", TestApp.waitForText(tag.findViewById(R.id.followedHashtag), "1 follower"));

            tag.findViewById(R.id.btnFollow).performClick();
            assertNotNull("following does not count alice", TestApp.waitForText(tag.findViewById(R.id.followedHashtag), "2 followers"));

            // the menu's Hashtags screen shows the posts of the tags alice follows, now #launch's too
            BaseGridModel menuItem = Utility.getBaseGridModelByName("HashTags");
            assertEquals(HashTagsActivity.class, menuItem.actionClass);
            Activity followed = Robolectric.buildActivity(HashTagsActivity.class, new Intent(feeds, menuItem.actionClass).putExtras(menuItem.intentData)).setup().get();
            assertNotNull("the followed hashtags' feed does not show the post", TestApp.waitForText(followed.getWindow().getDecorView(), text));
        }
    }
}
