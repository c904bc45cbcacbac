/*
 * Checks the round trip of the reminders notification setting. The value loaded from the stub
 * server is shown, toggling it and pressing back saves it, the server then reports the saved
 * values, and reopening the screen shows them again. The helpers open and reminders assume that
 * each screen keeps its preference list as its first fragment.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NotificationsPreferences;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NotificationPreferencesTest {

    /** The notification settings screen that Settings opens. */
    static NotificationsPreferences open(Preferences settings) throws InterruptedException {
        // If another fragment came first, this cast would fail.
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        // The key must match exactly, space included; for any other key findPreference returns
        // null and the click throws.
        list.findPreference("in_app notif_prf key").performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationsPreferences.class.getName(), open.getComponent().getClassName());
        NotificationsPreferences notifications = Robolectric.buildActivity(NotificationsPreferences.class, open).setup().get();
        // Gives the new screen time to load its settings before callers read them.
        TestApp.idle(300);
        return notifications;
    }

    /**
     * Returns null if the notification screen's list has no preference with this key.
     */
    static TwoStatePreference reminders(NotificationsPreferences notifications) {
        return ((PreferenceFragmentCompat) notifications.getSupportFragmentManager().getFragments().get(0)).findPreference("reminder_notif_pref");
    }

    /** The reminder setting loads from the server (on), is turned off and saved with back, and shows off when reopened; the save keeps the domain's mode (I: important items only), which a 16.0 server's screen does not show. */
    @Test
    public void theRemindersSettingLoadsSavesAndShowsAgain() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            Preferences settings = TestApp.openSettings(feeds);
            TestApp.idle(1000); // the settings' answer (get_settings)

            NotificationsPreferences notifications = open(settings);
            TwoStatePreference reminders = reminders(notifications);
            assertTrue("the server's setting (on) is not shown", reminders.isChecked());
            // performClick toggles a TwoStatePreference, so the checked state flips from on to off
            // locally.
            reminders.performClick();
            assertFalse(reminders.isChecked());
            // Back goes straight to onKeyDown. The loop below then waits up to 300 × 50 ms = 15 s
            // for the screen to finish, and that finish is the sign that the save is done.
            notifications.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            for (int i = 0; i < 300 && !notifications.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("saving does not close the settings", notifications.isFinishing());

            // Reads the settings back through a separate request as the same user, so the check
            // covers what the server stored.
            JSONObject kept = TestApp.asUser(server, "alice", "alice-pass", "POST", "v2/users/notifications/get_settings.json", null).getJSONObject("notification_settings");
            // Both values are joined so that a single assertion covers the mode and the reminders
            // flag.
            assertEquals("the mode and the reminders are not kept", "I false", kept.getString("notify_on_mobile") + " " + kept.getString("reminder_notify_on_mobile"));
            // Reopens the notification screen from the same Settings activity and reads a fresh
            // preference.
            assertFalse("the saved setting does not show again", reminders(open(settings)).isChecked());
        }
    }
}
