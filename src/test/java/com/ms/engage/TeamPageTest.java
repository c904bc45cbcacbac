/*
 * Exercises a team's page against a local stub server, with alice as the user. Bob creates a
 * private and a public team through the JSON API. Alice opens each one by its link: she joins the
 * private team by request, which bob accepts, and the public team at once. In the joined team she
 * opens the module grid's screens. A second test checks the team's Posts list, the posts link and
 * the compose menu's photo or video path. The helpers keep the main looper and its clock moving
 * while background threads work, and they clear the queue of started intents before each tap so
 * the intent read afterwards is that tap's.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.PostListView;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.ProjectMembersScreen;
import com.ms.engage.ui.wikis.WikiListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamPageTest {

    /** Runs the main looper and its clock (the page loads its team after a delay) while the app's threads work. */
    private static void run(long millis) throws InterruptedException {
        // Unlike TestApp.idle, each round advances the looper's clock by 20 ms, so delayed posts
        // come due, and it sleeps 20 ms of real time for the app's threads; run(300) is about 15
        // rounds and moves the clock about 300 ms.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Bob's new group (privacy P or R) with the modules; its id. */
    private static String bobsGroup(StubServer server, String name, String privacy, String modules) throws Exception {
        // Creates the group as bob and takes its id from the response's team object, so alice
        // starts as a non-member.
        String id = TestApp.asUser(server, "bob", "bob-pass", "POST", "groups.json",
                "{\"ms_request\":{\"group\":{\"name\":\"" + name + "\",\"privacy_type\":\"" + privacy + "\"}}}").getJSONObject("team").getString("id");
        // The modules string is placed as-is between the array's brackets, so several modules are
        // passed as comma-joined JSON objects; the response is not read.
        TestApp.asUser(server, "bob", "bob-pass", "PUT", "groups/" + id + "/manage_modules.json", "{\"ms_request\":{\"module\":[" + modules + "]}}");
        return id;
    }

    /** The team's page as its link opens it. */
    static ProjectDetailsView openByLink(BaseFeedListActivity from, String id) throws InterruptedException {
        // The link handler starts the page; its intent is asserted to be ProjectDetailsView before
        // it is built.
        TestApp.openLink(from, "/ce/pulse/user/teams/group/profile_view?project_id=" + id);
        Intent page = shadowOf(from).getNextStartedActivity();
        assertEquals(ProjectDetailsView.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(ProjectDetailsView.class, page).setup().get();
    }

    /** Opens the page's module grid (the header's modules button) and lays it out. */
    private static RecyclerView moduleGrid(ProjectDetailsView page) throws InterruptedException {
        // The header's modules button is found by its tag, which holds the drawable's resource id.
        page.getWindow().getDecorView().findViewWithTag(R.drawable.main_menu_logo).performClick();
        run(300);
        RecyclerView grid = page.findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
        // Measuring and laying out a 400 by 2000 box creates the grid's children, so their labels
        // can be read.
        grid.measure(0, 0);
        grid.layout(0, 0, 400, 2000);
        return grid;
    }

    /** Drops the screens started so far (by this test's other pages too), so the next one is the tap's. */
    private static void dropStarted(ProjectDetailsView page) {
        while (shadowOf(page).getNextStartedActivity() != null) ;
    }

    /** Taps the grid's module; the screen the page starts for it. */
    static Intent openModule(ProjectDetailsView page, String module) throws InterruptedException {
        RecyclerView grid = moduleGrid(page);
        // Clears earlier starts, so the first intent polled below comes from this tap.
        dropStarted(page);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every child whose label equals the module exactly is clicked; if none matches,
            // nothing is clicked and the polling below ends with null.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.option_text_id)).getText().toString().equals(module))
                grid.getChildAt(i).performClick();
        }
        // Polls for up to 40 rounds of run(50), about 2 s, for the screen the tap starts.
        for (int i = 0; i < 40; i++) {
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null)
                return next;
            run(50);
        }
        return null;
    }

    /** A private team's page asks to join and keeps the request; accepted, the page is the team's; a public team is joined at once; its grid opens each module for the team. */
    @Test
    public void aTeamsPageJoinsAndOpensItsModules() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // Research Lab uses privacy R with feeds only; Open Lab uses P with feeds, wiki and
            // members, which the grid checks later.
            String lab = bobsGroup(server, "Research Lab", "R", "{\"module_key\":\"feeds\",\"enabled_at_team_level\":\"true\"}");
            String open = bobsGroup(server, "Open Lab", "P", "{\"module_key\":\"feeds\",\"enabled_at_team_level\":\"true\"},"
                    + "{\"module_key\":\"wiki\",\"enabled_at_team_level\":\"true\"},"
                    + "{\"module_key\":\"members\",\"enabled_at_team_level\":\"true\"}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The landing screen is built so it can open the teams' links and receive the pages
            // they start.
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();

            // the private team: the join prompt, and a request its creator gets
            ProjectDetailsView page = openByLink(landing, lab);
            TestApp.dismissTour(page);
            View prompt = null;
            // The join prompt is a fragment tagged "tag", and its view is null until created, so
            // both are polled for up to 300 rounds of 50 ms.
            for (int i = 0; i < 300 && prompt == null; i++) {
                run(50);
                prompt = page.getSupportFragmentManager().findFragmentByTag("tag") == null ? null
                        : page.getSupportFragmentManager().findFragmentByTag("tag").getView();
            }
            assertNotNull("the private team's page shows no join prompt", prompt);
            prompt.findViewById(R.id.join_btn).performClick();
            assertNotNull("the join request is not shown as sent", TestApp.waitForText(page, "has been sent"));
            // The first of bob's notifications is taken as the join request, and its id is sent
            // back with is_accept to accept alice.
            JSONObject request = TestApp.asUser(server, "bob", "bob-pass", "GET", "users/notifications.json", null)
                    .getJSONArray("notifications").getJSONObject(0);
            TestApp.asUser(server, "bob", "bob-pass", "PUT", "v2/conversations/" + lab + "/join_request.json",
                    "{\"ms_request\":{\"conversation\":{\"notification_id\":\"" + request.getString("id") + "\",\"is_accept\":\"true\"}}}");
            // Opening the link again after acceptance should show the member's page with its
            // feeds.
            ProjectDetailsView member = openByLink(landing, lab);
            assertNotNull("the accepted member does not see the team's feeds", TestApp.waitForText(member, "Feeds"));

            // the public team: joined from its module grid's join button at once
            ProjectDetailsView openPage = openByLink(landing, open);
            TestApp.waitForText(openPage, "Feeds");
            // Clears earlier starts, so the loop only sees what the join button starts.
            dropStarted(openPage);
            moduleGrid(openPage).getRootView().findViewById(R.id.teamJoinLayout).findViewById(R.id.join_btn).performClick();
            Intent again = null;
            // Intents for other screens are skipped; the loop waits, up to 300 rounds of 50 ms,
            // for one whose projectId is the public team's id, which is the joined team's page.
            for (int i = 0; i < 300 && (again == null || !open.equals(again.getStringExtra("projectId"))); i++) {
                run(50);
                again = shadowOf(openPage).getNextStartedActivity();
            }
            // Membership is checked on the server as alice, where is_member reads "Y".
            assertTrue("the public team is not joined", TestApp.asUser(server, "alice", "alice-pass", "GET", "teams/" + open + ".json", null)
                    .getJSONObject("team").getString("is_member").equals("Y"));
            ProjectDetailsView joined = Robolectric.buildActivity(ProjectDetailsView.class, again).setup().get();
            TestApp.waitForText(joined, "Feeds");

            // the module grid: each module's screen for this team
            Intent wiki = openModule(joined, "Wikis");
            assertEquals(WikiListView.class.getName(), wiki.getComponent().getClassName());
            // The wiki screen gets the team's id under "id", while the settings screen gets it
            // under "projectId".
            assertEquals(open, wiki.getStringExtra("id"));
            Intent members = openModule(joined, "Members");
            assertEquals(ProjectMembersScreen.class.getName(), members.getComponent().getClassName());
            ProjectMembersScreen list = Robolectric.buildActivity(ProjectMembersScreen.class, members).setup().get();
            assertNotNull("the members module does not list the team's creator", TestApp.waitForText(list, "Bob Baker"));
            // The settings button is reached through the grid's root view, after the grid has been
            // opened and laid out.
            moduleGrid(joined).getRootView().findViewById(R.id.rhsSettings).performClick();
            // Read at once with no polling, so the settings start is expected to follow the click
            // directly.
            Intent settings = shadowOf(joined).getNextStartedActivity();
            assertEquals(MAGroupSettingsScreen.class.getName(), settings.getComponent().getClassName());
            assertEquals(open, settings.getStringExtra("projectId"));
        }
    }

    /** A team's grid offers its Posts, which list the team's posts newest first (not those of no team); its posts link opens them too; its compose's Post photo or video opens the files screen. */
    @Test
    public void aTeamsPostsListItsPosts() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // Bob posts Alpha and then Beta to conversation 11, so Beta is the newer post.
            for (String title : new String[]{"Engineering post Alpha", "Engineering post Beta"})
                TestApp.asUser(server, "bob", "bob-pass", "POST", "posts.json", "{\"ms_request\":{\"post\":{\"title\":\"" + title + "\",\"conversation_id\":\"11\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            GroupListViewKt groups = Robolectric.buildActivity(GroupListViewKt.class, TestApp.openFromBar(landing, "Groups")).setup().get();
            Intent posts = openModule(TestApp.openTeam(groups, "Engineering"), "Posts");
            assertNotNull("the team's grid offers no Posts", posts);
            PostListView list = Robolectric.buildActivity(PostListView.class, posts).setup().get();
            RecyclerView shown = list.findViewById(R.id.postsList);
            assertNotNull("the team's Posts do not list its posts", TestApp.waitForText(shown, "Engineering post Alpha"));
            // Newest first means Beta's row has a lower child index than Alpha's.
            assertTrue("the newest post is not first", shown.indexOfChild(TestApp.row(shown, "Engineering post Beta")) < shown.indexOfChild(TestApp.row(shown, "Engineering post Alpha")));
            // Scrolling to the last item binds the oldest rows, so a post from outside the team
            // would show up there if it were listed.
            shown.scrollToPosition(shown.getAdapter().getItemCount() - 1); // the oldest
            run(300);
            assertNull("the team's Posts list a post of no team", TestApp.findText(shown, "Quarterly results are in"));

            // the team's posts link
            TestApp.openLink(landing, "/ce/pulse/user/projectteam/get_all_posts/11");
            // The posts link opens the team page, and the page then starts the Posts screen itself
            // once its tour is dismissed and it has loaded.
            ProjectDetailsView page = Robolectric.buildActivity(ProjectDetailsView.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            TestApp.dismissTour(page);
            Intent viaLink = null;
            // Polls up to 300 rounds of 50 ms for the Posts screen the page starts.
            for (int i = 0; i < 300 && viaLink == null; i++) {
                run(50);
                viaLink = shadowOf(page).getNextStartedActivity();
            }
            assertNotNull("the team's posts link does not open its Posts", viaLink);
            assertEquals(PostListView.class.getName(), viaLink.getComponent().getClassName());
            assertEquals("11", viaLink.getStringExtra("id"));

            // the page's compose Post photo or video: its New folder, with no files list as the page's tab, opens the files screen
            page.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            run(100);
            // The compose actions are picked by label: More first, then Post photo or video.
            PollsTest.choose(page.getString(R.string.str_more));
            PollsTest.choose(page.getString(R.string.str_post_photo_video));
            // In the dialog that opens, tapping the New folder view starts the files screen, since
            // the page has no files list as its tab.
            ShadowDialog.getLatestDialog().findViewById(R.id.create_folder_name).performClick();
            Intent files = shadowOf(page).getNextStartedActivity();
            assertEquals(DocsListActivity.class.getName(), files.getComponent().getClassName());
        }
    }
}
