/*
 * Runs the chat notifications features against stub servers of two versions: on 15.0 the
 * notifications screen opened from the landing screen's header, and on 15.5 the chat list's second
 * page with an Acknowledge button per request. The 15.5 test taps Acknowledge on carol's request,
 * waits until the first entry of Cache.notificationsConvList reports acked, then clears that list
 * and refreshes the page, so the acked state and the hidden button must come back from the server.
 * The class fixes its tests in name order; the reason is in the comment on that annotation.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAChatNotificationsListFragment;
import com.ms.engage.ui.NotificationCombinationScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On a 15.5 server the chat list's second tab lists carol's request for acknowledgement; Acknowledge is kept by the server.
 * On a 15.0 server the header's chat notifications list her unread chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the chat notifications tab's test first: a later test's app keeps the earlier server's push channel
public class ChatNotificationsTest {
    /**
     * Carol's request text, used both to wait for the list and to find her row.
     */
    private static final String REQUEST = "Please confirm you read the safety notice.";

    /** On a 15.0 server, alice, having seen her chats, opens the chat notifications from the header: they list carol's unread chat. */
    @Test
    public void theHeadersChatNotificationsListCarolsUnreadChat() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            server.serverVersion("15.0");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The landing activity is built from the intent nextScreen returns; its header holds
            // the Chat entry and the notifications action used below.
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            MAChatListView chats = Robolectric.buildActivity(MAChatListView.class, TestApp.openFromBar(landing, "Chat")).setup().get();
            // waitForText's result is asserted non-null, so the test stops here if the chat never
            // shows.
            assertNotNull(TestApp.waitForText(chats, "Lunch at noon?"));
            landing.findViewById(R.id.whats_new_action).performClick();
            NotificationCombinationScreen notifications = TestApp.open(NotificationCombinationScreen.class);
            assertNotNull("carol's unread chat is not listed", TestApp.waitForText(notifications, "Lunch at noon?"));
            assertNotNull(TestApp.findText(notifications.getWindow().getDecorView(), "Carol Clark"));
        }
    }

    /**
     * Climbs from the request's text to the nearest ancestor holding the acknowledge button and
     * returns that button; it is looked up again after the refresh because the row is redrawn.
     */
    private static View acknowledge(View list) {
        View row = TestApp.findText(list, REQUEST);
        while (row.findViewById(R.id.mark_as_read_btn) == null)
            row = (View) row.getParent();
        return row.findViewById(R.id.mark_as_read_btn);
    }

    @Test
    public void aliceAcknowledgesCarolsMessageFromTheChatNotificationsTab() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            server.serverVersion("15.5");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            MAChatListView chats = Robolectric.buildActivity(MAChatListView.class).setup().get();
            ((ViewPager) chats.findViewById(R.id.viewpager)).setCurrentItem(1);
            View root = chats.getWindow().getDecorView();
            await(() -> TestApp.findText(root, REQUEST) != null);
            assertNotNull("carol's request is not listed", TestApp.findText(root, REQUEST));
            assertNotNull(TestApp.findText(root, "Carol Clark"));
            View acknowledge = acknowledge(root);
            assertEquals(View.VISIBLE, acknowledge.getVisibility());

            acknowledge.performClick();
            // Only the first entry is checked, as carol's request is the one listed.
            await(() -> Cache.notificationsConvList.get(0).isAcked());
            assertTrue(Cache.notificationsConvList.get(0).isAcked());

            // pulled down, the list comes from the server again
            Cache.notificationsConvList.clear();
            // The tag follows FragmentPagerAdapter's form for page fragments, "android:switcher:"
            // plus the pager id, a colon and the position, which finds page 1's fragment.
            MAChatNotificationsListFragment tab = (MAChatNotificationsListFragment) chats.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
            tab.onRefresh();
            // Both a non-empty list and the redrawn row are awaited, since the button is looked up
            // in the view.
            await(() -> !Cache.notificationsConvList.isEmpty() && TestApp.findText(root, REQUEST) != null);
            assertTrue("the server did not keep the acknowledgement", Cache.notificationsConvList.get(0).isAcked());
            // After the server confirms the acknowledgement the button is hidden, not just
            // disabled.
            assertEquals(View.GONE, acknowledge(root).getVisibility());
        }
    }
}
