/*
 * Tests how the chooser activity routes custom-scheme links and how in-app web links are handled.
 * A link followed while signed out leads to sign-in; after sign-in the chooser starts again and
 * opens the group. Each kind of link is then checked against the screen it must open. The test
 * also covers a form link, two profiles one after another, and web links clicked in the feed. A
 * second test taps filtered people-directory links in a post and checks which people each list
 * shows.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.BaseWebView;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.DocsListActivity;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAIntentChooserActivity;
import com.ms.engage.ui.NewReaderPostDetailActivity;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.people.ColleaguesListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLinksTest {

    /** The screen a mangoapps:// link opens, tapped outside the app. */
    private static Intent open(String link) throws InterruptedException {
        // Launches the chooser with a VIEW intent, advances the looper by 300 ms, and returns the
        // next started screen, which may be null.
        Robolectric.buildActivity(MAIntentChooserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the chooser routes the link after 200 ms
        return TestApp.nextScreen();
    }

    /** A link tapped while signed out goes through sign-in to its team; then each kind of link opens its screen, and a web link in a post opens the app's own screen. */
    @Test
    public void linksOpenTheirScreensAfterSignIn() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            Application app = RuntimeEnvironment.getApplication();
            TestApp.connectToInternet(app);
            // The user is still signed out here, so the link must lead to sign-in marked as coming
            // from a link.
            Intent login = open("mangoapps://group?id=11");
            assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("FROM_LINK", false));
            TestApp.signIn(Robolectric.buildActivity(LoginView.class, login).setup().get(), server, "alice", "alice-pass");
            // After sign-in the chooser is started again, and running it completes the route to
            // the group.
            Intent again = TestApp.nextScreen();
            assertEquals(MAIntentChooserActivity.class.getName(), again.getComponent().getClassName());
            Robolectric.buildActivity(MAIntentChooserActivity.class, again).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Intent team = TestApp.nextScreen();
            assertEquals(ProjectDetailsView.class.getName(), team.getComponent().getClassName());

            // Pairs of link and expected activity class; the link is the assertion message.
            String[][] links = {{"mangoapps://profile?id=2", ColleagueProfileView.class.getName()},
                    {"mangoapps://folder?id=21", DocsListActivity.class.getName()},
                    {"mangoapps://wiki?id=31", NewReaderPostDetailActivity.class.getName()},
                    {"mangoapps://all_chats_list", MAChatListView.class.getName()},
                    {"mangoapps://learn_my_learning", LMSActivity.class.getName()}};
            for (String[] link : links) {
                Intent screen = open(link[0]);
                assertNotNull(link[0] + " opens nothing", screen);
                assertEquals(link[0], link[1], screen.getComponent().getClassName());
            }

            // a form's link opens the form's page
            String form = "https://demo.example.test:" + server.port() + "/mobile/forms/51011";
            Intent formPage = open("mangoapps://form?url=" + form);
            assertNotNull("a form's link opens nothing", formPage);
            assertEquals(form, WebPagesTest.loaded(Robolectric.buildActivity(BaseWebView.class, formPage).setup().get().findViewById(R.id.webview)));

            // a colleague's profile from its link shows the colleague the link names, one after another
            for (String[] colleague : new String[][]{{"2", "Bob Baker"}, {"3", "Carol Clark"}}) {
                ColleagueProfileView profile = Robolectric.buildActivity(ColleagueProfileView.class, open("mangoapps://profile?id=" + colleague[0])).setup().get();
                assertFalse(colleague[0] + "'s profile closes", profile.isFinishing());
                assertNotNull(colleague[0] + "'s profile does not show " + colleague[1], TestApp.waitForText(profile, colleague[1]));
            }

            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, new Intent(app, BaseFeedListActivity.class)).setup().get();
            // A link to the app's own domain, clicked on the content root, must open the notes
            // list, not a browser.
            new URLSpan("https://" + Engage.domain + "." + Engage.url + "/user/notes").onClick(((ViewGroup) feeds.findViewById(android.R.id.content)).getChildAt(0));
            Intent notes = TestApp.nextScreen();
            assertEquals(NotesListViewKt.class.getName(), notes.getComponent().getClassName());

            // links to another site whose address names mentions or hashtags open that site
            for (String site : new String[]{"https://news.example.org/mentions-guide", "https://news.example.org/top-hashtags"}) {
                new URLSpan(site).onClick(((ViewGroup) feeds.findViewById(android.R.id.content)).getChildAt(0));
                Intent web = TestApp.nextScreen();
                assertNotNull(site + " opens nothing", web);
                // The address may come as the intent's data or as a url extra, so both are
                // accepted.
                assertEquals(site, web.getDataString() != null ? web.getDataString() : web.getStringExtra("url"));
            }
        }
    }

    /** bob's post links the people directory filtered by an office; each link tapped in alice's feed lists that office's people. */
    @Test
    public void filteredDirectoryLinksListTheirOfficesPeople() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // One directory address, followed by two different location ids.
            String directory = "https://demo.example.test:" + server.port() + "/sites/peoples/people_directory?filter_by_location=";
            // Both links are in a single feed post, so the same text view serves both rounds.
            TestApp.asUser(server, "bob", "bob-pass", "POST", "feeds.json", "{\"ms_request\":{\"feed\":{\"body\":\"Pune: " + directory + "41101 Boston: " + directory + "41102\"}}}");
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TextView post = TestApp.findText(TestApp.feedList(feeds, "Pune: "), "Pune: ");
            // Each row holds a location id, two names that must be listed, and one name that must
            // not be listed.
            for (String[] office : new String[][]{{"41101", "Alice Archer", "Bob Baker", "Carol Clark"}, {"41102", "Carol Clark", "Carol Clark", "Bob Baker"}}) {
                // Only the spans whose address ends with this round's id are tapped.
                for (URLSpan link : ((Spanned) post.getText()).getSpans(0, post.length(), URLSpan.class)) {
                    if (link.getURL().endsWith(office[0]))
                        link.onClick(post);
                }
                ColleaguesListView people = TestApp.open(ColleaguesListView.class);
                assertNotNull(office[0] + " does not list " + office[1], TestApp.waitForText(people, office[1]));
                // The first name was already waited for, so the list is loaded and the other names
                // are checked without waiting.
                assertNotNull(office[0] + " does not list " + office[2], TestApp.findText(people.getWindow().getDecorView(), office[2]));
                assertNull(office[0] + " lists " + office[3], TestApp.findText(people.getWindow().getDecorView(), office[3]));
            }
        }
    }
}
