/*
 * Checks a colleague's profile screen against the stub server. The first test posts 30 wall notes
 * through the other account's API and opens the profile from the people list. It toggles follow
 * twice while followsBob polls the server's following list, and pages the wall tab to its end. It
 * then starts a chat from the profile card and routes a link to a missing profile through the
 * intent chooser. The second test opens the profile directly on the learning module with intent
 * extras and reads the learning, awards and badges tabs by index.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MAIntentChooserActivity;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ProfileTest {

    /** Whether alice follows Bob on the server, once the app's request got there (10 s at most). */
    private static boolean followsBob(StubServer server, boolean expected) throws Exception {
        // Starting from the opposite of expected makes the loop run at least once. It stops as
        // soon as the server matches expected, or after 40 polls of TestApp.idle(250), which is
        // 10000 in all. It returns the last value read, so a caller's assertion sees the mismatch.
        boolean follows = !expected;
        for (int i = 0; i < 40 && follows != expected; i++) {
            TestApp.idle(250);
            // Following is judged by whether the colleague's display name appears anywhere in the
            // JSON text of the following list.
            follows = TestApp.asUser(server, "alice", "alice-pass", "GET", "users/following.json", null).toString().contains("Bob Baker");
        }
        return follows;
    }

    /** A colleague's profile: its info, unfollow and follow, his wall, and a chat with him. */
    @Test
    public void aColleaguesProfileShowsHisInfoAndWallAndFollowsAndChats() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // Together with the seeded welcome post, these 30 notes make 31 wall entries, one more
            // page than the first 20 can hold.
            for (int i = 1; i <= 30; i++) // bob's client posts 30 updates
                TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Wall note " + i + ".\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            ColleaguesListView people = TestApp.openPeople();
            TextView bob = TestApp.waitForText(people, "Bob Baker");
            ((View) bob.getParent()).findViewById(R.id.colleague_container).performClick();
            ColleagueProfileView profile = Robolectric.buildActivity(ColleagueProfileView.class, shadowOf(people).getNextStartedActivity()).setup().get();

            // the info tab's own request (v2/users/2?new_profile=true) fills it
            assertNotNull("the info tab does not show his title", TestApp.waitForText(profile, "Engineer"));
            TextView follow = profile.findViewById(R.id.followIcon);
            // The profile first shows the unfollow label, so he is already followed. Each click
            // flips the label at once, before the server call finishes, which is why the server is
            // polled separately.
            assertEquals(profile.getString(R.string.un_follow_txt), follow.getText().toString());
            follow.performClick();
            assertEquals(profile.getString(R.string.follow_txt), follow.getText().toString());
            // Calling with expected false and asserting false passes only once the server has
            // stopped listing him.
            assertFalse(followsBob(server, false));
            follow.performClick();
            assertTrue(followsBob(server, true));

            // the wall tab: his 20 newest posts; scrolled to the end, the older ones below them, oldest last
            ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(1);
            assertNotNull("the wall tab does not show his post", TestApp.waitForText(profile, "Wall note 30."));
            RecyclerView wall = profile.findViewById(R.id.feed_list_recycler);
            while (wall.canScrollVertically(1))
                wall.scrollBy(0, 300); // a finger drags the list up to its end, where the older posts load
            // The test waits until the list can scroll again, which shows that an older page was
            // appended below the first 20.
            TestApp.await(() -> wall.canScrollVertically(1));
            // If the wall had run out, the no-more-feeds toast would be the latest one.
            assertNotEquals("the wall ends while older posts exist", profile.getString(R.string.no_more_feeds), ShadowToast.getTextOfLatestToast());
            while (wall.canScrollVertically(1))
                wall.scrollBy(0, 300);
            // Position 30 is the last of positions 0 to 30, so the welcome post must come after
            // all 30 notes.
            assertEquals("his oldest post is not the last of his 31", 30, wall.getChildAdapterPosition(TestApp.row(wall, "Welcome to the demo domain")));

            // chat from the profile card
            ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(0);
            // Idling lets the switch back to the card tab finish before the sendIm button on that
            // card is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            profile.findViewById(R.id.sendIm).performClick();
            Intent chat = shadowOf(profile).getNextStartedActivity();
            assertEquals(MAComposeScreen.class.getName(), chat.getComponent().getClassName());
            // The chat intent names the same colleague id, "2", that the second test passes as
            // felixId.
            assertEquals("2", chat.getStringExtra("colleague_felix_id"));
            // Only the presence of a conversation id is checked, not its value.
            assertNotNull(chat.getStringExtra("conv_id"));

            // a link to a profile that is gone: the server's answer is shown
            Robolectric.buildActivity(MAIntentChooserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mangoapps://profile?id=99"))).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the chooser routes the link after 200 ms
            // The chooser's next screen is the profile for the link's id; after a wait, the
            // server's error text must be the latest toast.
            Robolectric.buildActivity(ColleagueProfileView.class, TestApp.nextScreen()).setup();
            TestApp.idle(1000);
            assertEquals("No such user", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A colleague's profile opened on his learning (as staff learning opens it): his courses, his awards, his badges. */
    @Test
    public void aColleaguesLearningAwardsAndBadgesTabsShowHis() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // The extras are the ones staff learning passes; with openLearnModule set, the test
            // expects the pager on index 4 even though currentTabNumber is 1.
            Intent bobs = new Intent(RuntimeEnvironment.getApplication(), ColleagueProfileView.class)
                    .putExtra("felixId", "2").putExtra("currentTabNumber", 1).putExtra("openLearnModule", true).putExtra("FROM_LINK", true);
            ColleagueProfileView profile = Robolectric.buildActivity(ColleagueProfileView.class, bobs).setup().get();
            ViewPager tabs = profile.findViewById(R.id.viewpager);
            assertEquals(4, tabs.getCurrentItem());
            assertNotNull("the learning tab does not show his course", TestApp.waitForText(profile, "Fire safety basics"));
            // Index 2 is expected to be the awards tab and index 3 the badges tab.
            tabs.setCurrentItem(2);
            assertNotNull("the awards tab does not show his award", TestApp.waitForText(profile, "Helping hand"));
            tabs.setCurrentItem(3);
            assertNotNull("the badges tab does not show his badge", TestApp.waitForText(profile, "Build fixer"));
        }
    }
}
