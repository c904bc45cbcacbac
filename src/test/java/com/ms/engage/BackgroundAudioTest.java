/*
 * Plays a post's podcast through AudioExoService and controls it from another screen's audio bar,
 * under Robolectric with a stub server. Robolectric records service starts without running them,
 * so the test waits for the app's start request and then creates and starts the service itself
 * from that intent. The player is reached through the service's companion, which all the later
 * checks read as shared state. Stopping also takes two steps: the bar's close records a stop
 * request, and the test destroys the service, after which the companion's player must be gone and
 * the bar removed.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ms.engage.service.AudioExoService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.trackers.TrackersListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class BackgroundAudioTest {

    /** A post's podcast plays in the audio service under the screen's audio bar, which pauses and stops it. */
    @Test
    public void aPodcastPlaysUnderTheAudioBar() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            TestApp.openLink(landing, "/mlink/post/MjIwMDE=?type=podcast"); // 22001
            Intent start = null;
            // Polls up to 300 × 50 ms; any started service other than AudioExoService is discarded
            // and polling goes on, so other services started along the way do not end the wait.
            for (int i = 0; i < 300 && start == null; i++) {
                TestApp.idle(50);
                start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (start != null && !AudioExoService.class.getName().equals(start.getComponent().getClassName()))
                    start = null;
            }
            assertNotNull("the podcast does not start the audio service", start);
            // Starts the service with flags 0 and start id 1, as the system would on a first
            // start.
            ServiceController<AudioExoService> audio = Robolectric.buildService(AudioExoService.class, start).create().startCommand(0, 1);
            TestApp.idle(300);
            // playWhenReady being true means playback was requested, not that audio is already
            // buffered.
            assertTrue("the podcast does not play", AudioExoService.Companion.getPlayer().getPlayWhenReady());

            // it plays on while the user goes to another screen, which shows the audio bar
            TestApp.openLink(landing, "/user/v2/trackers");
            TrackersListView screen = Robolectric.buildActivity(TrackersListView.class, shadowOf(landing).getNextStartedActivity()).setup().get();
            TestApp.idle(300);
            View bar = screen.findViewById(R.id.exoPlayer);
            assertNotNull("the screen shows no audio bar", bar);
            assertNotNull("the bar does not name the podcast", TestApp.findText(bar, "Quarterly results are in"));
            bar.findViewById(R.id.exo_pause).performClick();
            // The pause acts on the same player the companion hands out, so the flag read here
            // reflects the bar's click.
            assertFalse("the bar's pause does not pause", AudioExoService.Companion.getPlayer().getPlayWhenReady());

            bar.findViewById(R.id.close).performClick();
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(AudioExoService.class.getName(), stopped.getComponent().getClassName());
            audio.destroy(); // the system ends the stopped service
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the bar folds away
            assertNull("the player is kept after the stop", AudioExoService.Companion.getPlayer());
            // findViewById returns null only once the bar's view has been removed from the screen,
            // not when it is merely hidden.
            assertNull("the audio bar stays after the stop", screen.findViewById(R.id.exoPlayer));
        }
    }
}
