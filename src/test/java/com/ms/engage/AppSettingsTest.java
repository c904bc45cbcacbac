/*
 * Drives the settings screen end to end under Robolectric against a local stub server. One test
 * signs in as a regular user, opens settings from the feed screen and follows About, the feedback
 * and invitation mails, the dark-theme choice and the language change, then checks the language by
 * polling the server's user record. The other test signs in with a former-employee account and
 * checks that settings shows that account's own fragment. Robolectric records each started
 * activity instead of launching it, so every next screen is built by hand from the recorded
 * intent, and the three helpers read those intents and the latest dialog.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.About;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.ShareFeedbackPreferences;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.vault.FormerEmployeeSettingsFragment;
import com.ms.engage.utils.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppSettingsTest {

    /**
     * Takes the first fragment the activity's support fragment manager holds and casts it to a
     * preference list; it needs the preference fragment to be the first one added, or the cast or
     * the index fails.
     */
    private static PreferenceFragmentCompat list(androidx.fragment.app.FragmentActivity screen) {
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().getFragments().get(0);
    }

    /** The mail an e-mail action hands over, directly or through the share sheet. */
    private static Intent mail(Activity screen) {
        // Each call pops the oldest unread started intent from the shadow's queue, so two clicks
        // followed by two calls read the intents in click order.
        Intent started = shadowOf(screen).getNextStartedActivity();
        // When the app wraps the mail in a chooser, the real ACTION_SEND intent sits in the
        // chooser's EXTRA_INTENT; otherwise the started intent is the mail itself.
        return Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    private static void choose(int item) {
        // Clicks the row at position item, which is also passed as its id, in the most recently
        // shown dialog; that dialog must be an appcompat AlertDialog with a list whose row is
        // already laid out, or getChildAt returns null.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(item), item, item);
    }

    /** Settings from the menu: About with the version, feedback and "tell a friend" mails, the dark theme, and the language the server keeps. */
    @Test
    public void theSettingsOpenAboutMailsThemeAndLanguage() throws Exception {
        // Each test starts its own stub server in try-with-resources, so it is closed even when an
        // assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            Preferences settings = TestApp.openSettings(feeds);
            TestApp.idle(500);

            // About is started as an intent, not launched, so the test builds the About activity
            // from the recorded intent.
            list(settings).findPreference("about_preference").performClick();
            About about = Robolectric.buildActivity(About.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            // The expected version is read from the package manager, so the check follows whatever
            // versionName the build sets.
            String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
            assertTrue("the app carries no version", version != null && !version.isEmpty());
            TextView shown = about.findViewById(R.id.about_version);
            assertTrue("About shows no version", shown.isShown() && shown.getText().toString().contains(version));

            list(settings).findPreference("share_feedback_preference").performClick();
            ShareFeedbackPreferences feedback = Robolectric.buildActivity(ShareFeedbackPreferences.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            list(feedback).findPreference("send_feedback_preference").performClick();
            Intent send = mail(feedback);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("message/rfc822", send.getType());
            // The feedback body must end with the app-version label string, a space and "16.0", so
            // a change to that label or to the body's ending breaks this check.
            assertTrue("the mail has not the app's version", send.getStringExtra(Intent.EXTRA_TEXT).endsWith(feedback.getString(R.string.str_app_version) + " 16.0"));
            list(feedback).findPreference("tell_friend_preference").performClick();
            // The invitation text is read as a Spanned so its links can be inspected; the first
            // URLSpan's URL must end with "id=" followed by the package name.
            Spanned invitation = (Spanned) mail(feedback).getCharSequenceExtra(Intent.EXTRA_TEXT);
            assertTrue("the app's link is not in the mail",
                    invitation.getSpans(0, invitation.length(), URLSpan.class)[0].getURL().endsWith("id=" + feedback.getPackageName()));

            list(settings).findPreference("dark_mode").performClick();
            // The second row of the theme dialog; the assertion after it shows that this row
            // forces night mode.
            choose(1);
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            // The theme change restarts the app by starting Engage, which shows up as the settings
            // screen's next started activity.
            assertEquals("the app does not start again", Engage.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            new Instrumentation().callActivityOnDestroy(Engage._instance.get()); // the new start ends the launcher's screen under the others (CLEAR_TOP)

            // the language goes to the server, whose answer restarts the app's process: the main looper is not run after it
            list(settings).findPreference("language_change").performClick();
            // The third row of the language list; the poll below waits for "de", so this row is
            // expected to set that locale.
            choose(2);
            String locale = "";
            // Polls up to 300 times with a 50 ms pause each, about 15 seconds, and stops as soon
            // as the server's user record reads "de"; locale starts empty, so the loop runs at
            // least once.
            for (int i = 0; i < 300 && !locale.equals("de"); i++) {
                Thread.sleep(50);
                HttpURLConnection http = (HttpURLConnection) new URL("https://demo.example.test:" + server.port() + "/api/v2/users/1.json").openConnection();
                // The app's session cookie makes the stub server answer as the signed-in user.
                http.setRequestProperty("Cookie", Utility.getCookie());
                try (InputStream in = http.getInputStream()) {
                    // optString gives an empty string when user_locale is absent, so a missing
                    // field keeps the loop polling instead of throwing.
                    locale = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ms_response").getJSONObject("user").optString("user_locale");
                }
            }
            // If the loop ran out, locale holds the last value read, which the failure message
            // then reports.
            assertEquals("the server does not keep the language", "de", locale);
        }
    }

    /** A former employee's configuration gives him the former employee's settings: his name, About, no feedback. */
    @Test
    public void aFormerEmployeeGetsHisOwnSettings() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "frank", "frank-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // Settings is opened here through the menu's "Settings" entry, and Preferences is
            // built from the intent that entry starts.
            Preferences settings = Robolectric.buildActivity(Preferences.class, TestApp.openFromMenu(feeds, "Settings")).setup().get();
            assertNotNull("the settings do not show his name", TestApp.waitForText(settings, "Frank Fisher"));
            // findFragmentByTag returns null when the former-employee fragment was not added, and
            // requireView throws when it has no view, so either case fails the test before the
            // checks below run.
            View page = settings.getSupportFragmentManager().findFragmentByTag(FormerEmployeeSettingsFragment.TAG).requireView();
            // isShown is false when the view or any of its ancestors is not visible, so a hidden
            // container also passes.
            assertFalse("a former employee is offered feedback", page.findViewById(R.id.send_feedback_preference).isShown());
            page.findViewById(R.id.aboutlayout).performClick();
            // Only the class of the started intent is checked; the About screen itself is not
            // built here.
            assertEquals(About.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
