package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.reminderwidget.ListItem;
import com.ms.engage.reminderwidget.NotificationPublisher;
import com.ms.engage.reminderwidget.NotificationService;
import com.ms.engage.reminderwidget.ReminderRowActivity;
import com.ms.engage.reminderwidget.ReminderWidgetFetchJobIntentService;
import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.reminderwidget.WidgetService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.NotificationsPreferences;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WidgetTest {

    /** The extras of the widget's first row (ListProvider's fill-in). */
    private static Intent rowIntent() {
        ListItem item = ReminderWidgetFetchJobIntentService.listItemList.get(0);
        return new Intent().putExtra("com.ms.engage.REMINDER_MLINK", item.reminder_mlink).putExtra("com.ms.engage.REMINDER_SHORT_NOTE", item.reminder_short_note)
                .putExtra("com.ms.engage.REMINDER_SOURCEID", item.reminder_source_id).putExtra("com.ms.engage.REMINDER_SOURCE", item.reminder_actual_source);
    }

    /** The home-screen widget added, and its refresh: the job that its update enqueues, as the job scheduler runs it; until the reminders are listed. */
    private static void refreshWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_layout);
        // the id the widget's shared refresh updates (0), which Robolectric's widget manager must know
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(0, new ComponentName(app, WidgetProvider.class));
        ReminderWidgetFetchJobIntentService.listItemList = null;
        ReminderWidgetFetchJobIntentService job = Robolectric.buildService(ReminderWidgetFetchJobIntentService.class).create().get();
        Method work = ReminderWidgetFetchJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        for (int i = 0; i < 600 && (ReminderWidgetFetchJobIntentService.listItemList == null || ReminderWidgetFetchJobIntentService.listItemList.isEmpty()); i++)
            TestApp.idle(50);
    }

    /** The home-screen widget lists the server's reminder, its row opens the reminder; the reminder's alarm posts its notification, a tap opens the reminder, "in 15 minutes" sets it again, and its close button takes it away. */
    @Test
    public void theWidgetListsTheReminderAndItsAlarmNotifies() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            Application app = RuntimeEnvironment.getApplication();
            refreshWidget();

            View row = Robolectric.buildService(WidgetService.class).create().get().onGetViewFactory(new Intent())
                    .getViewAt(0).apply(app, new FrameLayout(app));
            assertEquals("Send the release notes", ((TextView) row.findViewById(R.id.remheading)).getText().toString());
            // the row, as the widget's row template and the row's fill-in open it
            ReminderRowActivity reminder = Robolectric.buildActivity(ReminderRowActivity.class, new Intent(app, ReminderRowActivity.class)
                    .putExtras(rowIntent())).setup().get();
            Intent todos = shadowOf(reminder).getNextStartedActivity();
            assertEquals("the row does not open its to-dos", ToDoListActivity.class.getName(), todos.getComponent().getClassName());

            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
            assertNotNull("no alarm for the reminder", alarm);
            new NotificationPublisher().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification posted = shadowOf(notifications).getAllNotifications().get(0);
            View big = posted.bigContentView.apply(app, new FrameLayout(app));
            assertEquals("Send the release notes", ((TextView) big.findViewById(R.id.title_view)).getText().toString());
            Intent view = shadowOf(posted.contentIntent).getSavedIntent(); // the notification tapped opens the reminder
            Robolectric.buildService(NotificationService.class, view).create().startCommand(0, 1);
            assertEquals(ReminderRowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            big.findViewById(R.id.btnremindafter15min).performClick();
            Intent later = shadowOf(app).getNextStartedService();
            assertEquals(NotificationService.class.getName(), later.getComponent().getClassName());
            Robolectric.buildService(NotificationService.class, later).create().startCommand(0, 1);
            ShadowAlarmManager.ScheduledAlarm again = shadowOf(alarms).getNextScheduledAlarm();
            assertNotNull("the reminder is not set again", again);
            assertTrue("not in about 15 minutes", Math.abs(again.getTriggerAtMs() - System.currentTimeMillis() - 15 * 60_000) < 120_000);

            // the alarm set again posts the reminder again; its close button takes it away and sets no other
            new NotificationPublisher().onReceive(app, shadowOf(again.operation).getSavedIntent());
            Notification back = shadowOf(notifications).getAllNotifications().get(0);
            back.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.status_bar_collapse).performClick();
            Intent close = shadowOf(app).getNextStartedService();
            assertEquals(Constants.CANCEL_FEED_REMINDER_ACTION, close.getAction());
            int alarmsBefore = shadowOf(alarms).getScheduledAlarms().size();
            Robolectric.buildService(NotificationService.class, close).create().startCommand(0, 1);
            assertTrue("the reminder's notification stays", shadowOf(notifications).getAllNotifications().isEmpty());
            assertEquals("the closed reminder is set again", alarmsBefore, shadowOf(alarms).getScheduledAlarms().size());
        }
    }

    /** The reminders switch, turned off in the notification settings, stays off after the widget's next refresh (one setting on the server). */
    @Test
    public void theRemindersTurnedOffStayOffAfterTheWidgetsRefresh() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            Preferences settings = TestApp.openSettings(feeds);
            TestApp.idle(1000); // the settings' answer (get_settings)
            NotificationsPreferences notifications = NotificationPreferencesTest.open(settings);
            NotificationPreferencesTest.reminders(notifications).performClick();
            notifications.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            for (int i = 0; i < 300 && !notifications.isFinishing(); i++)
                TestApp.idle(50);

            // carol's message, as the messaging service tells of it, shows its notification, which the widget's refresh leaves
            Robolectric.buildService(MAFirebaseService.class).create().get().onMessageReceived(new RemoteMessage.Builder("engage@fcm.googleapis.com").addData("CI", "2301")
                    .addData("MI", "23501").addData("UI", "3").addData("TP", "C").addData("UC", "1").addData("payload", "Still at your desk?").build());
            NotificationManager shown = (NotificationManager) feeds.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 600 && shadowOf(shown).getNotification(2301) == null; i++)
                TestApp.idle(50);
            refreshWidget();
            assertFalse("the widget's refresh turned the reminders on again", NotificationPreferencesTest.reminders(NotificationPreferencesTest.open(settings)).isChecked());
            assertNotNull("the widget's refresh takes carol's notification away", shadowOf(shown).getNotification(2301));
        }
    }
}
