/*
 * Checks that a team's notification level survives a round trip through a local stub server. It
 * signs alice in and opens the Engineering team. It then starts the group settings screen for team
 * 11, follows its notify row to the notification options screen, picks a row and leaves with Back.
 * It reads the team back from the server as alice, and opens the settings afresh to check which
 * row carries the tick. Each screen is built by hand from the intent the one before it started, so
 * the test walks the same chain of intents the app does.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.ui.NotificationSetting;
import com.ms.engage.ui.ProjectDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TeamNotificationsTest {

    /** The last screen the activity started. */
    private static Intent lastStarted(Activity activity) {
        // Drains the shadow's queue of started intents and keeps only the last one, so starts made
        // earlier by the same activity are skipped; null if nothing was started.
        Intent last = null;
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity())
            last = next;
        return last;
    }

    /** The level chosen in the team's notification settings is kept by the server and shown again. */
    @Test
    public void theChosenLevelIsKeptAndShownAgain() throws Exception {
        // Port 0 lets the stub server take a free port, and try-with-resources closes it even when
        // an assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // Only waits for the signed-in landing screen to be started; it is not built, since
            // the team is opened through the groups list instead.
            TestApp.nextScreen();
            ProjectDetailsView page = TestApp.openTeam(TestApp.openGroups(), "Engineering");

            // the team's settings, as the page's settings module opens them
            Intent open = new Intent(page, MAGroupSettingsScreen.class).putExtra("projectId", "11");
            MAGroupSettingsScreen settings = Robolectric.buildActivity(MAGroupSettingsScreen.class, open).setup().get();
            // The notify row shows once the team's settings have loaded, so it is polled for up to
            // 300 rounds of 50 ms (about 15 s); the click below runs whatever the row's state is
            // by then.
            for (int i = 0; i < 300 && !settings.findViewById(R.id.notify_details).isShown(); i++)
                TestApp.idle(50);
            settings.findViewById(R.id.notify_details).performClick();
            NotificationSetting screen = Robolectric.buildActivity(NotificationSetting.class, lastStarted(settings)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView options = screen.findViewById(R.id.teamNotifOptionsRecyclerView);
            // Under Robolectric a RecyclerView has no rows until it is measured and laid out; a
            // 400 by 1000 box holds enough rows for the child at index 2 to exist.
            options.measure(0, 0);
            options.layout(0, 0, 400, 1000);
            options.getChildAt(2).performClick(); // Nothing
            // The choice is sent when the screen is left with Back, so the 800 ms idle gives the
            // app's threads time to finish the request before the server is read.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TestApp.idle(800);
            // A separate sign-in as alice reads the server's record, not the app's own copy.
            assertEquals("2", TestApp.asUser(server, "alice", "alice-pass", "GET", "teams/11.json", null)
                    .getJSONObject("team").getString("notification_setting"));

            // opened again, the settings tick it
            MAGroupSettingsScreen again = Robolectric.buildActivity(MAGroupSettingsScreen.class, open).setup().get();
            TestApp.idle(500);
            again.findViewById(R.id.notify_details).performClick();
            NotificationSetting reopened = Robolectric.buildActivity(NotificationSetting.class, lastStarted(again)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView shown = reopened.findViewById(R.id.teamNotifOptionsRecyclerView);
            shown.measure(0, 0);
            shown.layout(0, 0, 400, 1000);
            // The chosen row's tick is shown and the first row's is gone, so exactly the stored
            // level is marked.
            assertEquals(View.VISIBLE, shown.getChildAt(2).findViewById(R.id.filterTickImg).getVisibility());
            assertEquals(View.GONE, shown.getChildAt(0).findViewById(R.id.filterTickImg).getVisibility());
        }
    }
}
