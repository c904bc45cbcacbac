/*
 * Checks the forgot-password flow from the sign-in screen against a stub server. The login id
 * typed on the sign-in screen goes with the tap to the forgot-password screen. An unknown id
 * brings the server's error in an alert and leaves the screen open. alice's id first brings a
 * confirmation naming her e-mail address, and a second tap then sends the reset and closes the
 * screen.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.message;
import static com.ms.engage.TestApp.nextAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ForgotPasswordScreen;
import com.ms.engage.ui.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /** "Forgot password" on the sign-in screen: an unknown login id gets the server's error, alice's is confirmed by her e-mail and reset. */
    @Test
    public void anUnknownLoginIdIsRefusedAndAKnownOneIsReset() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            LoginView login = TestApp.openSignIn();
            ((EditText) login.findViewById(R.id.domain_edit)).setText("demo.example.test:" + server.port());
            ((EditText) login.findViewById(R.id.user_edit)).setText("nobody");
            login.findViewById(R.id.forgot_password).performClick();
            // Robolectric records the started intent instead of starting the activity, so the test
            // builds the screen from it.
            Intent next = TestApp.nextScreen();
            assertEquals(ForgotPasswordScreen.class.getName(), next.getComponent().getClassName());
            ForgotPasswordScreen screen = Robolectric.buildActivity(ForgotPasswordScreen.class, next).setup().get();

            // Nothing is typed here; "nobody" comes across from the sign-in screen.
            screen.findViewById(R.id.submit_btn).performClick();
            AlertDialog error = nextAlert(null);
            assertEquals("No user with the login ID or e-mail nobody was found.", message(error));
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the dismissal run before the screen's state is read.
            shadowOf(Looper.getMainLooper()).idle();
            // After an error the screen stays open so another id can be tried.
            assertFalse(screen.isFinishing());

            ((EditText) screen.findViewById(R.id.set_pwd_edit)).setText("alice");
            screen.findViewById(R.id.submit_btn).performClick();
            TextView confirm = screen.findViewById(R.id.forgot_pwd_msg);
            // The lookup is asynchronous; this waits up to 600 × 50 ms for the text to name her
            // address.
            for (int i = 0; i < 600 && !confirm.getText().toString().contains("alice@"); i++)
                TestApp.idle(50);
            assertEquals("Alice, tap Reset now and the instructions to reset your password go to alice@demo.example.test.", confirm.getText().toString());
            assertEquals("Reset now", ((TextView) screen.findViewById(R.id.textView)).getText().toString());

            // The same submit button, now labelled Reset now, sends the reset.
            screen.findViewById(R.id.submit_btn).performClick();
            // The earlier error alert is passed in alongside the request for the next alert.
            AlertDialog done = nextAlert(error);
            assertEquals("The instructions to reset your password are on their way to alice@demo.example.test.", message(done));
            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Only the success alert's OK closes the screen.
            assertTrue(screen.isFinishing());
        }
    }
}
