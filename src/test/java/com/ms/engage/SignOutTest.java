/*
 * Signs alice in, signs her out from the settings screen's logout preference and confirms the
 * dialog. It then checks three results: the sign-in screen is started again, her session cookie
 * now gets 401 from the server, and the reminder widget's next update shows its signed-out text.
 * Bob then signs in on the new sign-in screen and his feed list loads. The status helper sends its
 * own HTTP request with a cookie to learn whether the server still honours that session.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.KUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: a post's row fits above the bottom bar
public class SignOutTest {

    /** The answer code of a request the app's server gets with the cookie. */
    private static int status(StubServer server, String cookie) throws Exception {
        // A direct request to the configuration endpoint, outside the app, so only the given
        // cookie decides the answer.
        HttpURLConnection request = (HttpURLConnection) new URL("https://demo.example.test:" + server.port() + "/api/configuration.json").openConnection();
        request.setRequestProperty("Cookie", cookie);
        return request.getResponseCode();
    }

    /** Signing out in the settings ends the server's session and shows the sign-in screen (and the widget its signed-out state), where bob then signs in. */
    @Test
    public void signOutInTheSettingsThenAnotherUserSignsIn() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            // The cookie is built while alice is still signed in, from the session id the app
            // holds, so it can be replayed after sign-out.
            String aliceCookie = "_felix_session_id=" + Engage.sessionId;

            Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
            // The settings screen's first fragment holds the logout preference.
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
            fragment.findPreference("logout_preference").performClick();
            // The confirmation dialog is searched through its window's view tree.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull("the dialog does not ask", TestApp.findText(dialog, settings.getString(R.string.str_sign_out_msg)));
            TestApp.findText(dialog, settings.getString(R.string.yes_txt)).performClick();
            Intent signIn = TestApp.nextScreen();
            assertEquals(LoginView.class.getName(), signIn.getComponent().getClassName());
            // Polls up to 300 times, about 15 s, so the server's answer can change after the
            // sign-in screen is started.
            for (int i = 0; i < 300 && status(server, aliceCookie) != 401; i++)
                TestApp.idle(50);
            assertEquals("alice's session still answers", 401, status(server, aliceCookie));

            // the home-screen widget's next update shows the signed-out state (the shared refresh updates widget 0)
            AppWidgetManager widgets = AppWidgetManager.getInstance(settings);
            // Binds widget id 0 to the provider so the shadow manager keeps a view for it.
            shadowOf(widgets).bindAppWidgetId(0, new ComponentName(settings, WidgetProvider.class));
            // The update is delivered straight to the provider, not through a broadcast.
            new WidgetProvider().onReceive(settings, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
            TestApp.idle(300);
            TextView empty = shadowOf(widgets).getViewFor(0).findViewById(R.id.reminder_empty_view);
            // The expected text is the resource string with the app's name filled in.
            assertEquals(String.format(settings.getString(R.string.reminder_str_not_logged_in), KUtility.INSTANCE.getAppName(settings)), empty.getText().toString());

            // Bob signs in on a sign-in screen built from the intent that sign-out started.
            TestApp.signIn(Robolectric.buildActivity(LoginView.class, signIn).setup().get(), server, "bob", "bob-pass");
            Intent landing = TestApp.nextScreen();
            assertEquals(BaseFeedListActivity.class.getName(), landing.getComponent().getClassName());
            assertEquals("Bob Baker", Engage.myName);
            View feeds = Robolectric.buildActivity(BaseFeedListActivity.class, landing).setup().get().getWindow().getDecorView();
            // Polls up to 600 times, about 30 s, until the feed list shows the domain's welcome
            // post.
            for (int i = 0; i < 600 && TestApp.findText(feeds, "Welcome to the demo domain, everyone!") == null; i++)
                TestApp.idle(50);
            assertNotNull("bob's feed list does not load", TestApp.findText(feeds, "Welcome to the demo domain, everyone!"));
        }
    }
}
