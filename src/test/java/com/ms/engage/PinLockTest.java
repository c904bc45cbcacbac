/*
 * One Robolectric case runs dave's PIN lock from end to end: the PIN he is made to set after
 * sign-in, a change made from the settings, an unlock after the app comes back from the
 * background, and the sign-out after three wrong PINs. Screens are reached with TestApp.open by
 * class, and the keypad is driven by tapping digit buttons found by their text. lock() takes the
 * feed list out of view and back so that the lock screen opens. The last step asks the StubServer
 * directly whether the old session cookie still works.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.PasscodeScreen;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.engage.ui.TouchIDPreferences;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    /** Types the PIN on the screen's keypad. */
    private static void type(Activity screen, String pin) throws InterruptedException {
        // Each digit is looked up inside keyboard_lyt, so digits shown elsewhere on the screen are
        // not tapped.
        for (char digit : pin.toCharArray())
            TestApp.findText(screen.findViewById(R.id.keyboard_lyt), String.valueOf(digit)).performClick();
        // Lets the screen act on the last digit before its prompt or state is read.
        TestApp.idle(100);
    }

    private static String prompt(Activity screen) {
        // The prompt shows which step the screen is on: the old PIN, a new PIN or the
        // confirmation.
        return ((TextView) screen.findViewById(R.id.passcodelock_prompt)).getText().toString();
    }

    /** Back on the feed list (covered until now), the app goes to the background and comes back after the lock time: it is locked. */
    private static PasscodeScreen lock(ActivityController<BaseFeedListActivity> feeds) throws InterruptedException {
        // The feed activity is resumed first because another screen covered it, then taken through
        // stop and restart, so coming back from the background opens the lock screen.
        feeds.resume().pause().stop().restart().start().resume();
        PasscodeScreen locked = open(PasscodeScreen.class);
        // The lock screen now covers the feeds, so they are paused again, which is the state the
        // next lock() call expects.
        feeds.pause();
        return locked;
    }

    /**
     * dave's domain requires a PIN: he must set one after signing in, changes it in the settings,
     * is let in with it, and three wrong PINs report to the server and end his session.
     */
    @Test
    public void aRequiredPinIsSetChangedAndAskedForAndWrongOnesSignOut() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "dave", "dave-pass");
            ActivityController<BaseFeedListActivity> feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            SetPasscodeScreen forced = open(SetPasscodeScreen.class);
            // The forced PIN screen covers the feeds.
            feeds.pause();
            type(forced, "1234");
            // The first entry of 1234 moves the prompt to confirmation, and the second, equal
            // entry sets the PIN.
            assertEquals(forced.getString(R.string.confirm_pin_str), prompt(forced));
            type(forced, "1234");
            // the device has a fingerprint reader (Robolectric's): the code offers it too; No keeps the PIN alone
            ShadowDialog.getLatestDialog().findViewById(R.id.txt_no).performClick();
            assertTrue("the PIN is not set", forced.isFinishing());

            // The settings screen is built with no intent, as a fresh start of Preferences.
            Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
            ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0))
                    .findPreference("passcode_checkbox_preference").performClick();
            TouchIDPreferences pin = open(TouchIDPreferences.class);
            ((PreferenceFragmentCompat) pin.getSupportFragmentManager().getFragments().get(0)).findPreference("change_passcode").performClick();
            SetPasscodeScreen change = open(SetPasscodeScreen.class);
            // A change asks for the old PIN first, then the new one twice: 1234, then 2580 and
            // 2580 again.
            assertEquals(change.getString(R.string.enter_your_old_pin_str), prompt(change));
            type(change, "1234");
            type(change, "2580");
            type(change, "2580");
            assertTrue("the PIN is not changed", change.isFinishing());

            PasscodeScreen locked = lock(feeds);
            // After the change, 1234 is wrong and counts as the first failed attempt.
            type(locked, "1234");
            assertEquals("1 failed attempt", ((TextView) locked.findViewById(R.id.failAttempt)).getText().toString());
            type(locked, "2580");
            TestApp.idle(300);
            assertTrue("the right PIN does not unlock", locked.isFinishing());
            // The unlocked screen reports RESULT_OK to the screen that started it.
            assertEquals(Activity.RESULT_OK, shadowOf(locked).getResultCode());

            // The session id is read before the lockout, so the later request carries the session
            // that was open.
            String cookie = "_felix_session_id=" + Engage.sessionId;
            PasscodeScreen again = lock(feeds);
            type(again, "1111");
            type(again, "1111");
            type(again, "1111");
            // Polls up to 300 times, every 50 ms, about 15 s in all, until the screen closes after
            // the third wrong PIN, instead of waiting one fixed time.
            for (int i = 0; i < 300 && !again.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("three wrong PINs do not close the app", again.isFinishing());
            assertEquals("Too many wrong PINs: you have been signed out. Sign in again with your password.", ShadowToast.getTextOfLatestToast());
            // A plain HTTP request with the old cookie; a 401 answer shows that the server ended
            // the session.
            HttpURLConnection request = (HttpURLConnection) new URL("https://demo.example.test:" + server.port() + "/api/configuration.json").openConnection();
            request.setRequestProperty("Cookie", cookie);
            assertEquals("dave's session still answers", 401, request.getResponseCode());
        }
    }
}
