/*
 * Drives a home-screen reminder list widget. It renders each widget through RemoteViews and shares
 * the static listItemList with ReminderWidgetFetchJobIntentService, which loads the reminders.
 * onUpdate enqueues a fetch, schedules an hourly repeating alarm, and wires the title, refresh
 * button and WidgetService list adapter. Custom broadcasts come back through onReceive:
 * DATA_FETCHED redraws the list or empty view, and REMINDER_REFRESH chooses its path from a stored
 * login flag, network state and PushService.isRunning. The static service PendingIntent links
 * onUpdate, which sets the alarm, to onDisabled, which cancels it along with all notifications.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * PUSH_SERVICE_ERROR_OPEN_APP, REMINDER_REFRESH, NOT_LOGGEDIN, REMINDER_LOGOUT, DATA_FETCHED
     * and INVALID_SESSION are matched in onReceive by exact string equality. A broadcast with any
     * other action only reaches the base class.
     */
    public static final  String PUSH_SERVICE_ERROR_OPEN_APP     = "com.ms.engage.PUSH_SERVICE_ERROR_OPEN_APP";
    public static final  String REMINDER_REFRESH                = "com.ms.engage.REMINDER_REFRESH";
    public static final  String NOT_LOGGEDIN                    = "com.ms.engage.NOT_LOGGEDIN";
    public static final  String REMINDER_LOGOUT                 = "com.ms.engage.REMINDER_LOGOUT";
    public static final  String DATA_FETCHED                    = "com.ms.engage.DATA_FETCHED";
    public static final  String REMINDER_SHORT_NOTE             = "com.ms.engage.REMINDER_SHORT_NOTE";
    public static final  String REMINDER_SOURCE_ID              = "com.ms.engage.REMINDER_SOURCEID";
    public static final  String REMINDER_MLINK                  = "com.ms.engage.REMINDER_MLINK";
    public static final  String REMINDER_SOURCE                 = "com.ms.engage.REMINDER_SOURCE";
    public static final  String REMINDER_SOURCE_FEED_ID         = "com.ms.engage.REMINDER_SOURCE_FEED_ID";
    public static final  String REMINDER_SOURCE_TEXT            = "com.ms.engage.REMINDER_SOURCE_TEXT";
    public static final  String INVALID_SESSION                 = "com.ms.engage.INVALID_SESSION";
    /**
     * Holds the context from the latest onUpdate call on this receiver instance.
     */
    public        Context mContext                          = null;
    // Cached PendingIntent that launches the app.
    private              PendingIntent launchPendingIntent = null;
    /**
     * Alarm PendingIntent for the hourly fetch. It is static so onDisabled can cancel the alarm
     * that onUpdate set, even from another receiver instance in the same process. It is lost when
     * the process dies, which is why onDisabled rebuilds it.
     */
    public static        PendingIntent service             = null;

    /**
     * Returns a PendingIntent which launches the app, creating it on first use.
     */
    private PendingIntent getLaunchPendingIntent(Context context) {
        // Built once per receiver instance; later calls return the same object. With request code
        // 0 and the same launch intent, the system hands back a matching PendingIntent if one
        // already exists.
        if (launchPendingIntent == null) {
            Intent launchIntent     = null;
            // The package's launcher activity intent; getLaunchIntentForPackage returns null when
            // the package has none.
            launchIntent            = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchPendingIntent     = PendingIntent.getActivity(context, 0, launchIntent, KUtility.INSTANCE.getPendingIntentFlag());
        }

        return launchPendingIntent;
    }

    /**
     * True when at least one instance of this widget is placed. For example, two placed widgets
     * give an id array of length 2.
     */
    public static boolean isWidgetActive(Context context) {
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        return appWidgetIds.length > 0;
    }

    /**
     * Sends the action as an explicit broadcast to this provider alone, so it comes back through
     * onReceive. No widget id extra is added, so handlers reading EXTRA_APPWIDGET_ID get their
     * fallback of 0.
     */
    public static void sendRefreshBroadcast(String action, Context context) {
        Intent i = new Intent(action);
        i.setComponent(new ComponentName(context, WidgetProvider.class));
        context.sendBroadcast(i);
    }

    /**
     * Cancels the notification alarm of every reminder in the shared fetched list, then empties
     * that list, so a second call finds nothing to cancel.
     */
    public void cancelAllReminders(Context context) {
        if(ReminderWidgetFetchJobIntentService.listItemList != null){
            for(int i = 0, size = ReminderWidgetFetchJobIntentService.listItemList.size(); i<size; i++) {
                // The request code is the reminder id parsed as an integer, e.g. "42" gives 42. A
                // non-numeric id throws NumberFormatException, which leaves the loop before the
                // list is cleared.
                int pendingIntentId = Integer.valueOf(ReminderWidgetFetchJobIntentService.listItemList.get(i).reminder_id);

                if (context != null) {
                    // An alarm is only cancelled if this PendingIntent matches the scheduled one:
                    // same NotificationPublisher component and same request code, with extras not
                    // counted.
                    Intent intent = new Intent(context, NotificationPublisher.class);
                    PendingIntent sender = PendingIntent.getBroadcast(context, pendingIntentId, intent, KUtility.INSTANCE.getPendingIntentFlagEvent());
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(sender);
                    Log.d("ReminderWidget", "Alarm Cancel for >>>>>>>>>::" + pendingIntentId);
                }
            }
            // Cleared even when context is null and no alarm was cancelled.
            ReminderWidgetFetchJobIntentService.listItemList.clear();
        }
    }


    /**
     * Builds a broadcast back to this provider with the given action. The intent and request code
     * 0 don't vary per widget, so every widget's button shares one PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, KUtility.INSTANCE.getPendingIntentFlag());
    }

    public Resources getResources(Context context) {
        // Uses the resources object from the running app instance when its holder is set and still
        // holds one; otherwise falls back to the context's own resources.
        if(EngageApp.baseAppIntsance == null || EngageApp.baseAppIntsance.get() == null) {
            return context.getResources();
        } else {
            return EngageApp.baseAppIntsance.get().getLocalResObject();
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed; the whole teardown is skipped while
        // AppManager.isMangoCalendar is set.
        if(!AppManager.isMangoCalendar){
            Log.d("ReminderWidget","WidgetProvider - onDisabled() - Start");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // service is null if onUpdate never ran in this process; then it is rebuilt with the
            // same intent and request code so the alarm set earlier can still be cancelled.
            if (service == null) {
                // The rebuilt intent lacks onUpdate's fetch extra, but PendingIntent matching
                // ignores extras, so it still matches the alarm.
                Intent alarmIntent = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                service = PendingIntent.getService(context, 0, alarmIntent, KUtility.INSTANCE.getPendingIntentFlagCancel());
            }
            if(alarmManager!=null && service!=null) {
                alarmManager.cancel(service);
            }

            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted, not only reminder ones.
            notifManager.cancelAll();

            // Enqueues the fetch service with the SET_REMINDER_NOTIFICATION_FLAG_FALSE extra, the
            // counterpart of the TRUE extra that onEnabled sends.
            Intent i = new Intent(context, ReminderWidgetFetchJobIntentService.class);
            i.putExtra("SET_REMINDER_NOTIFICATION_FLAG_FALSE", "FALSE");
            ReminderWidgetFetchJobIntentService.enqueueWork(context, i);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
        Log.d("ReminderWidget","WidgetProvider - onEnabled() - Start");

        // Enqueues the fetch service with the SET_REMINDER_NOTIFICATION_FLAG_TRUE extra, which
        // onDisabled later reverses.
        Intent i = new Intent(context, ReminderWidgetFetchJobIntentService.class);
        i.putExtra("SET_REMINDER_NOTIFICATION_FLAG_TRUE", "TRUE");
        ReminderWidgetFetchJobIntentService.enqueueWork(context, i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Dispatches on the action. After the matching branch, super.onReceive at the end still
        // routes the standard widget actions.
        final String action = intent.getAction();
        // Widget updates, fetched data and the push-service error share one render path that
        // redraws from the shared list before any action-specific step.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || action.equals(DATA_FETCHED) || action.equals(PUSH_SERVICE_ERROR_OPEN_APP)) {
            Log.d("ReminderWidget", "WidgetProvider - onReceive() - ::" + action);
            AppWidgetManager appWidgetManager            = AppWidgetManager.getInstance(context);

            // Each RemoteViews starts from the bare layout, so the refresh button is shown and the
            // spinner hidden to end any loading state a refresh left on screen.
            RemoteViews       remoteViews                = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);

            // Failures while styling or formatting the sync time are printed, and the widget is
            // still updated below with whatever was set.
            try {
                updateWidgetUI(context, remoteViews);
                remoteViews.setViewVisibility(R.id.last_synced_at, View.VISIBLE);
                String value = context.getString(R.string.reminder_last_synced);
                // The resource's format placeholder is filled with the current time as formatted
                // by TimeUtility.
                String updatedValue = String.format(value, TimeUtility.formatTimeOfReminderToString(System.currentTimeMillis()));

                remoteViews.setTextViewText(R.id.last_synced_at, updatedValue);
            } catch (Exception e){
                e.printStackTrace();
            }

            // A non-null empty list shows the empty view and hides the list. A null list takes the
            // else branch and keeps the list visible.
            if(ReminderWidgetFetchJobIntentService.listItemList != null && ReminderWidgetFetchJobIntentService.listItemList.size() == 0) {
                remoteViews.setTextViewText(R.id.reminder_empty_view, context.getString(R.string.empty_string));
                remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
                launchPendingIntent = getLaunchPendingIntent(context);
                // Tapping the empty view opens the app.
                remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);

                // Falls back to id 0 when the intent carries no widget id; every widget is updated
                // again below.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } else {
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.GONE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.VISIBLE);
            }

            // The data-changed notice makes each widget's list adapter reload from WidgetService
            // before the views are pushed to every placed widget.
            ComponentName cnUpdate = new ComponentName(context, WidgetProvider.class);
            // now update all widgets
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(cnUpdate),
                    R.id.listViewWidget);
            appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(cnUpdate), remoteViews);

            // The error action opens the app's launcher activity only after the widgets are
            // redrawn.
            if (action.equals(PUSH_SERVICE_ERROR_OPEN_APP)){
                Intent openAppIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(openAppIntent);
            }else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
                // A true value, which is also the default when the key is absent, routes to
                // NOT_LOGGEDIN. A false value requests a refresh only while PushService is
                // running.
                boolean isLastUserLoggedIn        = PulsePreferencesUtility.INSTANCE.get(context).getBoolean("last_logged_in", true);
                if (isLastUserLoggedIn){
                    sendRefreshBroadcast(NOT_LOGGEDIN, context);
                }else{
                    final boolean isPushServiceRunning = PushService.isRunning;
                    if(isPushServiceRunning && isPushServiceRunning){
                        Log.d("ReminderWidget","WidgetProvider - onReceive() - calling REMINDER_REFRESH");
                        // Re-enters onReceive on the REMINDER_REFRESH branch as a separate
                        // broadcast.
                        sendRefreshBroadcast(REMINDER_REFRESH, context);
                    }
                }
            }
        } else if (action.equals(REMINDER_REFRESH)){

            Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH");

            SharedPreferences preferences    = PulsePreferencesUtility.INSTANCE.get(context);
            AppWidgetManager  appWidgetManager = AppWidgetManager.getInstance(context);
            RemoteViews       remoteViews                = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            ComponentName cnUpdate = new ComponentName(context, WidgetProvider.class);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            // Applies title, colors and icon before the branches below choose the refresh-button
            // and spinner state.
            updateWidgetUI(context, remoteViews);

            // Same flag rule as the update path: false leads to a fetch attempt, true to the
            // not-logged-in view.
            boolean isLastUserLoggedIn = preferences.getBoolean("last_logged_in", true);
            if(!isLastUserLoggedIn){

                // Without network nothing is fetched and the refresh button is restored.
                if(Utility.isNetworkAvailable(context)){
                    boolean pushSessionIsRunning = PushService.isRunning;
                    // When PushService is not running, the fetch runs directly on a new service
                    // object. When it is running, work is enqueued to the job service instead.
                    // Both paths first swap the refresh button for the spinner.
                    if(!pushSessionIsRunning) {
                        Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH--service running ");

                        // Update the metadata
                        remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.GONE);
                        remoteViews.setViewVisibility(R.id.progress_large, View.VISIBLE);
                        // The spinner is pushed before the fetch starts so it is visible during
                        // it; the same views then go to every placed widget.
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(cnUpdate), remoteViews);

                        ReminderWidgetFetchJobIntentService fetchJobIntentService = new ReminderWidgetFetchJobIntentService ();
                        // Called on the thread running onReceive, which for a broadcast receiver
                        // is the main thread.
                        fetchJobIntentService.getReminderDataFromServerAndParse(context);

                    } else {
                        Log.d("ReminderWidget", "WidgetProvider - onReceive() - Inside REMINDER_REFRESH ReminderWidgetFetchJobIntentService");

                        remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.GONE);
                        remoteViews.setViewVisibility(R.id.progress_large, View.VISIBLE);
                        Intent service = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                        Log.d("ReminderWidget", "WidgetProvider - onReceive() - SYNC_REFRESH");
                        // Forwards the widget id, which is 0 when none arrived with the broadcast.
                        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        ReminderWidgetFetchJobIntentService.enqueueWork(context, service);
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(cnUpdate), remoteViews);
                    }

                } else {
                    Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH Else");
                    // Restores the idle state so the user can tap refresh again once online.
                    remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.progress_large, View.GONE);

                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(cnUpdate), remoteViews);

                }

            } else {
                Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH Logout");

                // User is not logged in, so refresh the list and show the not-logged-in message.
                int [] ids = appWidgetManager.getAppWidgetIds(cnUpdate);
                appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.listViewWidget);

                // And update the UI
                remoteViews.setTextViewText(R.id.reminder_empty_view,String.format(context.getString(R.string.reminder_str_not_logged_in),KUtility.INSTANCE.getAppName(context)));
                launchPendingIntent = getLaunchPendingIntent(context);
                remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);
                remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
                // Blanks and hides the sync time so no value from an earlier fetch stays visible.
                remoteViews.setTextViewText(R.id.last_synced_at, "");
                remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);


                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Posted notifications are cleared once the widget shows the logged-out state.
                notifManager.cancelAll();
            }
        }else if (action.equals(REMINDER_LOGOUT)){
            // Cancels every scheduled reminder alarm and empties the shared list; the widget views
            // are left as they are.
            cancelAllReminders(context);
        }else if (action.equals(NOT_LOGGEDIN)){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d("ReminderWidget", "WidgetProvider - onReceive() - NOT_LOGGEDIN");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Hides refresh, spinner and sync time, leaving taps on the title and message to open
            // the app as the only action.
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.GONE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            launchPendingIntent = getLaunchPendingIntent(context);
            remoteViews.setOnClickPendingIntent(R.id.title,launchPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);
            // The message is read through getResources(context), so it comes from the app
            // instance's resources when available, and is formatted with the app name.
            remoteViews.setTextViewText(R.id.reminder_empty_view, String.format(getResources(context).getString(R.string.reminder_str_not_logged_in), KUtility.INSTANCE.getAppName(context)));
            remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
            remoteViews.setTextViewText(R.id.last_synced_at, "");
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            // Runs after the message is set; it rewrites the title text and colors but keeps the
            // empty-view text and click targets set above.
            updateWidgetUI(context, remoteViews);
            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)),
                    R.id.listViewWidget);
            // Only the intent's widget id is updated, which is 0 when absent, as with
            // sendRefreshBroadcast. Other widgets get only the data-changed notice.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancelAll();

        } else if(action.equals(INVALID_SESSION)){

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d("ReminderWidget", "WidgetProvider - onReceive() - INVALID_SESSION");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Unlike the logged-out state, the refresh button stays visible so the user can retry.
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
            launchPendingIntent = getLaunchPendingIntent(context);
            remoteViews.setOnClickPendingIntent(R.id.title,launchPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, launchPendingIntent);
            updateWidgetUI(context, remoteViews);
            // Asks each widget's list to reload, while the error text below shows in the empty
            // view in place of the list.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), R.id.listViewWidget);
            remoteViews.setTextViewText(R.id.reminder_empty_view, context.getString(R.string.reminder_str_error));
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
            remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            // Sends the error state to the intent's widget and then to every placed widget.
            appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);
        }
        // Runs for every action, so ACTION_APPWIDGET_UPDATE still reaches onUpdate after the
        // redraw above, and enable and disable broadcasts reach onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        Log.d("ReminderWidget","WidgetProvider - onUpdate() - Start");

        mContext = context;

        for (int appWidgetId : appWidgetIds) {
            // Skipped while the fetch service reports it is running, so no second fetch is queued
            // and the alarm is not rescheduled. The view setup below still runs for every id.
            if(!ReminderWidgetFetchJobIntentService.isRemoteFetchServiceRunning) {
                Intent serviceIntent = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                ReminderWidgetFetchJobIntentService.enqueueWork(context, serviceIntent);

                // Schedule an hourly calendar reminder fetch, starting at the top of the current hour.
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();
                // Truncating to the hour gives a start in the past, e.g. 14:37:12.500 becomes
                // 14:00:00.000. The first alarm then fires right away, followed by 15:00, 16:00
                // and so on.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Intent alarmIntent = new Intent(context, ReminderWidgetFetchJobIntentService.class);

                alarmIntent.putExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA", "1");
                // Created once per process and reused, so onDisabled cancels this same
                // PendingIntent.
                if (service == null){
                    service = PendingIntent.getService(context, 0, alarmIntent, KUtility.INSTANCE.getPendingIntentFlagCancel());
                }
                // RTC alarms don't wake a sleeping device. Setting the same PendingIntent again
                // replaces the earlier alarm rather than adding one.
                alarmManager.setRepeating(AlarmManager.RTC,calendar.getTime().getTime(), AlarmManager.INTERVAL_HOUR,service);
            }

            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // Title is the format resource filled with the app name; updateWidgetUI below sets it
            // the same way again.
            remoteViews.setTextViewText(R.id.title, String.format(getResources(context).getString(R.string.reminder_list_title), KUtility.INSTANCE.getAppName(context)));
            // Built per widget instead of through the cached launch intent. With request code 0
            // and the same launch intent, it resolves to the same PendingIntent.
            PendingIntent launchIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                    KUtility.INSTANCE.getPendingIntentFlag());

            remoteViews.setOnClickPendingIntent(R.id.title, launchIntent);

            // Tapping refresh sends REMINDER_REFRESH to this provider.
            remoteViews.setOnClickPendingIntent(R.id.btn_refresh_reminder,
                    getPendingSelfIntent(context, REMINDER_REFRESH, appWidgetId));

            // Set up the RemoteViews object to use a RemoteViews adapter.
            // This adapter connects to a RemoteViewsService  through the specified intent.
            final Intent widgetListIntent = new Intent(context, WidgetService.class);
            remoteViews.setRemoteAdapter(R.id.listViewWidget, widgetListIntent);

            // Clicking a list row opens ReminderRowActivity
            final Intent itemActivityIntent = new Intent(context, ReminderRowActivity.class);

            // Collection rows can't carry their own PendingIntents, so a row click fires this
            // template merged with any fill-in intent the row sets. The parent stack makes back
            // navigation follow any parent declared for ReminderRowActivity.
            final PendingIntent itemActivityPendingIntent = TaskStackBuilder.create(context).addNextIntentWithParentStack(itemActivityIntent).getPendingIntent(0, KUtility.INSTANCE.getPendingIntentFlag());

            remoteViews.setPendingIntentTemplate(R.id.listViewWidget,
                    itemActivityPendingIntent);

            // The list shows reminder_empty_view whenever the adapter has no rows.
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);

            updateWidgetUI(context, remoteViews);

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Applies the shared branding: the title with the app name, theme color for the empty-view
     * text and header, and, when isPortalApp is set, the app icon. Callers run it on each redraw
     * because every RemoteViews here starts from the bare layout.
     */
    public void updateWidgetUI(Context context, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.title, String.format(getResources(context).getString(R.string.reminder_list_title), KUtility.INSTANCE.getAppName(context)));
        remoteViews.setTextColor(R.id.reminder_empty_view, getResources(context).getColor(R.color.theme_color));
        // The icon is only replaced when the isPortalApp resource flag is true; otherwise the
        // layout's own image stays.
        if(context.getResources().getBoolean(R.bool.isPortalApp)) {
            try {
                Drawable drawable = getResources(context).getDrawable(R.drawable.app_icon);
                // Converted to a bitmap because RemoteViews takes images as a bitmap or a resource
                // id. Any failure falls back to the app_notif resource.
                Bitmap appIcon = KUtility.INSTANCE.getBitmapFromDrawable(drawable);
                remoteViews.setImageViewBitmap(R.id.app_icon, appIcon);
            }catch (Exception e){
                remoteViews.setImageViewResource(R.id.app_icon, R.drawable.app_notif);
                e.printStackTrace();
            }

        }
        // setBackgroundColor is called on the header view by method name, since RemoteViews
        // applies changes only through such remotable setters.
        remoteViews.setInt(R.id.widget_header_layout, "setBackgroundColor", getResources(context).getColor(R.color.theme_color));
    }




}
