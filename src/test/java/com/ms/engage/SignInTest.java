/*
 * Signs in with a wrong password, expects the server's error in a dialog while the sign-in screen
 * stays, then signs in with the right one on the same screen and expects the feed list and alice's
 * name. Each test gets its own stub server, started before and closed after it.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // A new server for each test.
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        // Runs after each test, a failed one included, so the next test starts on a new server.
        server.close();
    }

    /** A wrong password shows the server's error and stays; the right one then lands on the feed list. */
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLandsOnTheFeedList() throws Exception {
        LoginView login = TestApp.openSignIn();
        TestApp.signIn(login, server, "alice", "not-her-password");
        Dialog error = null;
        // Polls up to 600 times with 50 ms sleeps, about 30 s, until the latest dialog is an
        // androidx AlertDialog; running the main looper lets the sign-in's callbacks post the
        // dialog.
        for (int i = 0; i < 600 && !(error instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            error = ShadowDialog.getLatestDialog();
            Thread.sleep(50);
        }
        TextView message = error.findViewById(android.R.id.message);
        assertEquals("The user name or password is not correct.", message.getText().toString());
        // No screen was started: the wrong password keeps the user on the sign-in screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        error.dismiss();
        // The same LoginView instance is reused for the second try.
        TestApp.signIn(login, server, "alice", "alice-pass");
        assertEquals(BaseFeedListActivity.class.getName(), TestApp.nextScreen().getComponent().getClassName());
        assertEquals("Alice Archer", Engage.myName);
    }
}
