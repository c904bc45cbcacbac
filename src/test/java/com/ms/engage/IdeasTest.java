/*
 * Exercises the Ideas module against a local stub server, signed in as alice. One test submits an
 * idea to an existing campaign, finds it in the campaign's ideas and in all ideas, votes it up and
 * opens it; the other starts a campaign from the module's compose. Screens are built by
 * Robolectric from the intents that earlier screens start, and a paused and resumed controller
 * takes the campaign screen away and back while the composer runs. Other users' votes and reads go
 * straight to the server under their own sign-ins, and web pages are fetched from the loaded url
 * with the web view's session cookie.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.model.Idea;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.IdeaCampaignDetailActivity;
import com.ms.engage.ui.IdeaDetailView;
import com.ms.engage.ui.IdeaListView;
import com.ms.engage.ui.LikeMembersListView;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class IdeasTest {

    /** The list's row (idea_container) that holds the view. */
    private static View row(View view) {
        // Walks up the parents to the view whose id is idea_container; the view must sit inside
        // such a row, or the walk runs off the top of the tree.
        while (view.getId() != R.id.idea_container)
            view = (View) view.getParent();
        return view;
    }

    /** The page at the url, as the screen's web view loads it with the session, shows the text that the composer sent as HTML, its tags as markup. */
    private static void assertMarkup(String what, String url, StubServer server, String text) throws Exception {
        String page = TestApp.text(TestApp.request(server, "GET", url.substring(url.indexOf('/', "https://".length()) + 1),
                CookieManager.getInstance().getCookie(url), null));
        assertTrue(what + " does not show its description: " + page, page.contains(text));
        // Any escaped less-than sign anywhere in the page fails this, so the description's tags
        // must arrive as markup and not as text.
        assertFalse(what + " shows the description's tags as text: " + page, page.contains("&lt;"));
    }

    /** An idea submitted to a campaign shows in the campaign's ideas and in all ideas, whose campaign title opens the campaign; an up vote is kept; the idea opens, and its votes list who voted each way. */
    @Test
    public void anIdeaSubmittedToACampaignIsVotedAndOpened() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // The all ideas link is opened from the landing screen, and the started intent's class
            // is checked before the list is built from it.
            TestApp.openLink(landing, "/user/idea/all_ideas");
            Intent open = shadowOf(landing).getNextStartedActivity();
            assertEquals(IdeaListView.class.getName(), open.getComponent().getClassName());
            IdeaListView ideas = Robolectric.buildActivity(IdeaListView.class, open).setup().get();

            // the campaigns tab, then the campaign
            ((ViewPager) ideas.findViewById(R.id.viewpager)).setCurrentItem(1);
            TextView greener = TestApp.waitForText(ideas, "Greener office");
            assertNotNull("the campaigns do not show Greener office", greener);
            row(greener).performClick();
            Intent campaignIntent = shadowOf(ideas).getNextStartedActivity();
            assertEquals(IdeaCampaignDetailActivity.class.getName(), campaignIntent.getComponent().getClassName());
            // The controller is kept so that the campaign screen can be paused while the composer
            // runs and resumed after it sends.
            ActivityController<IdeaCampaignDetailActivity> controller = Robolectric.buildActivity(IdeaCampaignDetailActivity.class, campaignIntent).setup();
            IdeaCampaignDetailActivity campaign = controller.get();
            TestApp.idle(500);
            // its page, loaded with the session cookie
            String campaignPage = shadowOf((WebView) campaign.findViewById(R.id.idea_web_view)).getLastLoadedUrl();
            // The web view's last loaded url must point at the stub server's own port and carry
            // the campaign id 26011, the same id that the title link passes later.
            assertEquals("https://demo.example.test:" + server.port() + "/mobile/idea_campaign/26011", campaignPage);
            assertTrue("the campaign's page does not show its description",
                    TestApp.text(TestApp.request(server, "GET", "mobile/idea_campaign/26011", CookieManager.getInstance().getCookie(campaignPage), null)).contains("How can we waste less?"));

            // its + submits an idea
            campaign.headerBar.getActionBtnTextByTag(R.drawable.action_add).performClick();
            // The + starts the composer for a result, so its intent is read from the activities
            // started for a result and not from the plain started ones.
            IntentForResult compose = shadowOf(campaign).getNextStartedActivityForResult();
            assertEquals(ShareScreen.class.getName(), compose.intent.getComponent().getClassName());
            // The campaign screen is paused before the composer is built and resumed only after
            // the send, so it comes back in front to show the new idea.
            controller.pause();
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, compose.intent).setup().get();
            ((EditText) composer.findViewById(R.id.compose_title)).setText("Solar panels on the roof");
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("Power the office from the sun.");
            composer.headerBar.getActionBtnTextByTag(R.string.str_send).performClick();
            TestApp.idle(500);
            controller.resume();

            // the campaign's ideas show it
            ((ViewPager) campaign.findViewById(R.id.viewpager)).setCurrentItem(1);
            TextView solar = TestApp.waitForText(campaign, "Solar panels on the roof");
            assertNotNull("the campaign's ideas do not show the idea submitted", solar);
            // The row's tag is the Idea model; its id builds the server paths for the votes below.
            Idea idea = (Idea) row(solar).getTag();

            // all ideas show it with its campaign, whose title opens the campaign
            ((ViewPager) ideas.findViewById(R.id.viewpager)).setCurrentItem(0);
            // The same title is found again in the all ideas list, whose row also carries a
            // campaign title view.
            TextView campaignTitle = row(TestApp.waitForText(ideas, "Solar panels on the roof")).findViewById(R.id.idea_campaign_title);
            assertEquals("Greener office", campaignTitle.getText().toString());
            campaignTitle.performClick();
            Intent byTitle = shadowOf(ideas).getNextStartedActivity();
            assertEquals(IdeaCampaignDetailActivity.class.getName(), byTitle.getComponent().getClassName());
            // The title click passes the campaign id as the string extra id, which matches the
            // 26011 in the campaign page's url.
            assertEquals("26011", byTitle.getStringExtra("id"));

            // an up vote is kept by the server
            row(solar).findViewById(R.id.upvote_btn).performClick();
            TestApp.idle(500);
            // The vote is read back as bob, so the count of 1 is what the server kept and not what
            // alice's screen shows.
            JSONObject kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "ideas/" + idea.id + ".json", null).getJSONObject("idea");
            assertEquals(1, kept.getInt("upvote_count"));

            // the idea opens on its page
            row(solar).performClick();
            Intent detail = shadowOf(campaign).getNextStartedActivity();
            assertEquals(IdeaDetailView.class.getName(), detail.getComponent().getClassName());
            IdeaDetailView page = Robolectric.buildActivity(IdeaDetailView.class, detail).setup().get();
            assertNotNull("the idea's page does not show its title", TestApp.waitForText(page, "Solar panels on the roof"));
            // The up vote label is the ppl_who_u_vote string, a space, and the count.
            assertNotNull("the idea's page does not show the up vote", TestApp.waitForText(page, page.getString(R.string.ppl_who_u_vote) + " 1"));
            assertMarkup("the idea's page", shadowOf((WebView) page.findViewById(R.id.idea_web_view)).getLastLoadedUrl(), server, "Power the office from the sun.");

            // carol votes it up, dave down; the page pulled down shows both up votes, and its votes list who voted each way
            TestApp.asUser(server, "carol", "carol-pass", "PUT", "ideas/" + idea.id + "/upvote_idea.json", null);
            TestApp.asUser(server, "dave", "dave-pass", "PUT", "ideas/" + idea.id + "/downvote_idea.json", null);
            page.onRefresh();
            // Two up votes means alice's and carol's; dave's down vote leaves this count alone.
            assertNotNull("the idea's page does not show carol's up vote", TestApp.waitForText(page, page.getString(R.string.ppl_who_u_vote) + " 2"));
            page.findViewById(R.id.idea_counts).performClick();
            // Clicking the counts starts the voters' list, which is built from the intent that the
            // idea page started.
            LikeMembersListView voters = Robolectric.buildActivity(LikeMembersListView.class, shadowOf(page).getNextStartedActivity()).setup().get();
            ExpandableListView list = voters.findViewById(R.id.expandable_colleague_list);
            assertNotNull("the votes do not list alice", TestApp.waitForText(list, "Alice Archer"));
            // Each voter's reaction text is the vote label followed by one space and no count:
            // alice and carol show the up label, and dave shows the down label.
            assertEquals(page.getString(R.string.ppl_who_u_vote) + " ", ReactionsListTest.reaction(list, "Alice Archer"));
            assertEquals(page.getString(R.string.ppl_who_u_vote) + " ", ReactionsListTest.reaction(list, "Carol Clark"));
            assertEquals(page.getString(R.string.ppl_who_d_vote) + " ", ReactionsListTest.reaction(list, "Dave Dunn"));
        }
    }

    /**
     * The Ideas module's compose offers to start an idea campaign; its composer sends once a team or the
     * followers are picked; the campaign is kept and listed in the Campaigns tab.
     */
    @Test
    @Config(qualifiers = "w411dp-h1600dp") // the menu's rows down to Ideas
    public void aCampaignIsStartedFromTheIdeasCompose() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // Ideas is opened through the menu rather than a link, and the started intent's class
            // is checked before the list is built.
            Intent open = TestApp.openFromMenu(landing, "Ideas");
            assertEquals(IdeaListView.class.getName(), open.getComponent().getClassName());
            IdeaListView ideas = Robolectric.buildActivity(IdeaListView.class, open).setup().get();
            TestApp.idle(300);
            // As on the feed, the compose button is driven with a bare ACTION_UP event; the option
            // is then picked by its string through the helper that the polls tests use.
            ideas.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            TestApp.idle(100);
            PollsTest.choose(ideas.getString(R.string.start_an_idea_compaign));
            // A null intent here means that picking the option started no screen.
            Intent compose = TestApp.nextScreen();
            assertNotNull("the compose does not offer to start a campaign", compose);
            assertEquals(ShareScreen.class.getName(), compose.getComponent().getClassName());
            ShareScreen composer = Robolectric.buildActivity(ShareScreen.class, compose).setup().get();
            ((EditText) composer.findViewById(R.id.compose_title)).setText("Quieter meetings");
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("Fewer and shorter meetings.");
            // With no team picked, the send button is disabled even though a title and a message
            // are filled in.
            assertFalse("the campaign can be sent to no team", composer.headerBar.getActionBtnTextByTag(R.string.str_send).isEnabled());
            composer.findViewById(R.id.select_people_btn).performClick(); // "My followers": the composer starts afresh
            ((EditText) composer.findViewById(R.id.compose_title)).setText("Quieter meetings");
            ((EditText) composer.findViewById(R.id.compose_msg)).setText("Fewer and shorter meetings.");
            // The send button is looked up anew once the followers are picked, and it must now be
            // enabled.
            TextView send = composer.headerBar.getActionBtnTextByTag(R.string.str_send);
            assertTrue("the campaign for the followers cannot be sent", send.isEnabled());
            send.performClick();
            TestApp.idle(1000);

            // bob reads the kept campaigns, and the new one must be the first entry, at index 0.
            JSONArray kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "campaigns.json", null).getJSONArray("campaigns");
            assertEquals("Quieter meetings", kept.getJSONObject(0).getString("title"));
            ((ViewPager) ideas.findViewById(R.id.viewpager)).setCurrentItem(1);
            // The Campaigns tab, page 1 of the pager, must then list the new campaign too.
            TextView quieter = TestApp.waitForText(ideas, "Quieter meetings");
            assertNotNull("the campaigns do not list the new one", quieter);

            // it opens on its page
            row(quieter).performClick();
            IdeaCampaignDetailActivity campaign = Robolectric.buildActivity(IdeaCampaignDetailActivity.class, shadowOf(ideas).getNextStartedActivity()).setup().get();
            TestApp.idle(500);
            // The campaign's page must show the message as its description, with its tags as
            // markup.
            assertMarkup("the campaign's page", shadowOf((WebView) campaign.findViewById(R.id.idea_web_view)).getLastLoadedUrl(), server, "Fewer and shorter meetings.");
        }
    }
}
