/*
 * A Robolectric test changes alice's password through Settings against a StubServer and proves the
 * change on the next sign-in. change fills the current, new and confirm fields and taps Submit.
 * settings builds a new Preferences activity each time it is called and returns its first
 * fragment. The test first submits a wrong current password, then the right one, waits for the
 * screen to close, logs out through settings, and checks that the old password is refused and the
 * new one lands on the feed.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.message;
import static com.ms.engage.TestApp.nextAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ChangePasswordScreen;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * The new password goes in before the confirm field is checked, because the confirm field
     * becomes enabled only once the new password meets the screen's rules.
     */
    private static void change(ChangePasswordScreen screen, String current, String password) {
        ((EditText) screen.findViewById(R.id.current_pwd_edit)).setText(current);
        ((EditText) screen.findViewById(R.id.set_pwd_edit)).setText(password);
        EditText confirm = screen.findViewById(R.id.confirm_pwd_edit);
        assertTrue("the new password does not meet the rules the screen shows", confirm.isEnabled());
        confirm.setText(password);
        screen.findViewById(R.id.submit_btn).performClick();
    }

    private static PreferenceFragmentCompat settings() {
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        // This casts the first fragment the activity holds, so it expects the preference fragment
        // at index 0.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
    }

    /** Settings → Change password: a wrong current password gets the server's message; the right one changes it, and the next sign-in needs the new one. */
    @Test
    public void aWrongCurrentPasswordIsRefusedAndTheNewOneSignsIn() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The landing feed is built from the intent that sign-in started, as after a real
            // sign-in, before Settings is opened.
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();

            settings().findPreference("change_password_preference").performClick();
            Intent next = TestApp.nextScreen();
            assertEquals(ChangePasswordScreen.class.getName(), next.getComponent().getClassName());
            ChangePasswordScreen screen = Robolectric.buildActivity(ChangePasswordScreen.class, next).setup().get();

            // The current password is wrong here, and the new password itself meets the rules.
            change(screen, "not-her-password", "alice-new-1");
            AlertDialog error = nextAlert(null);
            assertEquals("The current password is not correct.", message(error));
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Accepting the error leaves the screen open, so the same screen can take the second
            // attempt.
            assertFalse(screen.isFinishing());

            change(screen, "alice-pass", "alice-new-1");
            // Waits up to 600 rounds of 50 ms, about 30 seconds, for the server to accept the
            // change and the screen to close.
            for (int i = 0; i < 600 && !screen.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the screen does not close after the change", screen.isFinishing());

            settings().findPreference("logout_preference").performClick();
            // Sign-out asks for confirmation in a dialog, and this taps its yes button.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            Intent signIn = TestApp.nextScreen();
            LoginView login = Robolectric.buildActivity(LoginView.class, signIn).setup().get();
            // The old password should now be refused with the server's message.
            TestApp.signIn(login, server, "alice", "alice-pass");
            AlertDialog refused = nextAlert(ShadowDialog.getLatestDialog());
            assertEquals("The user name or password is not correct.", message(refused));
            refused.dismiss();
            // The same login screen is reused with the new password, and the next started screen
            // must be the feed.
            TestApp.signIn(login, server, "alice", "alice-new-1");
            assertEquals(BaseFeedListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
        }
    }
}
