/*
 * Handles the actions fired from reminder notifications: opening a reminder, dismissing it, or
 * snoozing it for 15 minutes or until tomorrow. The open action copies the reminder extras into an
 * intent for ReminderRowActivity and starts it. Dismissing cancels the shown notification and
 * stops the service. Both snooze actions first check the mobile-reminder preference, then cancel
 * the current notification and build a replacement. They then set a wake-up alarm that broadcasts
 * the replacement and all reminder extras to NotificationPublisher; if the preference is off,
 * every notification is cleared instead.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;

import java.util.Calendar;

/*Reminder Widget on Mobile*/
public class NotificationService extends Service {

	/**
	 * Cancels the notification posted under the negated reminder id (for example, "42" cancels id
	 * -42), then leaves the foreground state and stops the service, so every dismiss or snooze
	 * ends this run.
	 */
	private void cancelReminder(Intent intent) {
		String rem_id = intent.getStringExtra("rem_id");
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(-Integer.valueOf(rem_id));
		stopForeground(true);
		stopSelf();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null) {
			if(intent.getAction() != null) {
				if(intent.getAction().equals(Constants.VIEW_FEED_REMINDER_ACTION)) {
					String mlink = intent.getStringExtra("rem_mlink");
					String short_note = intent.getStringExtra("rem_shortnote");
					String source_text = intent.getStringExtra("rem_sourcetext");
					String sourceid = intent.getStringExtra("rem_sourceid");
					String actualsource = intent.getStringExtra("rem_actualsource");
					String reminderSourceFeedID = intent.getStringExtra("rem_source_feed_id");

					// The extras are re-keyed to the com.ms.engage.REMINDER_* names that
					// ReminderRowActivity reads; FLAG_ACTIVITY_NEW_TASK is needed because a
					// Service has no task to start an activity into.
					Intent feed_intent = new Intent(Intent.ACTION_MAIN);
					feed_intent.setClass(this, ReminderRowActivity.class);

					feed_intent.putExtra("com.ms.engage.REMINDER_MLINK", mlink);
					feed_intent.putExtra("com.ms.engage.REMINDER_SHORT_NOTE", short_note);
					feed_intent.putExtra("com.ms.engage.REMINDER_SOURCE_TEXT", source_text);
					feed_intent.putExtra("com.ms.engage.REMINDER_SOURCE", actualsource);
					feed_intent.putExtra("com.ms.engage.REMINDER_SOURCEID", sourceid);
					feed_intent.putExtra("com.ms.engage.REMINDER_SOURCE_FEED_ID", reminderSourceFeedID);
					feed_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(feed_intent);
					// Collapses the notification shade so the opened reminder is visible rather
					// than hidden behind it.
					sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
				}
				else if(intent.getAction().equals(Constants.CANCEL_FEED_REMINDER_ACTION)) {
					cancelReminder(intent);
				}
				else if(intent.getAction().equals(Constants.REMINDER_AFTER_15_MIN_ACTION)) {

					// Defaults to true, so a user who never touched the setting still gets snoozed
					// reminders.
					boolean mobile_reminder_on = SettingPreferencesUtility.INSTANCE.get(this)
							.getBoolean("reminder_notify_on_mobile", true);

					if(mobile_reminder_on) {
						String rem_id = intent.getStringExtra("rem_id");
						String rem_startdate = intent.getStringExtra("rem_startdate");
						String rem_starttime = intent.getStringExtra("rem_starttime");
						String rem_link = intent.getStringExtra("rem_link");
						String rem_shortnote = intent.getStringExtra("rem_shortnote");
						String rem_sourcetext = intent.getStringExtra("rem_sourcetext");
						String rem_color = intent.getStringExtra("rem_color");
						String actualsource = intent.getStringExtra("rem_actualsource");
						String sourceid = intent.getStringExtra("rem_sourceid");
						String reminderSourceFeedID = intent.getStringExtra("rem_source_feed_id");

						// Removes the notification the user just acted on before scheduling its
						// replacement.
						cancelReminder(intent);

						Calendar.getInstance();
						// Text falls back from source text to short note to link; for example, an
						// empty source text and short note "Call back" gives "Call back", and if
						// both are empty the link is shown.
						Notification notification = buildNotification(rem_sourcetext==null || TextUtils.isEmpty(rem_sourcetext)?(rem_shortnote==null || TextUtils.isEmpty(rem_shortnote)?rem_link:rem_shortnote):rem_sourcetext);
						// Passing false selects the 15-minute delay in scheduleNotification.
						scheduleNotification(notification, Integer.valueOf(rem_id), rem_sourcetext, rem_shortnote, rem_link, rem_startdate, rem_color, rem_starttime, false, actualsource, sourceid, reminderSourceFeedID);
					}
					else {
						// With mobile reminders off, the snooze is dropped and all of this app's
						// notifications are cleared, not only this reminder's.
						NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.cancelAll();
					}
				}
				else if(intent.getAction().equals(Constants.REMINDER_TOMORROW_ACTION)) {
					// Same flow as the 15-minute branch; only the delay flag passed below differs.
					boolean mobile_reminder_on = SettingPreferencesUtility.INSTANCE.get(this)
							.getBoolean("reminder_notify_on_mobile", true);

					if(mobile_reminder_on) {
						String rem_id = intent.getStringExtra("rem_id");
						String rem_startdate = intent.getStringExtra("rem_startdate");
						String rem_starttime = intent.getStringExtra("rem_starttime");
						String rem_link = intent.getStringExtra("rem_link");
						String rem_shortnote = intent.getStringExtra("rem_shortnote");
						String rem_sourcetext = intent.getStringExtra("rem_sourcetext");
						String rem_color = intent.getStringExtra("rem_color");
						String actualsource = intent.getStringExtra("rem_actualsource");
						String sourceid = intent.getStringExtra("rem_sourceid");
						String reminderSourceFeedID = intent.getStringExtra("rem_source_feed_id");

						cancelReminder(intent);

						Calendar.getInstance();
						Notification notification = buildNotification(rem_sourcetext==null || TextUtils.isEmpty(rem_sourcetext)?(rem_shortnote==null || TextUtils.isEmpty(rem_shortnote)?rem_link:rem_shortnote):rem_sourcetext);
						// Passing true selects the one-day delay.
						scheduleNotification(notification, Integer.valueOf(rem_id), rem_sourcetext, rem_shortnote, rem_link, rem_startdate, rem_color, rem_starttime, true, actualsource, sourceid, reminderSourceFeedID);
					}
					else {
						NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.cancelAll();
					}
				}
			}
		}

