/*
 * Receives reminder broadcasts and posts a custom high-priority notification for the reminder
 * described by the intent's extras. onReceive checks the reminder_notify_on_mobile preference
 * (true if never set) and that the reminder widget is active. showReminderNotification then builds
 * collapsed and expanded RemoteViews and attaches PendingIntents to NotificationService for
 * opening the reminder, dismissing it, and snoozing it for 15 minutes or until tomorrow. It posts
 * the notification under the negated reminder id and may then broadcast a widget refresh, limited
 * through the static reminderRequestLastFetchTime to at most one per minute within the process.
 * Exceptions are caught and printed at each stage, so a bad reminder does not crash the receiver.
 */
package com.ms.engage.reminderwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Keys of the intent extras; showReminderNotification reads all of them except NOTIFICATION.
     */
    public static String NOTIFICATION = "notification";
    public static String NOTIFICATION_ACTUAL_SOURCE = "notification_actual_source";
    public static String NOTIFICATION_COLOR = "notification-color";
    public static String NOTIFICATION_FEED_LINK = "notification-feed-link";
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_SHORT_NOTE = "notification-short-note";
    public static String NOTIFICATION_SOURCE_FEED_ID = "notification_source_feed_id";
    public static String NOTIFICATION_SOURCE_ID = "notification_source_id";
    public static String NOTIFICATION_SOURCE_TEXT = "notification-source-text";
    public static String NOTIFICATION_START_DATE = "notification-start-date";
    public static String NOTIFICATION_START_TIME = "notification_starttime";
    /**
     * Wall-clock milliseconds of the last refresh decision, 0 meaning none yet; being static, it
     * persists across broadcasts within the process.
     */
    public static long reminderRequestLastFetchTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            try {
                // Both the mobile-notify setting and an active widget are required; if either is
                // false the broadcast is dropped without any notification.
                if (SettingPreferencesUtility.INSTANCE.get(context).getBoolean("reminder_notify_on_mobile", true) && WidgetProvider.isWidgetActive(context)) {
                    showReminderNotification(context, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showReminderNotification(Context context, Intent intent) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing id defaults to 0, which is posted as notification id 0 (its negation) and
            // sent as "0" in every action intent.
            int reminderId = intent.getIntExtra(NOTIFICATION_ID, 0);
            String sourceText = intent.getStringExtra(NOTIFICATION_SOURCE_TEXT);
            // HTML in the note is converted to plain text once here, and the views and all action
            // intents carry this plain form.
            String shortNote = KUtility.INSTANCE.fromHtml(intent.getStringExtra(NOTIFICATION_SHORT_NOTE)).toString();
            String feedLink = intent.getStringExtra(NOTIFICATION_FEED_LINK);
            String startDate = intent.getStringExtra(NOTIFICATION_START_DATE);
            String color = intent.getStringExtra(NOTIFICATION_COLOR);
            String startTime = intent.getStringExtra(NOTIFICATION_START_TIME);
            String actualSource = intent.getStringExtra(NOTIFICATION_ACTUAL_SOURCE);
            String sourceId = intent.getStringExtra(NOTIFICATION_SOURCE_ID);
            String sourceFeedId = intent.getStringExtra(NOTIFICATION_SOURCE_FEED_ID);
            Log.d("NotificationPublisher", "createNotification1");
            // On Android O and later a notification is only shown on a channel that exists, so the
            // channels are built before the builder uses one.
            if (Utility.isAndroidO(context)) {
                Utility.buildNotificationChannels(context, notificationManager);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utility.getNotificationChannel(0));
            // This explicit channel id replaces the one passed to the builder's constructor.
            builder.setChannelId("mango_ch_id_2");
            Intent viewIntent = new Intent(context, NotificationService.class);
            viewIntent.setAction(Constants.VIEW_FEED_REMINDER_ACTION);
            // The id travels as a String here and in the other action intents, not as an int.
            viewIntent.putExtra("rem_id", Integer.toString(reminderId));
            viewIntent.putExtra("rem_mlink", feedLink);
            viewIntent.putExtra("rem_actualsource", actualSource);
            viewIntent.putExtra("rem_sourcetext", sourceText);
            viewIntent.putExtra("rem_shortnote", shortNote);
            viewIntent.putExtra("rem_sourceid", sourceId);
            viewIntent.putExtra("rem_source_feed_id", sourceFeedId);
            // A clock-derived request code gives each posting its own PendingIntent identity; the
            // negation sets it apart from the codes the buttons below take from the same clock.
            builder.setContentIntent(PendingIntent.getService(context, -((int) System.currentTimeMillis()), viewIntent, KUtility.INSTANCE.getPendingIntentFlag()));
            builder.setTicker(context.getResources().getString(R.string.app_name));
            builder.setSmallIcon(Utility.getNotificationIcon(context));
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            Notification notification = builder.build();
            Log.d("NotificationPublisher", "createNotification2");
            // The collapsed and expanded views inflate the same layout, but only the expanded one
            // gets the API 31 color changes and the button intents.
            RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
            // Portal builds draw the icon as a bitmap from getResources, which may be the app's
            // local resources; if that throws, the packaged app_icon resource id is used instead.
            if (context.getResources().getBoolean(R.bool.isPortalApp)) {
                try {
                    collapsedView.setImageViewBitmap(R.id.imageView, KUtility.INSTANCE.getBitmapFromDrawable(getResources(context).getDrawable(R.drawable.app_icon)));
                } catch (Exception e) {
                    collapsedView.setImageViewResource(R.id.imageView, R.drawable.app_icon);
                    e.printStackTrace();
                }
            } else {
                collapsedView.setImageViewResource(R.id.imageView, R.drawable.app_icon);
            }
            collapsedView.setTextViewText(R.id.txtview1, String.format(context.getString(R.string.str_reminder_notif_title), new Object[]{KUtility.INSTANCE.getAppName(context)}));
            // The same text rule is repeated for the expanded view. Source text becomes the title
            // with the note as summary, and the summary is hidden when the note is empty. With no
            // source text, the note becomes the title and the summary is hidden. With neither, the
            // layout's own texts stay.
            if (sourceText == null || TextUtils.isEmpty(sourceText)) {
                if (shortNote != null && !TextUtils.isEmpty(shortNote)) {
                    collapsedView.setCharSequence(R.id.title_view, "setText", shortNote);
                    collapsedView.setViewVisibility(R.id.summary_view, View.GONE);
                }
            } else {
                collapsedView.setCharSequence(R.id.title_view, "setText", sourceText);
                if (shortNote == null || TextUtils.isEmpty(shortNote)) {
                    collapsedView.setViewVisibility(R.id.summary_view, View.GONE);
                } else {
                    collapsedView.setCharSequence(R.id.summary_view, "setText", shortNote);
                }
            }
            // Assigned after build(), so the system shows these custom views instead of the
            // builder's standard template.
            notification.contentView = collapsedView;
            Log.d("NotificationPublisher", "createNotification3");
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
            // On API 31 and later, the expanded view's text is set to white in dark mode and black
            // otherwise, and its containers and buttons get transparent backgrounds.
            if (Build.VERSION.SDK_INT >= 31) {
                if (KUtility.INSTANCE.isDarkModeOn(context)) {
                    expandedView.setTextColor(R.id.txtview1, ContextCompat.getColor(context, R.color.white));
                    expandedView.setTextColor(R.id.title_view, ContextCompat.getColor(context, R.color.white));
                    expandedView.setTextColor(R.id.summary_view, ContextCompat.getColor(context, R.color.white));
                    expandedView.setTextColor(R.id.btnremindafter15min, ContextCompat.getColor(context, R.color.white));
                    expandedView.setTextColor(R.id.btnremindtomorrow, ContextCompat.getColor(context, R.color.white));
                    expandedView.setTextColor(R.id.divider1, ContextCompat.getColor(context, R.color.white));
                    expandedView.setTextColor(R.id.divider2, ContextCompat.getColor(context, R.color.white));
                } else {
                    expandedView.setTextColor(R.id.txtview1, ContextCompat.getColor(context, R.color.black));
                    expandedView.setTextColor(R.id.title_view, ContextCompat.getColor(context, R.color.black));
                    expandedView.setTextColor(R.id.summary_view, ContextCompat.getColor(context, R.color.black));
                    expandedView.setTextColor(R.id.btnremindafter15min, ContextCompat.getColor(context, R.color.black));
                    expandedView.setTextColor(R.id.btnremindtomorrow, ContextCompat.getColor(context, R.color.black));
                    expandedView.setTextColor(R.id.divider1, ContextCompat.getColor(context, R.color.black));
                    expandedView.setTextColor(R.id.divider2, ContextCompat.getColor(context, R.color.black));
                }
                expandedView.setInt(R.id.contentLinearLayout, "setBackgroundResource", R.color.transparentColor);
                expandedView.setInt(R.id.buttonLinearLayout, "setBackgroundResource", R.color.transparentColor);
                expandedView.setInt(R.id.btnremindafter15min, "setBackgroundResource", R.color.transparentColor);
                expandedView.setInt(R.id.btnremindtomorrow, "setBackgroundResource", R.color.transparentColor);
            }
            if (context.getResources().getBoolean(R.bool.isPortalApp)) {
                try {
                    expandedView.setImageViewBitmap(R.id.imageView, KUtility.INSTANCE.getBitmapFromDrawable(getResources(context).getDrawable(R.drawable.app_icon)));
                } catch (Exception e) {
                    expandedView.setImageViewResource(R.id.imageView, R.drawable.app_icon);
                    e.printStackTrace();
                }
            } else {
                expandedView.setImageViewResource(R.id.imageView, R.drawable.app_icon);
            }
            expandedView.setTextViewText(R.id.txtview1, String.format(context.getString(R.string.str_reminder_notif_title), new Object[]{KUtility.INSTANCE.getAppName(context)}));
            if (sourceText == null || TextUtils.isEmpty(sourceText)) {
                if (shortNote != null && !TextUtils.isEmpty(shortNote)) {
                    expandedView.setTextViewText(R.id.title_view, shortNote);
                    expandedView.setViewVisibility(R.id.summary_view, View.GONE);
                }
            } else {
                expandedView.setTextViewText(R.id.title_view, sourceText);
                if (shortNote == null || TextUtils.isEmpty(shortNote)) {
                    expandedView.setViewVisibility(R.id.summary_view, View.GONE);
                } else {
                    expandedView.setTextViewText(R.id.summary_view, shortNote);
                }
            }
            Log.d("NotificationPublisher", "createNotification4");
            Intent dismissIntent = new Intent(context, NotificationService.class);
            dismissIntent.setAction(Constants.CANCEL_FEED_REMINDER_ACTION);
            dismissIntent.putExtra("rem_id", Integer.toString(reminderId));
            // The cancel action carries only the id, while both snooze intents below carry every
            // field of the reminder.
            expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, PendingIntent.getService(context, (int) System.currentTimeMillis(), dismissIntent, KUtility.INSTANCE.getPendingIntentFlag()));
            Intent remindAfter15MinIntent = new Intent(context, NotificationService.class);
            remindAfter15MinIntent.setAction(Constants.REMINDER_AFTER_15_MIN_ACTION);
            remindAfter15MinIntent.putExtra("rem_id", Integer.toString(reminderId));
            remindAfter15MinIntent.putExtra("rem_startdate", startDate);
            remindAfter15MinIntent.putExtra("rem_link", feedLink);
            remindAfter15MinIntent.putExtra("rem_sourcetext", sourceText);
            remindAfter15MinIntent.putExtra("rem_shortnote", shortNote);
            remindAfter15MinIntent.putExtra("rem_color", color);
            remindAfter15MinIntent.putExtra("rem_starttime", startTime);
            remindAfter15MinIntent.putExtra("rem_actualsource", actualSource);
            remindAfter15MinIntent.putExtra("rem_sourceid", sourceId);
            remindAfter15MinIntent.putExtra("rem_source_feed_id", sourceFeedId);
            // The three button PendingIntents may share one clock-derived request code, but their
            // actions differ, so Android keeps them as separate PendingIntents.
            expandedView.setOnClickPendingIntent(R.id.btnremindafter15min, PendingIntent.getService(context, (int) System.currentTimeMillis(), remindAfter15MinIntent, KUtility.INSTANCE.getPendingIntentFlag()));
            Intent remindTomorrowIntent = new Intent(context, NotificationService.class);
            remindTomorrowIntent.setAction(Constants.REMINDER_TOMORROW_ACTION);
            remindTomorrowIntent.putExtra("rem_id", Integer.toString(reminderId));
            remindTomorrowIntent.putExtra("rem_startdate", startDate);
            remindTomorrowIntent.putExtra("rem_starttime", startTime);
            remindTomorrowIntent.putExtra("rem_link", feedLink);
            remindTomorrowIntent.putExtra("rem_sourcetext", sourceText);
            remindTomorrowIntent.putExtra("rem_shortnote", shortNote);
            remindTomorrowIntent.putExtra("rem_color", color);
            remindTomorrowIntent.putExtra("rem_actualsource", actualSource);
            remindTomorrowIntent.putExtra("rem_sourceid", sourceId);
            remindTomorrowIntent.putExtra("rem_source_feed_id", sourceFeedId);
            expandedView.setOnClickPendingIntent(R.id.btnremindtomorrow, PendingIntent.getService(context, (int) System.currentTimeMillis(), remindTomorrowIntent, KUtility.INSTANCE.getPendingIntentFlag()));
            notification.bigContentView = expandedView;
            Log.d("NotificationPublisher", "createNotification5");
            try {
                // From O on, sound, vibration and lights come from the channel, so they are
                // applied here only before O. A failure here is
                // swallowed so the notification is still posted.
                if (!Utility.isAndroidO(context)) {
                    // The notification returned by the helper is reassigned first, so the light
                    // settings below are applied to that object.
                    notification = Utility.vibrateOrPlaySound(context, notification);
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notification.ledARGB = -16711936;
                    // Lights cycle 300 ms on and 1000 ms off.
                    notification.ledOnMS = 300;
                    notification.ledOffMS = 1000;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posting under the same negated id replaces any notification already shown for this
            // reminder instead of adding a second one.
            notificationManager.notify(-reminderId, notification);
            Log.d("NotificationPublisher", "createNotification6");
            // The first post in the process sets the timestamp and refreshes at once; later posts
            // refresh only once at least a minute has passed. For example, a last time of
            // 1,000,000 ms and a now of 1,045,000 gives 0.75 minutes, so there is no refresh. A
            // now of 1,090,000 gives 1.5 minutes, so the widget refreshes and the time resets. The
            // timestamp is reset even when PushService is not running, so that skipped refresh is
            // not retried on the next post.
            if (reminderRequestLastFetchTime == 0) {
                reminderRequestLastFetchTime = System.currentTimeMillis();
                if (PushService.isRunning) {
                    Log.d("ReminderWidget", "createNotification()---1 WidgetProvider.SYNC_REFRESH");
                    // The refresh broadcast goes out only while PushService reports that it is
                    // running.
                    WidgetProvider.sendRefreshBroadcast("com.ms.engage.REMINDER_REFRESH", context);
                }
            } else if ((((double) (System.currentTimeMillis() - reminderRequestLastFetchTime)) / 60000.0d) >= 1.0d) {
                if (PushService.isRunning) {
                    Log.d("ReminderWidget", "createNotification()---2 WidgetProvider.SYNC_REFRESH");
                    WidgetProvider.sendRefreshBroadcast("com.ms.engage.REMINDER_REFRESH", context);
                }
                reminderRequestLastFetchTime = System.currentTimeMillis();
            }
            Log.d("NotificationPublisher", "createNotification7");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the app's local resource object while the EngageApp soft reference still holds an
     * instance, otherwise the context's resources. Garbage collection can clear the reference, so
     * both the reference and its content are checked.
     */
    public Resources getResources(Context context) {
        SoftReference<EngageApp> softReference = EngageApp.baseAppIntsance;
        return (softReference == null || softReference.get() == null) ? context.getResources() : EngageApp.baseAppIntsance.get().getLocalResObject();
    }
}
