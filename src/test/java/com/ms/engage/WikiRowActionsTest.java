/*
 * Uses a wiki row's menu for two actions and checks each on the server and in a tab: Watch pins
 * the wiki, and Duplicate creates a copy. The tab helper switches the pager and returns the
 * freshly attached page's view. The wikis helper reads a mode of the server's list as one JSON
 * string.
 */
package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.wikis.WikiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // a tall screen: every row of the lists shows
public class WikiRowActionsTest {

    /** A wiki's row menu pins it (kept by the server, shown in the Pinned tab) and duplicates it (the copy kept, shown in the My tab). */
    @Test
    public void aWikiIsPinnedAndDuplicatedFromItsRow() throws Exception {
        // The tall-screen qualifier keeps every row laid out, so rows found by text are never off
        // screen.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true);
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, next).setup().get();
            ViewPager tabs = wikis.findViewById(R.id.view_pager);
            WritingWikisTest.choose(wikis, TestApp.waitForText(tab(tabs, wikis, 1), "Onboarding guide"), "Watch");
            // The pin is saved asynchronously, so the server's PINNED_WIKIS list is polled until
            // the wiki shows up.
            TestApp.await(() -> wikis(server, "PINNED_WIKIS").contains("Onboarding guide"));
            assertTrue("the server does not keep the pin", wikis(server, "PINNED_WIKIS").contains("Onboarding guide"));
            assertNotNull("the Pinned tab does not show the wiki", TestApp.waitForText(tab(tabs, wikis, 2), "Onboarding guide"));

            // The pager sits on tab 2 after the previous check, so tab 1 is selected again and its
            // view fetched anew before the row is searched.
            WritingWikisTest.choose(wikis, TestApp.waitForText(tab(tabs, wikis, 1), "Onboarding guide"), "Duplicate");
            // The copy's title contains the original's, so only this longer string shows that the
            // copy exists; the shorter one would match the original too.
            TestApp.await(() -> wikis(server, "MY_WIKIS").contains("Copy of Onboarding guide"));
            assertTrue("the server does not keep the copy", wikis(server, "MY_WIKIS").contains("Copy of Onboarding guide"));
            assertNotNull("the My tab does not show the copy", TestApp.waitForText(tab(tabs, wikis, 1), "Copy of Onboarding guide"));
        }
    }

    /**
     * Each call changes the pager's page, so a view returned earlier may belong to a page no
     * longer shown; callers use the view at once.
     */
    private static View tab(ViewPager tabs, WikiListView wikis, int index) {
        tabs.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return wikis.getCurrentFragment().requireView();
    }

    /** The titles of alice's wikis of the mode on the server. */
    private static String wikis(StubServer server, String mode) {
        try {
            // The whole array becomes one string, so contains tests for a substring anywhere in
            // the titles and other fields, not for an exact title.
            return TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/wikis.json?mode=" + mode, null).getJSONArray("wikis").toString();
        } catch (Exception e) {
            // The checked exception is rethrown as an AssertionError so the helper can be called
            // from the lambdas given to TestApp.await.
            throw new AssertionError(e);
        }
    }
}