		// With START_STICKY the system may restart the service with a null intent, which the null
		// check at the top ignores.
		return START_STICKY;
	}

	/**
	 * Title is fixed; only the body text varies per reminder.
	 */
	private Notification buildNotification(String noteText) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle("Scheduled Notification");
		builder.setContentText(noteText);
		builder.setSmallIcon(Utility.getNotificationIcon());
		return builder.build();
	}

	private void scheduleNotification(Notification notification, int id, String rem_sourcetext, String rem_shortnote, String rem_link, String rem_startdate, String rem_color, String rem_starttime, boolean isTomorrow, String actualsource, String source_id, String sourceFeedIdFromIntent) {
		Intent notificationIntent = new Intent(this, NotificationPublisher.class);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT, rem_sourcetext );
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE, rem_shortnote );
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK, rem_link );
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE, rem_startdate );
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME, rem_starttime );
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR, rem_color );
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, actualsource);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, source_id);
		notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID,sourceFeedIdFromIntent);

		// The reminder id is the request code because extras alone do not make two PendingIntents
		// distinct, so different reminders keep separate pending alarms.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id, notificationIntent, KUtility.INSTANCE.getPendingIntentFlag());
		// fire after 15 minutes, or after one day for "tomorrow"
		long futureInMillis = System.currentTimeMillis() + 900000;
		// 86400000 ms is 24 × 60 × 60 × 1000, one full day from now, replacing the 900000 ms (15 ×
		// 60 × 1000) default.
		if(isTomorrow)
			futureInMillis = System.currentTimeMillis() + 86400000;
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; set() lets the system batch the
		// alarm, so delivery can be somewhat late.
		alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started with intents, never bound.
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
