/*
 * Keeps the reminder widget's data current. Queued work either posts the user's mobile
 * notification setting or requests the reminder list, in both cases only when the user is logged
 * in and the push service is running. The reminder response (request type 409) arrives in
 * gotResponse and goes through processResult. That path either falls back to reminders stored in
 * the database or replaces Cache.reminderArrayList with the sorted server list and saves it on a
 * background thread. It then builds widget rows in the static listItemList, schedules or cancels
 * an alarm for each reminder, and broadcasts a refresh to WidgetProvider. fetchRemindersFromServer
 * runs the same steps over OkHttp and raw JSON. Both paths must snapshot the old cache into
 * previousReminders before replacing it, so that alarms for reminders that disappeared can be
 * cancelled afterwards.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Reminder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ReminderWidgetTable;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderWidgetFetchJobIntentService extends JobIntentService implements IHttpTransactionListener {

    /**
     * Set to true by enqueueWork before the job is queued and back to false in onDestroy, so it is
     * true from the moment work is requested until the service is destroyed.
     */
    public static boolean isRemoteFetchServiceRunning = false;
    private final Random rc = new Random();
    private final String logTag = "ReminderWidgetFetchJobIntentService";
    /**
     * Copy of the cached reminders taken just before a refresh. Entries whose id appears in the
     * new list are removed as the new list is walked, so the entries left over are reminders that
     * vanished, and their alarms are then cancelled.
     */
    ArrayList<Reminder> previousReminders;
    /**
     * Widget rows rebuilt on each fetch. It is static, so it outlives this service instance, and
     * it is reset to an empty list when a fetch starts.
     */
    public static ArrayList<ListItem> listItemList;
    /**
     * Last reminder list parsed from the server. After sorting, it becomes the same list object as
     * Cache.reminderArrayList.
     */
    public static ArrayList<Reminder> listReminderList;
    /**
     * Whether reminders should raise notifications on this device. It comes from the server on
     * success, or from the stored preference (default true) on the error fallback.
     */
    boolean notifyOnMobile = false;
    private Handler handler = new Handler();
    /**
     * Created in onHandleWork. Methods that call weakService.get() therefore need onHandleWork to
     * have run on this instance first; this includes the background database threads.
     */
    private WeakReference<ReminderWidgetFetchJobIntentService> weakService;

    /**
     * Marks the service as running before the work is queued. The fixed job id 1000 must stay the
     * same for every enqueue of this class, because JobIntentService requires one id per service
     * class.
     */
    public static void enqueueWork(Context context, Intent work) {
        ReminderWidgetFetchJobIntentService.setRemoteFetchServiceRunning(true);
        enqueueWork(context, ReminderWidgetFetchJobIntentService.class, 1000, work);
    }

    public static void setRemoteFetchServiceRunning(boolean isRemoteFetchServiceRunning) {
        ReminderWidgetFetchJobIntentService.isRemoteFetchServiceRunning = isRemoteFetchServiceRunning;
    }

    /**
     * Handles a queued work item: either updates the reminder notification flag on the server or
     * fetches the reminders for the widget.
     */
    @Override  protected void onHandleWork(Intent intent) {
        // Created once per instance. Later work items on the same instance reuse it.
        if(weakService==null){
            weakService=new WeakReference<>(ReminderWidgetFetchJobIntentService.this);
        }
        // The "times" extra defaults to 1 when the intent carries none.
        int retryCount = intent.getIntExtra("times", 1);
        Log.d("ReminderWidget", "RemoteFetchService ---> onStartCommand");

        // The flag extras are checked before the fetch extras. An intent that carries both a flag
        // extra and a widget id only updates the flag, and an intent with none of these extras
        // does nothing.
        if (intent.hasExtra("SET_REMINDER_NOTIFICATION_FLAG_TRUE")) {
            setNotificationFlag("true");
        } else if (intent.hasExtra("SET_REMINDER_NOTIFICATION_FLAG_FALSE")) {
            setNotificationFlag("false");
        } else if ((intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) ||
                intent.hasExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA")) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.d("ReminderWidget", "onStartCommand>>>fetchDataFromWeb");
            fetchDataFromWeb(retryCount);

        }
    }

    /**
     * Posts the notification flag to the server as a transaction with request type 416. The flag
     * string travels as the transaction's extra info, so gotResponse can store the same value in
     * preferences once the call completes.
     */
    private void setNotificationFlag(String flag) {
        //CHECK WHETHER USER IS LOGIN OR NOT
        {
            // A missing "last_logged_in" value reads as true, so a device with no recorded login
            // is treated as logged out and nothing is sent.
            final SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(weakService.get());
            boolean isLogingOut = pref.getBoolean("last_logged_in", true);
            if (isLogingOut) {
                //Currently in Log out mode
                //so return if not logged in
                return;
            }
        }
        // On Android O and later startService() always returns false, so there the request is
        // queued only if PushService is already running. Otherwise the flag is silently not sent.
        boolean isPushServiceRunning = PushService.isRunning;
        if (!isPushServiceRunning) {
            isPushServiceRunning = startService();
        }
        if (isPushServiceRunning) {
            Log.d("ReminderWidget", "SetReminderNotificationFlag() Setting flag to ::" + flag);
            String value = flag;
            // The session id comes first and the flag value second; the transaction's post
            // parameters depend on this order.
            String[] postParams = new String[]{Engage.sessionId, value};


            String server_url = "https://" + Engage.domain + "." + Engage.url + "/api/v2/set_user_settings.json";
            // Request type 416 is the value gotResponse matches to store the flag. The value
            // passed after the listener comes back to gotResponse as extraInfo.
            Transaction trans = new Transaction(1, "POST", server_url,
                    Utility.getCookie(), 416, postParams,
                    ReminderWidgetFetchJobIntentService.this, value, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }
    }

    /**
     * Turns the reminders response map into the cache, stored rows, alarms and widget rows, then
     * asks the widget to refresh. A response that signals a network or session problem keeps the
     * current cache, or loads it from the database when the cache is empty.
     */
    public void processResult(HashMap response) {
        listItemList = new ArrayList<>();

        try {

            boolean isInvalidSession = false;

            // A "CO" value of INVALID_SESSION, exp_io, wrong_url or the Integer 15 counts as a
            // failure. A different CO value falls through to the success branch.
            if (response.containsKey("CO")) {
                //INVALID_SESSION, exp_io, wrong_url, 15 all are networkerror
                isInvalidSession = (response.get("CO")).equals("INVALID_SESSION")
                        || (response.get("CO")).equals("exp_io")
                        || (response.get("CO")).equals("wrong_url")
                        || (response.get("CO")).equals(Integer.valueOf(15));

            } else if (response.containsKey("gotResponse")) {
                // Only these two exact strings count as failures when the map carries
                // "gotResponse".
                isInvalidSession = (response.get("gotResponse")).equals("No data network available")
                        || (response.get("gotResponse")).equals("exception");

            } else if (response.containsKey("server_error_msg")) {
                // Any server error message counts as a failure, whatever its text.
                isInvalidSession = true;
            }


            // On failure, an in-memory cache that is not empty is reused as is. previousReminders
            // is not refreshed on this path, so any later cancellation works on whatever an
            // earlier call left in it.
            if (isInvalidSession) {


                //Fallback fetch reminders from db
                if (Cache.reminderArrayList.size() == 0)
                {
                       // The database is opened only to fill the cache. It is closed in finally
                       // even when loading throws, and a load error leaves the cache empty.
                       SQLiteDatabase db = null;
                        try {
                            DBManager dbManager=new DBManager(weakService.get());
                            db = dbManager.getWritableDatabase();
                            ReminderWidgetTable.loadToCache(db);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null)
                                db.close();
                        }



                    Log.d("ReminderWidget", "isInvalidSession - loaded Widget from DB::" + Cache.reminderArrayList.size());
                }

                // Reuses the notification setting saved by an earlier successful fetch. It
                // defaults to true when none was saved.
                final SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(this);
                notifyOnMobile = pref.getBoolean("reminder_notify_on_mobile", true);
            } else {

                // The success branch expects "data" to hold a "reminders" list and an
                // "is_notification_on_mobile" Boolean. If either is missing, the cast or unboxing
                // throws, and the outer catch skips the widget refresh.
                HashMap responseData = (HashMap) response.get("data");
                listReminderList = (ArrayList<Reminder>) responseData.get("reminders");
                notifyOnMobile = (Boolean) responseData.get("is_notification_on_mobile");
               
                final SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(this);
                SharedPreferences.Editor editor = pref.edit();
                // The setting is saved so that the failure branch can read it on a later call.
                editor.putBoolean("reminder_notify_on_mobile", notifyOnMobile);
                editor.commit();

                previousReminders = new ArrayList<>();
                // The snapshot must be cloned before the clear below. Clearing first would lose
                // the old ids that removeFromPreviousReminders and cancelScheduledAlarms work
                // from. The clone is shallow, so it shares the Reminder objects.
                previousReminders = (ArrayList<Reminder>) Cache.reminderArrayList.clone();
                Cache.reminderArrayList.clear();

                // Sorts in place, earliest first. After the assignment, the cache and
                // listReminderList are the same list.
                sortRemindersOnDateAndTime(listReminderList);
                Cache.reminderArrayList = listReminderList;

                //UPDATE DATABASE IN BACKGROUND FROM CACHE
                final ArrayList<Reminder> remindersToStore = new ArrayList<>(Cache.reminderArrayList);
                // Replaces the stored reminders. All rows are deleted, and then each reminder from
                // the copied list is inserted. The thread runs on its own, and the loop below does
                // not wait for it. An error partway through is only logged, which can leave the
                // table partly filled.
                Thread thread = new Thread() {
                    private SQLiteDatabase database = null;

                    @Override
                    public void run() {
                        try {
                            DBManager dbManager=new DBManager(weakService.get());
                            database = dbManager.getWritableDatabase();
                            // Lowers only this worker thread's priority, so the database writes
                            // don't compete with the UI.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            ReminderWidgetTable.deleteReminderNotifications(database);
                            int totalCount = remindersToStore.size();
                            if (totalCount > 0) {
                                for (int count = 0; count < totalCount; count++) {
                                    Reminder rItem = remindersToStore.get(count);
                                    ReminderWidgetTable.addRecord(database, rItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("ReminderWidget", "Error");
                        } finally {
                            if (database != null) {
                                database.close();
                            }
                        }
                    }
                };
                thread.start();

                Log.d("ReminderWidget", "gotResponse-reminders.json::" + listReminderList.size() + "::" + notifyOnMobile);

            }

            // On both branches the rows are built from the cache, so the failure branch shows the
            // database or in-memory reminders.
            int totalCount = Cache.reminderArrayList.size();
            if (totalCount > 0) {

                for (int count = 0; count < totalCount; count++) {
                    Reminder item = Cache.reminderArrayList.get(count);
                    // Each reminder still present is taken out of the snapshot, so only vanished
                    // reminders remain for cancelScheduledAlarms.
                    if (previousReminders != null && previousReminders.size() > 0) {
                      removeFromPreviousReminders(item.reminder_id);
                    }

                    ListItem listItem = new ListItem();

                    // The current time is formatted and parsed back in the device's default zone,
                    // which truncates it to the minute. The zone is switched only after that, so
                    // reminder_date is read in the zone from TimeUtility and not the device's.
                    SimpleDateFormat timeFormat4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    Date currentDate = timeFormat4.parse(timeFormat4.format(new Date()));
                    timeFormat4.setTimeZone(TimeUtility.getTimeZoneObject());
                    // parse(String) reads the leading "yyyy-MM-dd'T'HH:mm" part and ignores
                    // trailing text. A string that doesn't match at its start throws, and the
                    // outer catch ends the whole pass.
                    Date reminderDate = timeFormat4.parse(item.reminder_date.trim());
                    String reminderDateStr = timeFormat4.format(reminderDate);


                    //convert into user generate time
                    SimpleDateFormat timeFormat3 = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm a", Locale.ENGLISH);
                    timeFormat3.setTimeZone(TimeZone.getDefault());
                    reminderDate = timeFormat3.parse(timeFormat3.format(reminderDate));

                    // timeFormat5 has no zone set, so it uses the device default. A reminder due
                    // at 09:05 device time gives "09:05", which the split below turns into 9 and
                    // 5.
                    SimpleDateFormat timeFormat5 = new SimpleDateFormat("HH:mm");
                    timeFormat3.setTimeZone(TimeZone.getDefault());
                    String currentDateStr = timeFormat5.format(reminderDate);


                    // The difference is counted in calendar days. 1 means tomorrow and 2 or more
                    // means a later date. 0, which covers today and any past day, gets a time-only
                    // label.
                    long diff = daysBetween(currentDate, reminderDate);
                    boolean isTomorrow = false, isLaterDate = false;
                    if (diff == 1)
                        isTomorrow = true;
                    else if (diff >= 2)
                        isLaterDate = true;


                    listItem.reminder_id = item.reminder_id;
                    listItem.reminder_short_note = item.short_note;
                    listItem.reminder_source_text = item.source_text;
                    listItem.reminder_source = item.reminder_source;
                    listItem.reminder_actual_source = item.reminder_actual_source;
                    listItem.reminder_source_id = item.source_id;
                    listItem.reminder_source_feed_id = item.source_feed_id;

                    String[] startTimeSplit = currentDateStr.split(":");
                    // The date string is re-formatted in device time, so the "MMM d" label of a
                    // later-date reminder names the device's calendar day.
                    listItem.reminder_starttime = onTimeSet(Integer.parseInt(startTimeSplit[0]), Integer.parseInt(startTimeSplit[1]), isTomorrow, isLaterDate, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(reminderDate), this);

                    listItem.reminder_iconURL = item.reminder_icon;
                    // An empty color becomes black on the cached Reminder object itself, not only
                    // on the row.
                    if (item.reminder_color.equals(""))
                        item.reminder_color = "#000000";
                    listItem.reminder_color = item.reminder_color;

                    listItem.reminder_mlink = item.reminder_link;


                    // The alarm fires at the start of the reminder's minute, because seconds are
                    // zeroed.
                    Calendar notificationCal = Calendar.getInstance();
                    notificationCal.setTime(reminderDate);
                    notificationCal.set(Calendar.SECOND, 0);
                    // The notification text is the source text, or the short note if that is
                    // empty, or the link if both are empty.
                    String sourceText = listItem.reminder_source_text;
                    if (sourceText == null || TextUtils.isEmpty(sourceText)) {
                        sourceText = listItem.reminder_short_note;
                    }
                    if (sourceText == null || TextUtils.isEmpty(sourceText)) {
                        sourceText = listItem.reminder_mlink;
                    }

                    //CHECK FOR SETTING
                    if (notifyOnMobile && notificationCal.getTimeInMillis() > System.currentTimeMillis()) {
                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setContentTitle("Scheduled Notification");
                        builder.setContentText(sourceText);
                        builder.setSmallIcon(Utility.getNotificationIcon());
                        Notification notification = builder.build();

                        // The reminder id must be numeric. Integer.valueOf throws otherwise, and
                        // the outer catch then stops the loop and skips populateWidget.
                        scheduleAlarm(notification, notificationCal, Integer.valueOf(item.reminder_id),
                                listItem.reminder_source_text, listItem.reminder_short_note, item.reminder_link,
                                item.reminder_date.trim(), item.reminder_color, listItem.reminder_starttime,
                                listItem.reminder_actual_source, listItem.reminder_source_id, listItem.reminder_source_feed_id);
                    } else if (!notifyOnMobile) {
                        // With mobile notifications turned off, this reminder's notification
                        // (posted under its negated id) is removed. A past reminder's stays.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(-Integer.valueOf(item.reminder_id));
                    }

                    // Every reminder gets a row, whether it is past or future.
                    listItemList.add(listItem);
                }

                //CANCEL PREVIOUS NOTIFICATION ALARM
                if (previousReminders != null && previousReminders.size() > 0) {
                     // This sits inside the non-empty branch, so when the new list is empty no
                     // previous alarms are cancelled here.
                     cancelScheduledAlarms();
                }
            }

            // Reached on both branches. Any exception above jumps past it, so the widget gets no
            // refresh broadcast.
            populateWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch the data from the web and populate the remote views.
     *
     * @param retryCount
     */
    private void fetchDataFromWeb(final int retryCount) {
        // The rows are emptied straight away and stay empty until processResult rebuilds them from
        // the response.
        listItemList = new ArrayList<>();

        //CHECK WHETHER USER IS LOGIN OR NOT
        {
            final SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get(weakService.get());
            boolean isLogingOut = pref.getBoolean("last_logged_in", true);
            // A logged-out or never-logged-in state sends the widget a NOT_LOGGEDIN broadcast
            // instead of a request.
            if (isLogingOut) {
                //Currently in Log out mode
                Log.d("ReminderWidget", "fetchDataFromWeb() Calling populateWidgetNotLoggedIn");
                Log.d("ReminderWidget", "populateWidgetNotLoggedIn() setAction() - NOT_LOGGEDIN");
                WidgetProvider.sendRefreshBroadcast("com.ms.engage.NOT_LOGGEDIN", getApplicationContext());
                return;
            }
        }
        // As in setNotificationFlag, on Android O and later nothing is requested unless
        // PushService is already running. In that case the widget receives no broadcast from this
        // call.
        boolean isPushServiceRunning = PushService.isRunning;
        if (!isPushServiceRunning) {
            isPushServiceRunning = startService();
        }
        if (isPushServiceRunning) {
            Log.d("ReminderWidget", "fetchDataFromWeb() Sending reminders.json request");
            String server_url = "https://" + Engage.domain + "." + Engage.url + "/api/v2/reminders.json?except=approval,flagged";
            // Request type 409 routes the reply through gotResponse to processResult. The post
            // parameter array holds one null element, and no extra info is attached.
            Transaction trans = new Transaction(1, "GET", server_url,
                    Utility.getCookie(), 409, new String[1],
                    this, null, 1);
            TransactionQManager.getInstance().addRoRToQueue(trans);
        }
    }

    /**
     * Builds the display label for a reminder's start time, prefixed with "tomorrow" or the date
     * when the reminder is not due today.
     *
     * @param hourOfDay
     * @param minute
     * @param isTomorrow
     * @param isLaterDate
     * @param reminderDate
     * @param context
     * @return the time label
     */
    public String onTimeSet(int hourOfDay, int minute, boolean isTomorrow, boolean isLaterDate
            , String reminderDate, Context context) {
        // Builds the start-time label using today's date with the given hour and minute. HOUR and
        // AM_PM give the 12-hour parts: 13:05 becomes "1:05 PM" followed by the local zone name.
        // Callers never set both flags, since they come from a day difference of exactly 1 or of 2
        // or more.
        String meridianStr = "";

        Calendar datetime1 = Calendar.getInstance();
        datetime1.set(Calendar.HOUR_OF_DAY, hourOfDay);
        datetime1.set(Calendar.MINUTE, minute);

        // HOUR runs 0 to 11. Midnight and noon both read 0 and become 12 below, so 00:30 gives
        // "12:30 AM".
        int hours = datetime1.get(Calendar.HOUR);

        int actualHrs = datetime1.get(Calendar.HOUR_OF_DAY);
        int actualMin = datetime1.get(Calendar.MINUTE);


        // Only the minutes are zero-padded. 9:05 gives "9:05", not "09:05".
        String actualMinStr = actualMin < 10 ? "0" + actualMin : "" + actualMin;
        int calendarMeridiem = datetime1.get(Calendar.AM_PM);
        meridianStr = calendarMeridiem == 0 ? "AM" : "PM";
        if (hours == 0) {
            hours = 12;
        }
        String labelUI = "";
        String dateStr = "";
        if (isTomorrow) {
            // The tomorrow label is the string resource followed by ". ". A later-date label
            // replaces it below, so the two prefixes never combine.
            labelUI = context.getResources().getString(R.string.str_tomorrow) + ". ";
        }
        try {
            if (isLaterDate) {
                reminderDate = reminderDate.trim();
                SimpleDateFormat timeFormat3 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                Date reminderDate2 = timeFormat3.parse(reminderDate);
                // The later-date prefix is a three-letter English month abbreviation followed by
                // an unpadded day number, whatever the device locale.
                timeFormat3 = new SimpleDateFormat("MMM d", Locale.ENGLISH);
                dateStr = timeFormat3.format(reminderDate2);
                labelUI = dateStr + ". ";
            }
            // If parsing the date throws, this line is skipped. The label is then empty for a
            // later-date reminder, and no time is appended.
            labelUI = labelUI + hours + ":" + actualMinStr + " " + meridianStr + " " + TimeUtility.getLocalTimeZoneDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return labelUI;

    }

    /**
     * Tells WidgetProvider that fresh rows are ready in listItemList.
     */
    public void populateWidget() {
        Log.d("ReminderWidget", "populateWidget() setAction() - DATA_FETCHED");

        WidgetProvider.sendRefreshBroadcast("com.ms.engage.DATA_FETCHED", getApplicationContext());
    }

    /**
     * Sends WidgetProvider the action for a push service error that should open the app.
     */
    public void populateWidgetAndOpenApplication() {
        WidgetProvider.sendRefreshBroadcast("com.ms.engage.PUSH_SERVICE_ERROR_OPEN_APP", getApplicationContext());
    }

    /**
     * Sort the reminders on date n time
     *
     * @param list
     */
    public void sortRemindersOnDateAndTime(ArrayList<Reminder> list) {
        // Sorts the list in place. Any exception thrown while sorting is logged, and the list is
        // left in whatever order the sort reached.
        try {
            Comparator c = new AdvancedDateComparator();
            Collections.sort(list, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts PushService directly, but only below Android O, and returns whether it was started.
     * On O and later it returns false without trying. Any Throwable is logged and also yields
     * false.
     */
    public boolean startService() {
        Log.d("ReminderWidget", "startService() - begin");
        boolean isStartService = false;
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent in = new Intent(getApplicationContext(), PushService.class);
                startService(in);
                isStartService = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d("ReminderWidget", "startService() - end");
        return isStartService;
    }

    /**
     * Fetch all the Reminders Feeds from the web calling /api/v2/reminders.json
     *
     * @param context
     */
    void fetchRemindersFromServer(Context context) throws IOException {
        // Fetches the reminders over OkHttp and handles them on OkHttp's callback thread, outside
        // the transaction queue. It follows processResult's steps, with four differences: it has
        // no database fallback, it reads dates in the device zone only, it takes the time label
        // from start_time, and it broadcasts through the given context. Each call builds a new
        // client.
        OkHttpClient client = new OkHttpClient();
        String url = "https://" + Utility.getDomainUrl(context) + "/api/v2/reminders.json?except=approval,flagged";
        Request request = new Request.Builder()
                .header("Cookie", Utility.getSessionCookie(context))
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only cancels itself. No broadcast is sent, so the widget keeps its
                // old rows.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 response is closed without reading its body, and the block below then
                // does nothing.
                if (response.code() != 200) {
                    response.close();
                }
                if (response.code() == 200) {
                    // The body can be read only once, so it is kept as a string for parsing.
                    String responseData = response.body().string();
                    if (responseData.length() > 0) {
                        try {
                            JSONObject jsonObj = new JSONObject(responseData);
                            // getJSONObject throws when "ms_response" is missing, and the catch
                            // below then ends the pass with no broadcast.
                            JSONObject tempJsonObj = jsonObj.getJSONObject("ms_response");
                            if (tempJsonObj != null) {

                                // A missing "reminders" array leaves an empty list, and processing
                                // carries on with that.
                                JSONArray reminderSettingJObj = tempJsonObj.optJSONArray("reminders");
                                listReminderList = new ArrayList<>();
                                if (reminderSettingJObj != null) {
                                    String reminder_id, color, link, source, actual_source, source_text, short_note, icon, date, start_time, end_time, dayOfMonth, source_id, source_feed_id;
                                    for (int i = 0; i < reminderSettingJObj.length(); i++) {
                                        JSONObject jsonObject = reminderSettingJObj.getJSONObject(i);

                                        // optString returns an empty string for a missing key, so
                                        // a missing field never yields null.
                                        reminder_id = jsonObject.optString("reminder_id").toString();
                                        color = jsonObject.optString("color").toString();
                                        source = jsonObject.optString("source").toString();
                                        actual_source = jsonObject.optString("actual_source").toString();
                                        link = jsonObject.optString("link").toString();
                                        source_text = jsonObject.optString("source_text").toString();
                                        short_note = jsonObject.optString("short_note").toString();
                                        source_id = jsonObject.optString("source_id").toString();
                                        icon = jsonObject.optString("icon").toString();
                                        date = jsonObject.optString("date").toString();
                                        start_time = jsonObject.optString("start_time").toString();
                                        end_time = jsonObject.optString("end_time").toString();
                                        dayOfMonth = jsonObject.optString("dayOfMonth").toString();
                                        source_feed_id = jsonObject.optString("source_feed_id").toString();
                                        // The constructor's argument order differs from the order
                                        // of the local declarations. Keep the arguments matched to
                                        // the constructor when changing fields.
                                        Reminder item = new Reminder(reminder_id, color, source, link, source_text, short_note, source_id,
                                                icon, date, start_time, end_time, dayOfMonth, source_feed_id, actual_source);
                                        listReminderList.add(item);
                                    }
                                }

                                // "reminder_setting" and its boolean are required. If either is
                                // missing, the exception comes after parsing but before the cache
                                // is replaced, so the old cache stays.
                                JSONObject remindersData = tempJsonObj.getJSONObject("reminder_setting");
                                ReminderWidgetFetchJobIntentService.this.notifyOnMobile = remindersData.getBoolean("is_notification_on_mobile");

                                final SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(context);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("reminder_notify_on_mobile", ReminderWidgetFetchJobIntentService.this.notifyOnMobile);
                                editor.commit();

                                // The same snapshot-before-clear order as in processResult, needed
                                // for cancelling alarms of reminders that vanished.
                                previousReminders = new ArrayList<>();
                                previousReminders = (ArrayList<Reminder>) Cache.reminderArrayList.clone();
                                Cache.reminderArrayList.clear();

                                sortRemindersOnDateAndTime(listReminderList);
                                Cache.reminderArrayList = listReminderList;

                                //UPDATE DATABASE IN BACKGROUND FROM CACHE
                                final ArrayList<Reminder> remindersToStore = new ArrayList<>(Cache.reminderArrayList);
                                // The same replace-all database write as in processResult, run on
                                // its own thread.
                                Thread thread = new Thread() {
                                    private SQLiteDatabase database = null;

                                    @Override
                                    public void run() {
                                        try {
                                            DBManager dbManager=new DBManager(weakService.get());
                                            database = dbManager.getWritableDatabase();
                                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                            ReminderWidgetTable.deleteReminderNotifications(database);
                                            int totalCount = remindersToStore.size();
                                            if (totalCount > 0) {
                                                for (int count = 0; count < totalCount; count++) {
                                                    Reminder rItem = remindersToStore.get(count);
                                                    ReminderWidgetTable.addRecord(database, rItem);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.d("ReminderWidget", "Error");
                                        } finally {
                                            if (database != null) {
                                                database.close();
                                            }
                                        }
                                    }
                                };
                                thread.start();

                                Log.d("ReminderWidget", "gotResponse-reminders.json::" + listReminderList.size() + "::" + notifyOnMobile);

                                int totalCount = Cache.reminderArrayList.size();
                                if (totalCount > 0) {

                                    for (int count = 0; count < totalCount; count++) {
                                        Reminder item = Cache.reminderArrayList.get(count);
                                        if (previousReminders != null && previousReminders.size() > 0) {
                                          removeFromPreviousReminders(item.reminder_id);
                                        }

                                        ListItem listItem = new ListItem();
                                        // Unlike processResult, both the current time and
                                        // reminder_date are read in the device's default zone
                                        // here.
                                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        Date currentDate = timeFormat.parse(timeFormat.format(new Date()));

                                        Date reminderDate = timeFormat.parse(item.reminder_date.trim());
                                        // Days are counted as in processResult: 1 means tomorrow,
                                        // 2 or more means a later date.
                                        long diff = daysBetween(currentDate, reminderDate);
                                        boolean isTomorrow = false, isLaterDate = false;
                                        if (diff == 1)
                                            isTomorrow = true;
                                        else if (diff >= 2)
                                            isLaterDate = true;


                                        listItem.reminder_id = item.reminder_id;
                                        listItem.reminder_short_note = item.short_note;
                                        listItem.reminder_source_text = item.source_text;
                                        listItem.reminder_source = item.reminder_source;
                                        listItem.reminder_actual_source = item.reminder_actual_source;
                                        listItem.reminder_source_id = item.source_id;
                                        listItem.reminder_source_feed_id = item.source_feed_id;

                                        // start_time must hold "H:M" parts. A value with no colon
                                        // or with non-numeric parts throws, and the catch stops
                                        // the pass.
                                        String[] startTimeSplit = item.start_time.trim().split(":");

                                        listItem.reminder_starttime = onTimeSet(Integer.parseInt(startTimeSplit[0]), Integer.parseInt(startTimeSplit[1]),
                                                isTomorrow, isLaterDate, item.reminder_date, context);

                                        listItem.reminder_iconURL = item.reminder_icon;
                                        if (item.reminder_color.equals(""))
                                            item.reminder_color = "#000000";
                                        listItem.reminder_color = item.reminder_color;

                                        listItem.reminder_mlink = item.reminder_link;


                                        // Seconds are zeroed so the alarm fires at the start of
                                        // the reminder's minute.
                                        Calendar notificationCal = Calendar.getInstance();
                                        notificationCal.setTime(reminderDate);
                                        notificationCal.set(Calendar.SECOND, 0);
                                        String sourceText = listItem.reminder_source_text;
                                        if (sourceText == null || TextUtils.isEmpty(sourceText)) {
                                            sourceText = listItem.reminder_short_note;
                                        }
                                        if (sourceText == null || TextUtils.isEmpty(sourceText)) {
                                            sourceText = listItem.reminder_mlink;
                                        }

                                        //CHECK FOR SETTING
                                        if (notifyOnMobile && notificationCal.getTimeInMillis() > System.currentTimeMillis()) {
                                            Notification.Builder builder = new Notification.Builder(context);
                                            builder.setContentTitle("Scheduled Notification");
                                            builder.setContentText(sourceText);
                                            builder.setSmallIcon(Utility.getNotificationIcon());
                                            Notification notification = builder.build();

                                            // The static variant schedules through the supplied
                                            // context rather than the service.
                                            scheduleNotificationAlarm(ReminderWidgetFetchJobIntentService.this, context, notification, notificationCal,
                                                    Integer.valueOf(item.reminder_id),
                                                    listItem.reminder_source_text, listItem.reminder_short_note, item.reminder_link,
                                                    item.reminder_date.trim(), item.reminder_color, listItem.reminder_starttime,
                                                    listItem.reminder_actual_source, listItem.reminder_source_id, listItem.reminder_source_feed_id);
                                        } else if (!notifyOnMobile) {
                                            // Removes the reminder's notification, posted under
                                            // its negated id, when mobile notifications are off.
                                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                                            if (notificationManager != null) {
                                                notificationManager.cancel(-Integer.valueOf(item.reminder_id));
                                            }
                                        }

                                        listItemList.add(listItem);
                                    }

                                    //CANCEL PREVIOUS NOTIFICATION ALARM
                                    if (previousReminders != null && previousReminders.size() > 0) {
                                        // Cancels alarms of reminders present before the refresh
                                        // but absent now. Like processResult, this only runs when
                                        // the new list is not empty.
                                        cancelScheduledAlarms();
                                    }
                                }

                                // The broadcast is sent only when the whole block completes. Any
                                // exception above skips it.
                                WidgetProvider.sendRefreshBroadcast("com.ms.engage.DATA_FETCHED", context);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Remove from previous reminder list and determine which already scheduled reminders are needs to be updated
     *
     * @param reminderId
     */
    private void removeFromPreviousReminders(String reminderId) {
        // Removes only the first entry with this id. The break is needed because the loop bound is
        // cached: after a removal, continuing would read past the shortened list. A duplicate id
        // needs a second call.
        if (previousReminders != null && previousReminders.size() > 0) {
            for (int i = 0, len = previousReminders.size(); i < len; i++) {
                String reminder_id = previousReminders.get(i).reminder_id;
                if (reminder_id.equals(reminderId)) {
                    previousReminders.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Schedules a notification alarm through the given context.
     */
    static void scheduleNotificationAlarm(ReminderWidgetFetchJobIntentService reminderWidgetFetchJobIntentService,
                                          Context context, Notification notification, Calendar notificationCal,
                                          int reminder_id, String reminder_source_text, String reminder_short_note,
                                          String reminder_link, String trim, String reminder_color, String reminder_starttime,
                                          String reminder_actual_source, String reminder_source_id, String reminder_source_feed_id) {
        // The request code is the reminder id, and extras don't count when intents are matched.
        // Each reminder id therefore maps to one broadcast PendingIntent, and whether an existing
        // one's extras get replaced depends on the flags KUtility returns. AlarmManager.set on the
        // RTC_WAKEUP clock wakes the device but may deliver the alarm late.
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, reminder_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT, reminder_source_text);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE, reminder_short_note);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK, reminder_link);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE, trim);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME, reminder_starttime);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR, reminder_color);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, reminder_actual_source);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, reminder_source_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, reminder_source_feed_id);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder_id, notificationIntent,
                KUtility.INSTANCE.getPendingIntentFlagEvent());
        long futureInMillis = notificationCal.getTimeInMillis();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Method to cancel the previous scheduled notification alarms
     */
    private void cancelScheduledAlarms() {
        // Rebuilds a PendingIntent with the same component and request code as the scheduled one.
        // Extras are ignored in matching, so an empty intent is enough to identify the alarm to
        // cancel. Each id must be numeric, or Integer.valueOf throws to the caller.
        if (previousReminders != null && previousReminders.size() > 0) {
            for (int i = 0, len = previousReminders.size(); i < len; i++) {
                String reminder_id = previousReminders.get(i).reminder_id;
                Integer notificationId = Integer.valueOf(reminder_id);
                Intent intent = new Intent(getApplicationContext(), NotificationPublisher.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationId, intent, KUtility.INSTANCE.getPendingIntentFlagEvent());
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
                Log.d("ReminderWidget", "Alarm Cancel for >>>>>>>>>::" + notificationId);
            }
        }
    }

    /**
     * Schedules a notification alarm by creating an intent and adding the notification and the reminder details as extras
     *
     * @param notification
     * @param notificationCal
     * @param notification_id
     * @param notification_source_text
     * @param link
     */
    private void scheduleAlarm(Notification notification, Calendar notificationCal, int notification_id, String notification_source_text, String notification_short_note,
                               String link, String reminder_date, String reminder_color, String notification_time, String notification_actual_source,
                               String notification_source_id, String notification_source_feed_id) {
        // Same extras and request code as scheduleNotificationAlarm, so cancelScheduledAlarms
        // matches alarms from either method. Here the service itself is the context.
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notification_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT, notification_source_text);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE, notification_short_note);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK, link);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE, reminder_date);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME, notification_time);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR, reminder_color);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, notification_actual_source);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, notification_source_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, notification_source_feed_id);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notification_id, notificationIntent, KUtility.INSTANCE.getPendingIntentFlagEvent());
        long futureInMillis = notificationCal.getTimeInMillis();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }

    @Override
    public void onDestroy() {
        // Clears the running flag once the service is destroyed.
        super.onDestroy();

        ReminderWidgetFetchJobIntentService.setRemoteFetchServiceRunning(false);
        Log.wtf(logTag, "All work complete");

    }

    /**
     * Orders reminders by reminder_date, earliest first. Any exception, such as a null
     * reminder_date, makes compare return -1.
     */
    public class AdvancedDateComparator implements Comparator<Reminder> {
        @Override
        public int compare(Reminder o1, Reminder o2) {
            // A reminder date that fails to parse sorts after every date that parses. Dates are
            // parsed in the device's default zone and sorted earliest first.
            int retVal = -1;
            try {
                String String1 = o1.reminder_date.trim();
                String String2 = o2.reminder_date.trim();

                SimpleDateFormat timeFormat4 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                // Parsing with a ParsePosition returns null for an unmatched string instead of
                // throwing.
                Date reminderDate1 = timeFormat4.parse(String1, new ParsePosition(0));
                Date reminderDate2 = timeFormat4.parse(String2, new ParsePosition(0));
                if (reminderDate1 == null || reminderDate2 == null) {
                    // With o1 parsed and o2 not, this gives compare(false, true) = -1, so o1 sorts
                    // first. When both fail it gives 0.
                    return Boolean.compare(reminderDate1 == null, reminderDate2 == null);
                }
                Calendar firstDate = Calendar.getInstance();
                firstDate.setTime(reminderDate1);
                Calendar secondDate = Calendar.getInstance();
                secondDate.setTime(reminderDate2);

                // Equal instants return 0; otherwise the earlier one sorts first.
                if (firstDate.getTimeInMillis() == secondDate.getTimeInMillis()) {
                    retVal = 0;
                } else if (firstDate.getTimeInMillis() < secondDate.getTimeInMillis()) {
                    retVal = -1;
                } else {
                    retVal = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retVal;
        }
    }

    /**
     * Counts whole calendar days from the start date's midnight to the end date's midnight by
     * stepping one day at a time. Evening today to any time tomorrow gives 1. An end date on the
     * same day or earlier gives 0, because the loop never runs. Stepping by calendar day keeps 23-
     * and 25-hour days counted as one day each.
     */
    public long daysBetween(Date s_date, Date e_date) {
        Calendar sDate = getDatePart(s_date);
        Calendar eDate = getDatePart(e_date);
        long daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Returns a new Calendar at local midnight of the date's day in the device's default zone.
     */
    public Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                            // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal;                                  // return the date part
    }

    /**
     * Resets the widget rows and starts the asynchronous fetch. It returns before any response
     * arrives, and the results land on the OkHttp callback.
     */
    public void getReminderDataFromServerAndParse(final Context context) {
        listItemList = new ArrayList<>();
        try {
            fetchRemindersFromServer(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void gotResponse(MTransaction trans) {
        // Routes replies by the request type set when the transaction was built. Other types are
        // ignored.
        int purpose = trans.requestType;
        if (purpose == 409) {
            // The reply first goes to the shared response handler, and processResult then reads
            // the same response map.
            Cache.responseHandler.gotResponse(trans);
            processResult(trans.mResponse.response);

        } else if (purpose == 416)
        {
            Log.d("ReminderWidget", "gotResponse() GET_REMINDERS_FEEDS Response Message::" + trans.mResponse.response.get("message"));
            final SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get(this);
            SharedPreferences.Editor editor = pref.edit();
            // extraInfo holds the "true" or "false" string passed by setNotificationFlag.
            // Boolean.valueOf turns "true" in any case into true and anything else into false. The
            // preference takes the requested value whatever message the server sent.
            String value = trans.extraInfo.toString();
            editor.putBoolean("reminder_notify_on_mobile", Boolean.valueOf(value));
            editor.commit();
        }
    }
}
