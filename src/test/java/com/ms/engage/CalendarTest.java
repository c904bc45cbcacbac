/*
 * Tests the calendar as far as it runs without React's native libraries: the menu entry's intent,
 * the custom event types fetched into the cache, and the native module the calendar's script would
 * call. The first test builds the module through its package with a ReactApplicationContext whose
 * current activity is the landing screen, calls its methods directly and reads the intents they
 * record, some from the landing screen's for-result queue and some from the application's queue.
 * The second test builds the event filter screen from a hand-made intent and follows its team row
 * and resource-reservation row to their pickers, handing the resource picker's result back by
 * hand.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ms.engage.Cache.Cache;
import com.ms.engage.reactactivity.EventFilterChooserView;
import com.ms.engage.reactactivity.RoosterModule;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.reactactivity.RoosterReactPackage;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.ColleagueProfileView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.SelectProjects;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.hashtag.ChooseHashTagsActivity;
import com.ms.engage.utils.Constants;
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
@Config(qualifiers = "h3000dp") // a tall screen: the menu shows its last modules
public class CalendarTest {

    /**
     * As far as Robolectric hosts it (React's native libraries don't load here): the
     * menu opens the calendar; the domain's event types reach the cache the calendar's props are
     * built from, and the native module the calendar's script calls opens the event's screens and
     * the picker of the teams with a calendar.
     */
    @Test
    public void theCalendarModuleOpensAnEventAndItsReminder() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // the menu's Calendar (the domain's events app) opens the calendar
            Intent calendar = TestApp.openFromMenu(landing, "Calendar");
            assertEquals(RoosterReactActivity.class.getName(), calendar.getComponent().getClassName());
            // One activity serves several calendar screens, and screenType picks which one; the
            // values "calendar", "showeventdetails", "setreminderforevent" and "eventedit" appear
            // in this test.
            assertEquals("calendar", calendar.getStringExtra("screenType"));

            // The event-settings request is sent directly because the React screen cannot run
            // here; after idling, the cache holds the server's two event types, the first named
            // Meeting.
            RequestUtility.sendCustomEventSettingsRequest(landing, false);
            TestApp.idle(500);
            assertEquals(2, Cache.customEventSettings.size());
            assertEquals("Meeting", Cache.customEventSettings.get(0).getName());

            // the module as the package hands it to the script, with the landing screen in front
            ReactApplicationContext context = new ReactApplicationContext(landing);
            // onHostResume makes the landing screen the context's current activity, which the
            // module starts its screens from.
            context.onHostResume(landing);
            List<NativeModule> modules = new RoosterReactPackage().createNativeModules(context);
            // The module is taken as the first entry of the package's list, so the cast depends on
            // that order.
            RoosterModule module = (RoosterModule) modules.get(0);
            // This is the name the script looks the module up by.
            assertEquals("RoosterViewController", module.getName());

            module.ShowEventDetailsScreen("26050", "Bob Baker");
            // Event details are started for a result on the landing screen, so they are read from
            // its shadow; the reminder below is a plain start, read from the application's queue.
            IntentForResult details = shadowOf(landing).getNextStartedActivityForResult();
            assertEquals(RoosterReactActivity.class.getName(), details.intent.getComponent().getClassName());
            assertEquals("showeventdetails", details.intent.getStringExtra("screenType"));
            assertEquals("26050", details.intent.getStringExtra("eventID"));

            module.openSetReminderScreen("26050", "Team lunch");
            Intent reminder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(RoosterReactActivity.class.getName(), reminder.getComponent().getClassName());
            assertEquals("setreminderforevent", reminder.getStringExtra("screenType"));

            // an event's edit, its team and organizer, a chat and a mail from the calendar
            module.EditEventDetailsScreen("26050", true);
            IntentForResult edit = shadowOf(landing).getNextStartedActivityForResult();
            assertEquals("eventedit", edit.intent.getStringExtra("screenType"));
            module.openTeamItem("11");
            Intent team = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ProjectDetailsView.class.getName(), team.getComponent().getClassName());
            assertEquals("11", team.getStringExtra("projectId"));
            module.showUserProfileWithFelixId(2);
            Intent bob = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ColleagueProfileView.class.getName(), bob.getComponent().getClassName());
            // The profile id passed as an int arrives as the string extra "2".
            assertEquals("2", bob.getStringExtra("felixId"));
            module.openChatItem("11");
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MAComposeScreen.class.getName(), chat.getComponent().getClassName());
            assertEquals("11", chat.getStringExtra("conv_id"));
            // The mailto link becomes ACTION_SEND with the recipient in the EXTRA_EMAIL array and
            // the subject URL-decoded, so %20 turns into a space.
            module.openSearchItem("mailto:bob@example.test?subject=Team%20lunch");
            Intent mail = shadowOf(landing).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("bob@example.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("Team lunch", mail.getStringExtra(Intent.EXTRA_SUBJECT));

            // the team picker the script opens for an event's team lists the teams with a calendar
            module.showTeamSelectionController("");
            IntentForResult pick = shadowOf(landing).getNextStartedActivityForResult();
            // Skips every other for-result start until SelectProjects; if none is found, pick ends
            // as null.
            while (pick != null && !pick.intent.getComponent().getClassName().equals(SelectProjects.class.getName()))
                pick = shadowOf(landing).getNextStartedActivityForResult();
            SelectProjects teams = Robolectric.buildActivity(SelectProjects.class, pick.intent).setup().get();
            assertNotNull("the calendar's team picker lists no team with a calendar", TestApp.waitForText(teams, "Atlas"));
        }
    }

    /** The calendar's filter (as its header opens it) picks the resource reservations of a resource the server lists; its team row lists one's teams. */
    @Test
    public void theFilterPicksAReservedResource() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);

            // Both chooser instances below reuse this intent, with the "everything" string as the
            // selected location.
            Intent filter = new Intent(landing, EventFilterChooserView.class).putExtra(Constants.SELECTED_LOCATION, landing.getString(R.string.everything_str));
            // the row of my teams' events lists the teams one may post to and mention
            EventFilterChooserView byTeam = Robolectric.buildActivity(EventFilterChooserView.class, filter).setup().get();
            View mine = TestApp.waitForText(byTeam, byTeam.getString(R.string.str_my_team_events_only));
            // Climbs from the label to the ListView's direct child, the row whose click the filter
            // handles.
            while (!(mine.getParent() instanceof ListView))
                mine = (View) mine.getParent();
            mine.performClick();
            IntentForResult teams = shadowOf(byTeam).getNextStartedActivityForResult();
            while (teams != null && !teams.intent.getComponent().getClassName().equals(SelectProjects.class.getName()))
                teams = shadowOf(byTeam).getNextStartedActivityForResult();
            SelectProjects myTeams = Robolectric.buildActivity(SelectProjects.class, teams.intent).setup().get();
            assertNotNull("the filter's team picker lists no team", TestApp.waitForText(myTeams, "Engineering"));

            // A fresh chooser for the resource path keeps its recorded intents apart from the team
            // picker's.
            EventFilterChooserView chooser = Robolectric.buildActivity(EventFilterChooserView.class, filter).setup().get();
            View row = TestApp.waitForText(chooser, chooser.getString(R.string.str_resource_reservation_only));
            while (!(row.getParent() instanceof ListView))
                row = (View) row.getParent();
            row.performClick();
            ListView by = TestApp.nextAlert(null).getListView(); // with office locations: by resource or by location
            by.performItemClick(by.getChildAt(0), 0, 0);
            IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
            assertEquals(ChooseHashTagsActivity.class.getName(), pick.intent.getComponent().getClassName());

            ChooseHashTagsActivity resources = Robolectric.buildActivity(ChooseHashTagsActivity.class, pick.intent).setup().get();
            TextView board = TestApp.waitForText(resources, "Board room");
            assertNotNull("the company's resources are not listed", board);
            assertNotNull(TestApp.findText(resources.getWindow().getDecorView(), "Projector"));
            // Selects the board room's row before the header action applies the choice.
            TestApp.row(board).performClick();
            resources.headerBar.getActionButton().performClick(); // apply
            // The picker's result is handed back by hand; the chooser then sets its own result,
            // which is read below.
            shadowOf(chooser).receiveResult(pick.intent, shadowOf(resources).getResultCode(), shadowOf(resources).getResultIntent());

            Intent picked = shadowOf(chooser).getResultIntent();
            assertEquals(chooser.getString(R.string.str_resource_reservation_only), picked.getStringExtra("SELECTED_EVENT_FILTER"));
            // The picked resource's id, as the server lists it, is the only entry in the list.
            assertEquals(List.of("46011"), picked.getStringArrayListExtra("resources_list"));
        }
    }
}
