/*
 * Drives the chat list activity against a stub server signed in as alice, checking the unread
 * filter, pinning, muting and unmuting, and on a 15.0 server the Unread only tab. After each swipe
 * action the test calls reload, which empties the two shared conversation lists in
 * MAConversationCache and refreshes the list fragment, so the assertions that follow read what the
 * server sent back rather than local state. The helper chat looks names up in those same static
 * lists, so it returns null until a refresh fills them. Each test must assign the chats field
 * before root or swipeAction is used.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MANewChatListFragment;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ms.imfusion.model.MConversation;

/** The chat list's unread filter, pinning and muting a chat, each kept by the server; a 15.0 server's Unread only tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ChatListTest {
    /**
     * The activity under test; each test assigns it, and root and swipeAction read it.
     */
    private MAChatListView chats;

    private View root() {
        // The decor view is searched, so text anywhere in the window counts.
        return chats.getWindow().getDecorView();
    }

    /** Taps the swipe-menu button (1001 pin, 1003 mute, 1004 unmute) of the chat's row. */
    private void swipeAction(String chat, int button) {
        // findText must find the chat's text; the loop then climbs parents to the swipe row that
        // owns that chat's menu buttons.
        View row = TestApp.findText(root(), chat);
        while (!(row instanceof SwipeMenuLayout))
            row = (View) row.getParent();
        // findViewById searches only this row's subtree, so a button of another chat's row is
        // never clicked.
        row.findViewById(button).performClick();
    }

    private static MConversation chat(String name) {
        // The pinned list is searched before the active one, so a name in both yields the pinned
        // instance; a name in neither yields null, which reload's wait relies on.
        for (MConversation c : MAConversationCache.pinnedConvList)
            if (name.equals(c.name))
                return c;
        for (MConversation c : MAConversationCache.activeConvList)
            if (name.equals(c.name))
                return c;
        return null;
    }

    /** Drops the local lists and asks the server again, as pulling the list down does. */
    private void reload(MANewChatListFragment list) throws InterruptedException {
        // Clearing both lists first keeps chat returning null until the refresh answers, so the
        // wait below can pass only on fresh data.
        MAConversationCache.pinnedConvList.clear();
        MAConversationCache.activeConvList.clear();
        list.refreshConversationData();
        // Both chats are awaited, since each may come back in either list depending on its pin
        // state.
        await(() -> chat("Engineering") != null && chat("Carol Clark") != null);
    }

    @Test
    public void aliceFiltersUnreadChatsPinsOneAndMutesAnother() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            chats = Robolectric.buildActivity(MAChatListView.class).setup().get();
            await(() -> TestApp.findText(root(), "Engineering") != null && TestApp.findText(root(), "Carol Clark") != null);
            // The activity's first fragment is taken as the chat list; reload needs it to refresh.
            MANewChatListFragment list = (MANewChatListFragment) chats.getSupportFragmentManager().getFragments().get(0);
            // carol's message is unread; the unread filter keeps her chat alone
            assertTrue(chat("Carol Clark").isUnread);
            // The filter is a header action looked up by its drawable tag; this first tap turns
            // the unread filter on and the second tap below turns it off.
            chats.headerBar.getViewByTag(R.drawable.feed_filter).findViewById(R.id.image_action_btn).performClick();
            await(() -> TestApp.findText(root(), "Engineering") == null);
            assertNotNull(TestApp.findText(root(), "Lunch at noon?"));
            assertNull(TestApp.findText(root(), "Engineering"));
            chats.headerBar.getViewByTag(R.drawable.feed_filter).findViewById(R.id.image_action_btn).performClick();
            await(() -> TestApp.findText(root(), "Engineering") != null);

            swipeAction("Engineering", 1001);
            // The pause lets the pin request reach the server before reload throws away the local
            // lists.
            TestApp.idle(1000);
            reload(list);
            // contains compares against the instance chat returns, which comes from the pinned
            // list first.
            assertTrue("the server did not keep the pin", MAConversationCache.pinnedConvList.contains(chat("Engineering")));
            assertFalse(MAConversationCache.activeConvList.contains(chat("Engineering")));
            await(() -> TestApp.findText(root(), "Pinned") != null);
            assertNotNull("no pinned group in the list", TestApp.findText(root(), "Pinned"));

            // mute for 30 minutes, from the dialog's list of durations
            swipeAction("Carol Clark", 1003);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // findList returns the first ListView in the dialog's window.
            ListView durations = findList(dialog.getWindow().getDecorView());
            // Clicks the first entry with no row view; the list's item listener receives position
            // 0 and id 0.
            durations.performItemClick(null, 0, 0);
            TestApp.idle(1000);
            reload(list);
            assertTrue("the server did not keep the mute", chat("Carol Clark").isMute);
            // muteEndTime is a millisecond string, also used as the message, so a failure prints
            // it; it must lie in the future.
            assertTrue(chat("Carol Clark").muteEndTime, Long.parseLong(chat("Carol Clark").muteEndTime) > System.currentTimeMillis());
            await(() -> TestApp.findText(root(), "Carol Clark") != null);
            View carolRow = (View) TestApp.findText(root(), "Carol Clark").getParent();
            // Climbs from the name to the nearest ancestor that holds a mute icon, the chat's row.
            while (carolRow.findViewById(R.id.mute_img) == null)
                carolRow = (View) carolRow.getParent();
            assertEquals(View.VISIBLE, carolRow.findViewById(R.id.mute_img).getVisibility());

            swipeAction("Carol Clark", 1004);
            // Unmuting asks for confirmation; this is that dialog's yes button.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            reload(list);
            assertFalse("the server did not keep the unmute", chat("Carol Clark").isMute);
            // The earlier pin must survive the mute and the unmute.
            assertTrue(MAConversationCache.pinnedConvList.contains(chat("Engineering")));
        }
    }

    /** On a 15.0 server the chat list's Unread only tab asks the server for the unread chats: carol's is listed. */
    @Test
    public void theUnreadOnlyTabListsCarolsChatOnA150Server() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            server.serverVersion("15.0");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            chats = TestApp.openChatsFromBar();
            ((TabLayout) chats.findViewById(R.id.tabs)).getTabAt(1).select();
            // The test waits for the counter to exceed 1 and then requires it to be exactly 2; any
            // other value above 1 fails with the message.
            await(() -> Cache.unreadInboxRequestResponse > 1);
            assertEquals("the server did not answer the unread chats", 2, Cache.unreadInboxRequestResponse);
            // Only the second fragment's view is searched, so rows of the first tab cannot satisfy
            // the checks.
            View unread = chats.getSupportFragmentManager().getFragments().get(1).requireView();
            assertNotNull(TestApp.findText(unread, "Lunch at noon?"));
            assertNull(TestApp.findText(unread, "Engineering"));
        }
    }

    /**
     * Depth-first search in child order; returns null when the tree holds no ListView.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        // The instanceof check in the loop condition ends leaf views without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
