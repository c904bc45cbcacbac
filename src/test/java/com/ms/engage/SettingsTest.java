/*
 * Checks that the in-app-links setting decides how a web link from the feed list opens. First it
 * opens as a custom tab, which the session extra marks. Once the setting is turned off in the
 * Preferences screen, it opens as a plain ACTION_VIEW intent for the same URL. The feed list
 * activity stays alive across the change, so both taps go through the same screen and only the
 * stored preference differs.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest {

    /** The screen a tap on a web link in the feed list opens. */
    private static Intent tapLink(BaseFeedListActivity feeds, String url) throws InterruptedException {
        // Clicking a URLSpan on the content view's first child acts as a tap on a link in the
        // feed's text; whatever that click starts is read back as the next screen.
        new URLSpan(url).onClick(((ViewGroup) feeds.findViewById(android.R.id.content)).getChildAt(0));
        return TestApp.nextScreen();
    }

    /** Turning off "Open links in the app" in the settings makes a web link open in the device's browser, not an in-app tab. */
    @Test
    public void linksOpenOutsideTheAppOnceTheSettingIsOff() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            String url = "https://www.example.org/news";

            Intent tab = tapLink(feeds, url);
            assertNotNull("a web link opens nothing", tab);
            assertEquals(Uri.parse(url), tab.getData());
            assertTrue("a web link does not open in an in-app tab", tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

            // The settings screen is built on its own, and its first fragment is taken as the
            // preference list.
            Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
            // This preference is checked while links open in the app, so its checked state reads
            // the reverse of its key's wording.
            TwoStatePreference inApp = fragment.findPreference("open_in_external_browser");
            assertTrue(inApp.isChecked());
            // Toggles the two-state preference, which is the value the next tap depends on.
            inApp.performClick();
            assertFalse(inApp.isChecked());

            Intent browser = tapLink(feeds, url);
            assertNotNull("a web link opens nothing", browser);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(Uri.parse(url), browser.getData());
            assertFalse("the link still opens in an in-app tab", browser.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        }
    }
}
