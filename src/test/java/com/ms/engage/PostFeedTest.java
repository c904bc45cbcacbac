/*
 * Drives the feed list's compose flow end to end against a stub server. The test signs in, opens
 * the feed list, picks the update entry from the compose dialog, and builds the ShareScreen from
 * the intent the feed list started for a result. After Send it polls the shared
 * FeedsCache.primaryFeedsList until the top entry's id no longer starts with a minus sign. It then
 * delivers a cancelled result and resumes the feed list, so the tab's first row can be checked. A
 * second composer opened the same way must start with an empty message.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.BaseFeedsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // room for the new post and the seeded ones
public class PostFeedTest {

    /** The feed list's compose button, "Share an update", type, Share: the server stores it and it tops the list; the next update's composer is empty. */
    @Test
    public void anUpdateSharedFromTheFeedListReachesTheServerAndTopsTheList() throws Exception {
        // Try-with-resources closes the stub server when the test ends, including when an
        // assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            ActivityController<BaseFeedListActivity> shown = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            BaseFeedListActivity feeds = shown.get();
            // The tab fragment is captured now, so its view can be read from the same instance
            // after the pause and resume below.
            BaseFeedsListFragment tab = (BaseFeedsListFragment) feeds.getCurrentFragment();
            TestApp.tapCompose(feeds);
            View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            TestApp.findText(menu, feeds.getString(R.string.share_an_update)).performClick();
            // The update entry starts the composer for a result, so the intent is taken from the
            // for-result queue; the class check fails early if the click hit another entry.
            IntentForResult started = shadowOf(feeds).getNextStartedActivityForResult();
            assertEquals(ShareScreen.class.getName(), started.intent.getComponent().getClassName());
            // Pausing the feed list here keeps its lifecycle in device order: it pauses while the
            // composer is in front and is resumed after the result arrives.
            shown.pause();
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, started.intent).setup().get();
            TestApp.idle(500);
            View form = composer.getWindow().getDecorView();
            // Both lookups must return null: a composer opened from this entry shows neither the
            // idea campaign option nor an award recipient label.
            assertNull("the update composer offers an idea campaign", TestApp.findText(form, composer.getString(R.string.str_idea_campaign)));
            assertNull("the update composer asks whom an award goes to", TestApp.findText(form, "Give to"));

            String text = "Hello from the feed test";
            ((EditText) composer.findViewById(R.id.compose_msg)).setText(text);
            composer.findViewById(R.id.select_people_btn).performClick(); // "My followers"
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            // The composer finishes as soon as Send is tapped, before the server answers, yet the
            // new post is already at index 0 of the shared cache with the typed text.
            assertTrue(composer.isFinishing());
            Feed post = FeedsCache.primaryFeedsList.get(0);
            assertEquals(text, post.feedMessage);
            // This loop allows up to 600 waits of TestApp.idle(50) each. It stops as soon as the
            // id no longer starts with "-", for example when "-3" becomes "17".
            for (int i = 0; i < 600 && post.id.startsWith("-"); i++)
                TestApp.idle(50);
            // The pattern accepts only a positive decimal with no leading zero: "17" passes, while
            // "017" or "-3" fails with the id in the message.
            assertTrue("the post has no server id: " + post.id, post.id.matches("[1-9][0-9]*"));

            // back on the feed list (the composer gives no result): the post is the top row
            shadowOf(feeds).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            // Resuming after the result is the order a device follows; the checks below then read
            // the cache and the list's first laid-out row.
            shown.resume();
            TestApp.idle(300);
            assertEquals(post.id, FeedsCache.primaryFeedsList.get(0).id);
            // The tab's list view really has the id direct_msg_recycler; it is looked up in the
            // fragment captured before the composer opened.
            RecyclerView list = tab.requireView().findViewById(R.id.direct_msg_recycler);
            assertNotNull("the list's top row does not show the post", TestApp.findText(list.getChildAt(0), text));

            // the next update's composer opens empty
            TestApp.tapCompose(feeds);
            TestApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), feeds.getString(R.string.share_an_update)).performClick();
            // This composer is built from a new intent that the feed list starts, so an empty
            // compose_msg shows the earlier text was not carried over.
            ShareScreen next = Robolectric.buildActivity(ShareScreen.class, shadowOf(feeds).getNextStartedActivityForResult().intent).setup().get();
            TestApp.idle(500);
            assertEquals("the composer opens with the shared text", "", ((EditText) next.findViewById(R.id.compose_msg)).getText().toString());
        }
    }
}
