/*
 * Checks the cold start path: the launcher intent is resolved from the package manager and its
 * activity built. The service that activity started is taken from the application's shadow and run
 * by hand. Once the main looper drains, the next started activity must be the sign-in screen.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ms.engage.communication.PushService;
import com.ms.engage.ui.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngageStartTest {

    /** The launcher screen starts the push service; once it is up, a signed-out user gets the sign-in screen. */
    @Test
    public void launcherReachesSignInWhenNobodyIsSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Engage.class, launcher).setup();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test creates it and
        // delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
        // Draining the main looper lets the service's posted work start the next activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
    }
}
