package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ms.engage.Cache.Cache;
import com.ms.engage.reactactivity.RoosterModule;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.reactactivity.RoosterReactPackage;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class CalendarTest {

    /**
     * Job 66, as far as Robolectric hosts it (React's native libraries don't load here): the
     * domain's event types reach the cache the calendar's props are built from, and the native
     * module the calendar's script calls opens the event's screens.
     */
    @Test
    public void theCalendarModuleOpensAnEventAndItsReminder() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            RequestUtility.sendCustomEventSettingsRequest(landing, false);
            TestApp.idle(500);
            assertEquals(2, Cache.customEventSettings.size());
            assertEquals("Meeting", Cache.customEventSettings.get(0).getName());

            // the module as the package hands it to the script, with the landing screen in front
            ReactApplicationContext context = new ReactApplicationContext(landing);
            context.onHostResume(landing);
            List<NativeModule> modules = new RoosterReactPackage().createNativeModules(context);
            RoosterModule module = (RoosterModule) modules.get(0);
            assertEquals("RoosterViewController", module.getName());

            module.ShowEventDetailsScreen("26050", "Bob Baker");
            IntentForResult details = shadowOf(landing).getNextStartedActivityForResult();
            assertEquals(RoosterReactActivity.class.getName(), details.intent.getComponent().getClassName());
            assertEquals("showeventdetails", details.intent.getStringExtra("screenType"));
            assertEquals("26050", details.intent.getStringExtra("eventID"));

            module.openSetReminderScreen("26050", "Team lunch");
            Intent reminder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(RoosterReactActivity.class.getName(), reminder.getComponent().getClassName());
            assertEquals("setreminderforevent", reminder.getStringExtra("screenType"));
        }
    }
}
