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

/**
 * Handles a scheduled reminder broadcast. It builds custom collapsed and expanded notification
 * views whose taps and buttons route to NotificationService.
 */
public class NotificationPublisher extends BroadcastReceiver {
    /**
     * Extra keys that the broadcast intent must carry for the reminder's fields to reach this
     * receiver.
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
     * Time in ms of the last widget refresh request, with 0 meaning none sent yet. It is static,
     * so it resets when the process restarts.
     */
    public static long reminderRequestLastFetchTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored. Any exception is printed and swallowed, so one bad reminder
        // never crashes the receiver.
        if (intent != null) {
            try {
                // Notifies only when the setting is on (true when unset) and the widget is active.
                if (SettingPreferencesUtility.INSTANCE.get(context).getBoolean("reminder_notify_on_mobile", true) && WidgetProvider.isWidgetActive(context)) {
                    showReminderNotification(context, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showReminderNotification(Context context, Intent intent) {
        RemoteViews remoteViews;
        Context context2 = context;
        try {
            NotificationManager notificationManager = (NotificationManager) context2.getSystemService("notification");
            // Defaults to 0 when the extra is absent. The notification is later posted under the
            // negated id.
            int intExtra = intent.getIntExtra(NOTIFICATION_ID, 0);
            String stringExtra = intent.getStringExtra(NOTIFICATION_SOURCE_TEXT);
            // The short note arrives as HTML. It is converted to plain text once, and that text is
            // what the views and the action intents carry.
            String obj = KUtility.INSTANCE.fromHtml(intent.getStringExtra(NOTIFICATION_SHORT_NOTE)).toString();
            String stringExtra2 = intent.getStringExtra(NOTIFICATION_FEED_LINK);
            String stringExtra3 = intent.getStringExtra(NOTIFICATION_START_DATE);
            String stringExtra4 = intent.getStringExtra(NOTIFICATION_COLOR);
            String stringExtra5 = intent.getStringExtra(NOTIFICATION_START_TIME);
            String stringExtra6 = intent.getStringExtra(NOTIFICATION_ACTUAL_SOURCE);
            String stringExtra7 = intent.getStringExtra(NOTIFICATION_SOURCE_ID);
            String stringExtra8 = intent.getStringExtra(NOTIFICATION_SOURCE_FEED_ID);
            Log.d("NotificationPublisher", "createNotification1");
            // Channels must exist before the builder references one. Releases before O have no
            // channels.
            if (Utility.isAndroidO(context)) {
                Utility.buildNotificationChannels(context2, notificationManager);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context2, Utility.getNotificationChannel(0));
            // Overrides the channel passed to the constructor.
            builder.setChannelId("mango_ch_id_2");
            Intent intent2 = new Intent(context2, NotificationService.class);
            intent2.setAction(Constants.VIEW_FEED_REMINDER_ACTION);
            intent2.putExtra("rem_id", Integer.toString(intExtra));
            intent2.putExtra("rem_mlink", stringExtra2);
            intent2.putExtra("rem_actualsource", stringExtra6);
            intent2.putExtra("rem_sourcetext", stringExtra);
            intent2.putExtra("rem_shortnote", obj);
            intent2.putExtra("rem_sourceid", stringExtra7);
            intent2.putExtra("rem_source_feed_id", stringExtra8);
            // The request code comes from the clock, so each posted reminder gets its own
            // PendingIntent instead of reusing an earlier one's extras. It is negated here while
            // the button intents below use the positive value.
            builder.setContentIntent(PendingIntent.getService(context2, -((int) System.currentTimeMillis()), intent2, KUtility.INSTANCE.getPendingIntentFlag()));
            builder.setTicker(context2.getResources().getString(R.string.app_name));
            builder.setSmallIcon(Utility.getNotificationIcon(context2));
            builder.setAutoCancel(true);
            // 1 is NotificationCompat.PRIORITY_HIGH.
            builder.setPriority(1);
            Notification build = builder.build();
            Log.d("NotificationPublisher", "createNotification2");
            RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
            // Portal builds load the icon through getResources(), which may return the app's own
            // resource object. If that fails, the plain resource id is used instead.
            if (context.getResources().getBoolean(R.bool.isPortalApp)) {
                try {
                    remoteViews2.setImageViewBitmap(R.id.imageView, KUtility.INSTANCE.getBitmapFromDrawable(getResources(context2).getDrawable(R.drawable.app_icon)));
                } catch (Exception e) {
                    remoteViews2.setImageViewResource(R.id.imageView, R.drawable.app_icon);
                    e.printStackTrace();
                }
            } else {
                remoteViews2.setImageViewResource(R.id.imageView, R.drawable.app_icon);
            }
            remoteViews2.setTextViewText(R.id.txtview1, String.format(context2.getString(R.string.str_reminder_notif_title), new Object[]{KUtility.INSTANCE.getAppName(context2)}));
            // The title shows the source text if present; otherwise it shows the note, with the
            // summary hidden. The summary shows the note only when both exist. If both are empty,
            // the layout's own text stays.
            if (stringExtra == null || TextUtils.isEmpty(stringExtra)) {
                if (obj != null && !TextUtils.isEmpty(obj)) {
                    remoteViews2.setCharSequence(R.id.title_view, "setText", obj);
                    // 8 is View.GONE.
                    remoteViews2.setViewVisibility(R.id.summary_view, 8);
                }
                remoteViews = remoteViews2;
            } else {
                remoteViews2.setCharSequence(R.id.title_view, "setText", stringExtra);
                if (obj == null || TextUtils.isEmpty(obj)) {
                    remoteViews = remoteViews2;
                    remoteViews.setViewVisibility(R.id.summary_view, 8);
                } else {
                    remoteViews2.setCharSequence(R.id.summary_view, "setText", obj);
                    remoteViews = remoteViews2;
                }
            }
            build.contentView = remoteViews;
            Log.d("NotificationPublisher", "createNotification3");
            // The expanded view is built separately from the same layout and also wires the
            // dismiss and snooze buttons.
            RemoteViews remoteViews3 = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
            // From API 31, the layout backgrounds are made transparent and the text colour follows
            // dark mode, so the content sits on the system-drawn background.
            if (Build.VERSION.SDK_INT >= 31) {
                if (KUtility.INSTANCE.isDarkModeOn(context2)) {
                    remoteViews3.setTextColor(R.id.txtview1, ContextCompat.getColor(context2, R.color.white));
                    remoteViews3.setTextColor(R.id.title_view, ContextCompat.getColor(context2, R.color.white));
                    remoteViews3.setTextColor(R.id.summary_view, ContextCompat.getColor(context2, R.color.white));
                    remoteViews3.setTextColor(R.id.btnremindafter15min, ContextCompat.getColor(context2, R.color.white));
                    remoteViews3.setTextColor(R.id.btnremindtomorrow, ContextCompat.getColor(context2, R.color.white));
                    remoteViews3.setTextColor(R.id.divider1, ContextCompat.getColor(context2, R.color.white));
                    remoteViews3.setTextColor(R.id.divider2, ContextCompat.getColor(context2, R.color.white));
                } else {
                    remoteViews3.setTextColor(R.id.txtview1, ContextCompat.getColor(context2, R.color.black));
                    remoteViews3.setTextColor(R.id.title_view, ContextCompat.getColor(context2, R.color.black));
                    remoteViews3.setTextColor(R.id.summary_view, ContextCompat.getColor(context2, R.color.black));
                    remoteViews3.setTextColor(R.id.btnremindafter15min, ContextCompat.getColor(context2, R.color.black));
                    remoteViews3.setTextColor(R.id.btnremindtomorrow, ContextCompat.getColor(context2, R.color.black));
                    remoteViews3.setTextColor(R.id.divider1, ContextCompat.getColor(context2, R.color.black));
                    remoteViews3.setTextColor(R.id.divider2, ContextCompat.getColor(context2, R.color.black));
                }
                remoteViews3.setInt(R.id.contentLinearLayout, "setBackgroundResource", R.color.transparentColor);
                remoteViews3.setInt(R.id.buttonLinearLayout, "setBackgroundResource", R.color.transparentColor);
                remoteViews3.setInt(R.id.btnremindafter15min, "setBackgroundResource", R.color.transparentColor);
                remoteViews3.setInt(R.id.btnremindtomorrow, "setBackgroundResource", R.color.transparentColor);
            }
            if (context.getResources().getBoolean(R.bool.isPortalApp)) {
                try {
                    remoteViews3.setImageViewBitmap(R.id.imageView, KUtility.INSTANCE.getBitmapFromDrawable(getResources(context2).getDrawable(R.drawable.app_icon)));
                } catch (Exception e2) {
                    remoteViews3.setImageViewResource(R.id.imageView, R.drawable.app_icon);
                    e2.printStackTrace();
                }
            } else {
                remoteViews3.setImageViewResource(R.id.imageView, R.drawable.app_icon);
            }
            remoteViews3.setTextViewText(R.id.txtview1, String.format(context2.getString(R.string.str_reminder_notif_title), new Object[]{KUtility.INSTANCE.getAppName(context2)}));
            if (stringExtra == null || TextUtils.isEmpty(stringExtra)) {
                if (obj != null && !TextUtils.isEmpty(obj)) {
                    remoteViews3.setTextViewText(R.id.title_view, obj);
                    remoteViews3.setViewVisibility(R.id.summary_view, 8);
                }
            } else {
                remoteViews3.setTextViewText(R.id.title_view, stringExtra);
                if (obj == null || TextUtils.isEmpty(obj)) {
                    remoteViews3.setViewVisibility(R.id.summary_view, 8);
                } else {
                    remoteViews3.setTextViewText(R.id.summary_view, obj);
                }
            }
            Log.d("NotificationPublisher", "createNotification4");
            Intent intent3 = new Intent(context2, NotificationService.class);
            intent3.setAction(Constants.CANCEL_FEED_REMINDER_ACTION);
            intent3.putExtra("rem_id", Integer.toString(intExtra));
            // The three button intents may share one request code from the clock. Their distinct
            // actions still keep them as separate PendingIntents.
            remoteViews3.setOnClickPendingIntent(R.id.status_bar_collapse, PendingIntent.getService(context2, (int) System.currentTimeMillis(), intent3, KUtility.INSTANCE.getPendingIntentFlag()));
            Intent intent4 = new Intent(context2, NotificationService.class);
            intent4.setAction(Constants.REMINDER_AFTER_15_MIN_ACTION);
            intent4.putExtra("rem_id", Integer.toString(intExtra));
            // The snooze intents carry the full reminder data, while the dismiss intent carries
            // only the id.
            intent4.putExtra("rem_startdate", stringExtra3);
            intent4.putExtra("rem_link", stringExtra2);
            intent4.putExtra("rem_sourcetext", stringExtra);
            intent4.putExtra("rem_shortnote", obj);
            intent4.putExtra("rem_color", stringExtra4);
            intent4.putExtra("rem_starttime", stringExtra5);
            intent4.putExtra("rem_actualsource", stringExtra6);
            intent4.putExtra("rem_sourceid", stringExtra7);
            intent4.putExtra("rem_source_feed_id", stringExtra8);
            remoteViews3.setOnClickPendingIntent(R.id.btnremindafter15min, PendingIntent.getService(context2, (int) System.currentTimeMillis(), intent4, KUtility.INSTANCE.getPendingIntentFlag()));
            Intent intent5 = new Intent(context2, NotificationService.class);
            intent5.setAction(Constants.REMINDER_TOMORROW_ACTION);
            intent5.putExtra("rem_id", Integer.toString(intExtra));
            intent5.putExtra("rem_startdate", stringExtra3);
            intent5.putExtra("rem_starttime", stringExtra5);
            intent5.putExtra("rem_link", stringExtra2);
            intent5.putExtra("rem_sourcetext", stringExtra);
            intent5.putExtra("rem_shortnote", obj);
            intent5.putExtra("rem_color", stringExtra4);
            intent5.putExtra("rem_actualsource", stringExtra6);
            intent5.putExtra("rem_sourceid", stringExtra7);
            intent5.putExtra("rem_source_feed_id", stringExtra8);
            remoteViews3.setOnClickPendingIntent(R.id.btnremindtomorrow, PendingIntent.getService(context2, (int) System.currentTimeMillis(), intent5, KUtility.INSTANCE.getPendingIntentFlag()));
            build.bigContentView = remoteViews3;
            Log.d("NotificationPublisher", "createNotification5");
            try {
                // From O on, sound, vibration and lights come from the channel, so they are
                // applied here only before O. Flag 1 is FLAG_SHOW_LIGHTS. A failure here is
                // swallowed so the notification is still posted.
                if (!Utility.isAndroidO(context)) {
                    build = Utility.vibrateOrPlaySound(context2, build);
                    build.flags |= 1;
                    build.ledARGB = -16711936;
                    build.ledOnMS = 300;
                    build.ledOffMS = 1000;
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // Posted under -id. Posting again with the same id replaces the earlier notification.
            notificationManager.notify(-intExtra, build);
            Log.d("NotificationPublisher", "createNotification6");
            // Widget refresh is throttled. The first reminder in a process sends it at once (when
            // PushService is running). Later ones send it only after at least 60000 ms, e.g. 90000
            // ms gives 1.5. The timestamp is updated even when PushService is not running.
            if (reminderRequestLastFetchTime == 0) {
                reminderRequestLastFetchTime = System.currentTimeMillis();
                if (PushService.isRunning) {
                    Log.d("ReminderWidget", "createNotification()---1 WidgetProvider.SYNC_REFRESH");
                    WidgetProvider.sendRefreshBroadcast("com.ms.engage.REMINDER_REFRESH", context2);
                }
            } else if ((((double) (System.currentTimeMillis() - reminderRequestLastFetchTime)) / 60000.0d) >= 1.0d) {
                if (PushService.isRunning) {
                    Log.d("ReminderWidget", "createNotification()---2 WidgetProvider.SYNC_REFRESH");
                    WidgetProvider.sendRefreshBroadcast("com.ms.engage.REMINDER_REFRESH", context2);
                }
                reminderRequestLastFetchTime = System.currentTimeMillis();
            }
            Log.d("NotificationPublisher", "createNotification7");
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Uses the app's local resource object while the app instance is still reachable through its
     * soft reference. Otherwise it falls back to the context's resources.
     */
    public Resources getResources(Context context) {
        SoftReference<EngageApp> softReference = EngageApp.baseAppIntsance;
        return (softReference == null || softReference.get() == null) ? context.getResources() : EngageApp.baseAppIntsance.get().getLocalResObject();
    }
}
