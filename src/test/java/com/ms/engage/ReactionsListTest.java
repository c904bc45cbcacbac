/*
 * Seeds reactions through the stub server as other accounts, signs in, opens a reaction list and
 * checks which names show under which reaction. One test does this for a feed post, the other for
 * a chat message. The reaction helper scrolls an expandable list until a name appears and reads
 * the header of the group holding it. The row helper climbs from the post's text to its item in
 * the feed's RecyclerView.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.ListMemberReactionListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONArray;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sorting by name runs theReactionCount… before whoReacted…, since "t" sorts before "w".
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the post's case first, on a JVM with nothing cached
@Config(qualifiers = "h3000dp")
public class ReactionsListTest {
    /**
     * This must equal the seeded post's body exactly: it is matched against feeds.json to find the
     * id, and searched as text in the feed list.
     */
    private static final String POST = "Welcome to the demo domain, everyone!";

    /** A post's reaction count opens who reacted, per reaction tab, from the server. */
    @Test
    public void theReactionCountShowsWhoReactedPerReaction() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            JSONArray all = TestApp.asUser(server, "bob", "bob-pass", "GET", "feeds.json", null).getJSONArray("feeds");
            // If no post matches, id stays null and the like request goes to
            // "feeds/null/like.json". If several match, the last one wins.
            String id = null;
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("body").equals(POST))
                    id = all.getJSONObject(i).getString("id");
            // The other account reacts before sign-in, so the post reaches the feed already
            // carrying a Haha count.
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds/" + id + "/like.json?type=Haha", null);

            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            RecyclerView list = null;
            // Polls for up to 600 passes of 50 ms. The list is looked up again on every pass, so a
            // list the fragment creates after the first pass is still found.
            for (int i = 0; i < 600 && (list == null || TestApp.findText(list, POST) == null); i++) {
                TestApp.idle(50);
                list = feeds.getCurrentFragment().requireView().findViewById(R.id.direct_msg_recycler);
            }
            // This adds the signed-in account's own reaction. The pause after it lets the like
            // settle before the count is tapped.
            row(list).findViewById(R.id.like_layout).performClick();
            TestApp.idle(1000);
            row(list).findViewById(R.id.reaction_count_total).performClick();
            // The reaction list is started for a result, so it is read from
            // getNextStartedActivityForResult rather than getNextStartedActivity.
            Intent open = shadowOf(feeds).getNextStartedActivityForResult().intent;
            assertEquals(ListMemberReactionListView.class.getName(), open.getComponent().getClassName());
            ListMemberReactionListView reactions = Robolectric.buildActivity(ListMemberReactionListView.class, open).setup().get();
            View screen = reactions.getWindow().getDecorView();
            for (int i = 0; i < 300 && TestApp.findText(screen, "Alice Archer") == null; i++)
                TestApp.idle(50);
            assertNotNull("the Like tab does not show alice", TestApp.findText(screen, "Alice Archer"));
            // The other account reacted with Haha only, so its name must not show on the Like tab.
            assertNull("the Like tab shows bob's Haha", TestApp.findText(screen, "Bob Baker"));
            // the Haha tab, before its list loads, reads the count the post came with
            TabLayout tabs = reactions.findViewById(R.id.reaction_tabs);
            // Tab index 2 is the Haha tab. Its title is read before that page is shown, so the
            // "(1)" comes from the count the post arrived with.
            assertEquals("Haha(1)", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.title_tab)).getText().toString());

            ((ViewPager) reactions.findViewById(R.id.reaction_pager)).setCurrentItem(2);
            for (int i = 0; i < 300 && TestApp.findText(screen, "Bob Baker") == null; i++)
                TestApp.idle(50);
            assertNotNull("the Haha tab does not show bob", TestApp.findText(screen, "Bob Baker"));
        }
    }

    /** A chat message's reaction, tapped, lists who reacted to it, each under the reaction given. */
    @Test
    public void whoReactedToAChatMessageIsListedPerReaction() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            String mockups = "Mockups are in the shared folder.";
            // Adds member "3" to conversation 2302. That is the same user id given to the second
            // reaction below, so that account belongs to the group when it reacts.
            TestApp.asUser(server, "alice", "alice-pass", "POST", "conversations/2302/manage.json", "{\"ms_request\":{\"conversation\":{\"add_member_ids\":[\"3\"]}}}");
            String id = TestApp.withBody(TestApp.asUser(server, "bob", "bob-pass", "GET", "chats/get_history.json?conversation_id=2302", null).getJSONArray("messages"), mockups).getString("id");
            // Each triple is login, user id and reaction. The password is built as the login plus
            // "-pass", and the reaction is posted as a reaction-msg XML stanza through the
            // messaging endpoint as that account.
            for (String[] reaction : new String[][] {{"bob", "2", "like"}, {"carol", "3", "haha"}})
                TestApp.asUser(server, reaction[0], reaction[0] + "-pass", "POST", "httpsMessaging.json", "{\"ms_request\":{\"userid\":\"" + reaction[1] + "\",\"xml\":\"<reaction-msg messageId='"
                        + id + "' to='2302' from='" + reaction[1] + "' type='groupchat' action='a' message='" + reaction[2] + "'/>\"}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            MAComposeScreen group = TestApp.openChat(TestApp.openChatsFromBar(), "Design review");
            // The reaction icon sits in the message's own row, found by climbing from the message
            // text.
            TestApp.row(TestApp.waitForText(group.findViewById(R.id.messages_list), mockups)).findViewById(R.id.reaction_like_img).performClick();
            LikeMembersListView likers = Robolectric.buildActivity(LikeMembersListView.class, shadowOf(group).getNextStartedActivity()).setup().get();
            ExpandableListView list = likers.findViewById(R.id.expandable_colleague_list);
            assertNotNull("the reactions do not list bob", TestApp.waitForText(list, "Bob Baker"));
            // Each name must sit under the group of the reaction it gave, compared against the
            // app's own labels for like and haha.
            assertEquals(likers.getString(R.string.str_like), reaction(list, "Bob Baker"));
            assertEquals(likers.getString(R.string.ha_ha), reaction(list, "Carol Clark"));
        }
    }

    /** The reaction (or vote) whose group lists the name, scrolled to. */
    static String reaction(ExpandableListView list, String name) throws InterruptedException {
        // The name is first sought among the rows already drawn. Only if that fails does the loop
        // select each flat position from 0 up to getCount(), waiting after each, until the name's
        // row is drawn.
        View row = TestApp.findText(list, name);
        for (int i = 0; row == null && i < list.getCount(); i++) {
            list.setSelection(i);
            TestApp.idle(50);
            row = TestApp.findText(list, name);
        }
        assertNotNull(name + " is not listed", row);
        // Climbs from the matched text to the list's direct child, the whole row, before asking
        // the list for that row's position.
        while (row.getParent() != list)
            row = (View) row.getParent();
        // Maps the row's flat position to a packed expandable position and takes its group. For
        // example, a name drawn as the first child under group 1 yields group 1.
        int group = ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getPositionForView(row)));
        // A fresh header view for that group is built from the adapter, with no view to reuse, and
        // its reaction_name label is returned.
        return ((TextView) list.getExpandableListAdapter().getGroupView(group, true, null, list).findViewById(R.id.reaction_name)).getText().toString();
    }

    private static View row(RecyclerView list) {
        // The post must be on screen: if findText returns null, the getParent call below throws.
        View view = TestApp.findText(list, POST);
        while (view.getParent() != list)
            view = (View) view.getParent();
        return view;
    }
}
