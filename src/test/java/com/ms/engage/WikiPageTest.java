/*
 * Checks that the My and Recent tabs of the wiki list each show the wikis the server links to the
 * signed-in user. A read made over the API, not in the app, must show up in Recent, while a wiki
 * that is only owned must not.
 */
package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class WikiPageTest {

    /** The My tab lists alice's wikis; the Recent tab the one she read (on another device). */
    @Test
    public void theMyAndRecentTabsAnswer() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // Reads wiki 32 as the user through the API, before the list opens. This server-side
            // read is what the Recent tab is expected to reflect.
            TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/wikis/32.json", null);
            Intent next = new Intent(RuntimeEnvironment.getApplication(), WikiListView.class).putExtra("FROM_LINK", true);
            WikiListView wikis = Robolectric.buildActivity(WikiListView.class, next).setup().get();
            ViewPager pager = wikis.findViewById(R.id.view_pager);
            // The first tab shows on open. Waiting for its row ensures the list has loaded before
            // the tabs are switched.
            assertNotNull(TestApp.waitForText(wikis.getWindow().getDecorView(), "Onboarding guide"));

            pager.setCurrentItem(1);
            // Running the main looper lets the pager attach the new page, so getCurrentFragment
            // returns tab 1 and not the one shown before.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("the My tab does not list alice's wiki", TestApp.waitForText(wikis.getCurrentFragment().requireView(), "Onboarding guide"));
            pager.setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
            View recent = wikis.getCurrentFragment().requireView();
            assertNotNull("the Recent tab does not list the wiki alice read", TestApp.waitForText(recent, "First week"));
            // findText does not wait, and the Recent tab has already loaded, so a null here means
            // the owned but unread wiki is absent.
            assertNull(TestApp.findText(recent, "Onboarding guide"));
        }
    }
}
