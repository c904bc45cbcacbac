package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.feed.BaseFeedListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Launches the app as the launcher does and returns the sign-in screen it opens. */
    private LoginView openSignIn() {
        TestDevice.connectToInternet(app);
        Robolectric.buildActivity(Engage.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(LoginView.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void signIn(LoginView login, String user, String password) {
        ((EditText) login.findViewById(R.id.domain_edit)).setText("demo.example.test:" + server.port());
        ((EditText) login.findViewById(R.id.user_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Idles the main looper while the requests run on their threads, until a screen is started. */
    private Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(50);
        }
        return null;
    }

    /** A wrong password shows the server's error and stays; the right one then lands on the feed list. */
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLandsOnTheFeedList() throws Exception {
        LoginView login = openSignIn();
        signIn(login, "alice", "not-her-password");
        Dialog error = null;
        for (int i = 0; i < 200 && !(error instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            error = ShadowDialog.getLatestDialog();
            Thread.sleep(50);
        }
        TextView message = error.findViewById(android.R.id.message);
        assertEquals("The user name or password is not correct.", message.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        error.dismiss();
        signIn(login, "alice", "alice-pass");
        assertEquals(BaseFeedListActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("Alice Archer", Engage.myName);
    }
}
