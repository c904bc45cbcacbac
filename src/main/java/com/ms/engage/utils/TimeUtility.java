/*
 * Turns epoch milliseconds into display text, and parses server, due-date, mute and cookie date
 * strings back into milliseconds. Display output goes through the private format helper, which
 * sets the user's zone on a new SimpleDateFormat each call. Day comparisons use startOfDay and
 * isSameDay in that same zone. Each text parser catches its own failures and returns a fixed value
 * ("", 0, true or the input itself) instead of throwing. The file also schedules and cancels one
 * polling alarm through a shared PendingIntent.
 */
package com.ms.engage.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.breceiver.ServiceStateReceiver;
import com.ms.engage.ui.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates and times as the screens show them. Times are epoch milliseconds; they are shown in the
 * user's time zone (Engage.timeZone from the server, else the device's) with the user's date and
 * time patterns (Engage.dateFormat, Engage.timeFormat).
 */
public class TimeUtility {

    /**
     * One day is 86,400,000 ms. Day counts divide by it, so a 23- or 25-hour day at a clock change
     * is not a whole multiple.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Always paired with Locale.ENGLISH, so the text does not follow the device language.
     */
    static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String TASK_DUE_FORMAT = "M-d-yyyy";

    /**
     * Returns the object in BaseActivity.baseIntsance when that reference holds one, else the one
     * in EngageApp.baseAppIntsance, else null, so callers must handle null.
     */
    public static Context getContext() {
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
            return BaseActivity.baseIntsance.get();
        return EngageApp.baseAppIntsance != null ? EngageApp.baseAppIntsance.get() : null;
    }

    /**
     * Uses Engage.timeZone unless it is null, empty or "NA" in any case. An ID the platform does
     * not know makes TimeZone.getTimeZone return GMT rather than fail.
     */
    public static TimeZone getTimeZoneObject() {
        String zone = Engage.timeZone;
        if (zone != null && !zone.isEmpty() && !zone.equalsIgnoreCase("NA"))
            return TimeZone.getTimeZone(zone);
        return TimeZone.getDefault();
    }

    public static String getTimeZoneObjectDisplayName() {
        // false asks for the standard-time short name, so the label does not switch during
        // daylight saving.
        return getTimeZoneObject().getDisplayName(false, TimeZone.SHORT);
    }

    public static String getLocalTimeZoneDisplayName() {
        // This is the device's own zone, ignoring Engage.timeZone, so it can differ from
        // getTimeZoneObjectDisplayName.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /** Minutes east of GMT of the user's time zone now. */
    public static int getTimeZoneOffset() {
        // getOffset includes daylight saving at this instant. A zone at +5:30 gives 19,800,000 /
        // 60,000 = 330, and one at -4:00 gives -240.
        return getTimeZoneObject().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * A new formatter per call means no formatter is shared between threads. The device locale
     * picks month and day names, while the user's zone picks the wall time.
     */
    private static String format(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(getTimeZoneObject());
        return format.format(new Date(time));
    }

    /**
     * Used until Engage.dateFormat is set; timeFormat falls back the same way.
     */
    private static String dateFormat() {
        return Engage.dateFormat != null ? Engage.dateFormat : "EEE MMM dd, yyyy";
    }

    private static String timeFormat() {
        return Engage.timeFormat != null ? Engage.timeFormat : "h:mm a";
    }

    /**
     * Two instants count as the same day when year and day-of-year match in the user's zone. The
     * same pair can differ in the device's zone.
     */
    private static boolean isSameDay(long a, long b) {
        Calendar first = Calendar.getInstance(getTimeZoneObject());
        first.setTimeInMillis(a);
        Calendar second = Calendar.getInstance(getTimeZoneObject());
        second.setTimeInMillis(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Midnight at the start of time's day in the user's zone. Comparing these values ignores the
     * time of day.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance(getTimeZoneObject());
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** "5 minutes ago" within a day, else the date and time. */
    public static String formatTime(long time) {
        long now = System.currentTimeMillis();
        // Zero or a negative value marks no time and shows nothing.
        if (time <= 0)
            return "";
        // Only past times under 24 hours get relative text. A future time, or one exactly a day
        // old, falls through to the full date and time.
        if (now - time >= 0 && now - time < DAY)
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        return format(time, dateFormat() + " " + timeFormat());
    }

    /** The time today, else the date and time (chat messages). */
    public static String formatMessegeTime(long time) {
        // This goes by calendar day in the user's zone, not a 24-hour window, so a message from
        // just before midnight shows its date.
        if (isSameDay(time, System.currentTimeMillis()))
            return format(time, timeFormat());
        return format(time, dateFormat() + " " + timeFormat());
    }

    public static String getAckFormatTime(long time) {
        return formatMessegeTime(time);
    }

    public static String formatTimeOfFeedToString(long time) {
        return formatTime(time);
    }

    /** The date, followed by the time unless the pattern is "" (a date-only field). */
    public static String formatTimeOfFeedToString(long time, String timePattern) {
        // A null pattern is treated like "" and gives the date alone.
        if (timePattern == null || timePattern.isEmpty())
            return format(time, dateFormat());
        return format(time, dateFormat() + " " + timePattern);
    }

    /**
     * false shows the date only. true defers to formatTime, so recent activity reads as relative
     * time and 0 gives "".
     */
    public static String formatActiveAtTime(long time, boolean withTime) {
        if (!withTime)
            return format(time, dateFormat());
        return formatTime(time);
    }

    public static String formatTimeOfByUserDate(long time) {
        return format(time, dateFormat());
    }

    /**
     * Fixed patterns ignore Engage.dateFormat; only the zone is the user's.
     */
    public static String formatTimeOfByUserDateWithoutYear(long time) {
        return format(time, "MMM dd");
    }

    public static String formatTimeOfByUserDateYear(long time) {
        return format(time, "MMM dd, yyyy");
    }

    /** The date and time in the device's zone (course sessions keep their local time). */
    public static String formatTimeOfByUserDateWithoutTimezone(long time) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat() + " " + timeFormat(), Locale.getDefault());
        return format.format(new Date(time));
    }

    public static String formatDate(long time) {
        return format(time, dateFormat());
    }

    public static String formatDateOnlyToString(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * The parameter is boxed, so an absent date (null) gives "" instead of failing on unboxing.
     */
    public static String formatPollDate(Long time) {
        return time == null ? "" : format(time, dateFormat() + " " + timeFormat());
    }

    public static String formatTimeForEvent(long time) {
        return format(time, dateFormat() + " " + timeFormat());
    }

    public static String getFormatForEventDate(long time) {
        return format(time, dateFormat());
    }

    /** The time of day of an event start or end given as epoch milliseconds text. */
    public static String getTimeFormateForEventStart(String time) {
        // The text must be whole milliseconds, for example "3600000". Null or non-numeric text
        // gives "".
        try {
            return format(Long.parseLong(time), timeFormat());
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    public static String formatTimeForMilestone(long time) {
        return format(time, dateFormat());
    }

    public static String formatTimeWithZone(long time) {
        // " z" appends the user zone's short name, which follows daylight saving at that instant.
        return format(time, dateFormat() + " " + timeFormat() + " z");
    }

    public static String formatTimeOfReminderToString(long time) {
        return format(time, timeFormat());
    }

    public static String formatTimeForColleagueDateFilter(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * Only digits and underscores, down to milliseconds, so two results a millisecond apart still
     * differ.
     */
    public static String attachFileFormatDateAndTimeWithMileSecond(long time) {
        return format(time, "yyyyMMdd_HHmmss_SSS");
    }

    /** A number of minutes as "7 days", "12 hours" or "30 minutes". */
    public static String formatTimeDay(long minutes) {
        // The largest whole unit wins. 2880 gives "2 days" and 120 gives "2 hours", but 90 is not
        // whole hours and gives "90 minutes". 0 and negative values end in minutes.
        if (minutes >= 1440 && minutes % 1440 == 0)
            return (minutes / 1440) + (minutes == 1440 ? " day" : " days");
        if (minutes >= 60 && minutes % 60 == 0)
            return (minutes / 60) + (minutes == 60 ? " hour" : " hours");
        return minutes + (minutes == 1 ? " minute" : " minutes");
    }

    /** The text date in another pattern; text that is not a date comes back unchanged. */
    /** A time in milliseconds in the given pattern (0 or less gives ""). */
    public static String changeDateFormat(long timeMillis, String pattern) {
        if (timeMillis <= 0)
            return "";
        return format(timeMillis, pattern);
    }

    /**
     * Epoch text such as "60000" is read first. Only when that fails is the text read as
     * SERVER_FORMAT wall time in the user's zone. Empty text fails both readings and comes back as
     * "".
     */
    public static String changeDateFormat(String date, String pattern) {
        if (date == null)
            return "";
        try {
            return format(Long.parseLong(date), pattern);
        } catch (NumberFormatException e) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
                in.setTimeZone(getTimeZoneObject());
                return format(in.parse(date).getTime(), pattern);
            } catch (ParseException ex) {
                return date;
            }
        }
    }

    // Muting: the server takes the local wall time and the zone's offset in minutes.

    public static String formatTimeForMute(long time) {
        // Locale.ENGLISH keeps the text readable by the SERVER_FORMAT parsers here, whatever the
        // device language.
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
        format.setTimeZone(getTimeZoneObject());
        return format.format(new Date(time));
    }

    /** The epoch time of a mute end given as wall time in the zone offset (minutes); 0 if unreadable. */
    public static long getFormattedTimeForMutePush(String muteTime, String offsetMinutes) {
        if (muteTime == null)
            return 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH);
            // A missing offset falls back to the user zone's current offset. Otherwise decimal
            // text such as "330.0" is read and cut to 330 minutes.
            int offset = offsetMinutes == null || offsetMinutes.isEmpty() ? getTimeZoneOffset()
                    : (int) Double.parseDouble(offsetMinutes);
            TimeZone zone = TimeZone.getTimeZone("GMT");
            // The parser then uses a fixed zone of offset minutes with no daylight saving, for
            // example 330 × 60,000 = 19,800,000 ms.
            zone.setRawOffset(offset * 60000);
            format.setTimeZone(zone);
            return format.parse(muteTime).getTime();
        } catch (ParseException | NumberFormatException e) {
            // Text that is not wall time may already be epoch milliseconds. Only when that also
            // fails is 0 returned.
            try {
                return Long.parseLong(muteTime);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
    }

    public static String formatTimeForMuteNotification(String muteTime, String offsetMinutes) {
        long time = getFormattedTimeForMutePush(muteTime, offsetMinutes);
        // 0 stands for unreadable or missing input, so nothing is shown.
        if (time == 0)
            return "";
        // Today shows the time alone; other days put the time before the date.
        if (isSameDay(time, System.currentTimeMillis()))
            return format(time, timeFormat());
        return format(time, timeFormat() + ", " + dateFormat());
    }

    // Task due dates: "M-d-yyyy"

    public static String formatTimeForTaskDue(long time) {
        return format(time, TASK_DUE_FORMAT);
    }

    /**
     * Reads the date as midnight in the user's zone. Null or unreadable text gives 0.
     */
    public static long convertDateToEpochTime(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(TASK_DUE_FORMAT, Locale.ENGLISH);
            format.setTimeZone(getTimeZoneObject());
            return format.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Epoch seconds as text, as a due date "M-d-yyyy". */
    public static String convertEpochTimeToDate(String seconds) {
        try {
            // Surrounding spaces are trimmed before the seconds are multiplied: " 60 " becomes
            // 60,000 ms.
            return format(Long.parseLong(seconds.trim()) * 1000, TASK_DUE_FORMAT);
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /** Whole days from the first time to the second (negative when the second is earlier). */
    public static long dateDifference(long from, long to) {
        // Both ends snap to midnight, then rounding absorbs clock-change days: a 23-hour gap gives
        // 0.958 and rounds to 1.
        return Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
    }

    public static double dateDiffInDays(long first, long second) {
        // Unlike dateDifference, this is first minus second and is not rounded, so a span over a
        // clock change can give 0.958 or 1.042.
        return (startOfDay(first) - startOfDay(second)) / (double) DAY;
    }

    /** Below 0 when the day of time lies before today, 0 today, above 0 after. */
    public static int compareDayWithCurrent(long time) {
        return Long.compare(startOfDay(time), startOfDay(System.currentTimeMillis()));
    }

    /**
     * Null or non-numeric text counts as today and gives 0.
     */
    public static int compareDayWithCurrent(String time) {
        try {
            return compareDayWithCurrent(Long.parseLong(time));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** Epoch milliseconds of a date "yyyy-MM-dd HH:mm:ss Z" (the sign-in cookie's expiry). */
    public static long formatDateWithZone(String date) {
        // Patterns are tried in order and the first that reads the text wins. UTC applies only
        // where the text carries no zone, as with SERVER_FORMAT.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss z", "EEE, dd MMM yyyy HH:mm:ss z", SERVER_FORMAT};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(date.trim()).getTime();
            } catch (ParseException | NullPointerException e) {
                // try the next pattern
            }
        }
        // No pattern read the text, or the text was null.
        return 0;
    }

    public static boolean isMoreThanSevenWeek(long createdAt) {
        // 7 × 7 days is 49 days. A future createdAt gives a negative difference, and so false.
        return System.currentTimeMillis() - createdAt > 7 * 7 * DAY;
    }

    public static boolean isMoreThanSevenWeek(String createdAt) {
        try {
            return isMoreThanSevenWeek(Long.parseLong(createdAt));
        } catch (NumberFormatException | NullPointerException e) {
            // Null or unreadable text counts as older than seven weeks.
            return true;
        }
    }

    // Polling while push is off: an alarm that has ServiceStateReceiver run Utility.refresh.

    private static PendingIntent getPollingIntent(Context context) {
        Intent intent = new Intent(context, ServiceStateReceiver.class);
        intent.putExtra("state", true);
        // The same receiver class and request code 5001 make set and cancel refer to one
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE is required
        // from Android 12 on.
        return PendingIntent.getBroadcast(context, 5001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Refreshes once at triggerTime (epoch milliseconds). */
    public static void setAlarmForNotificationPolling(Context context, long triggerTime) {
        if (context == null)
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.set(AlarmManager.RTC, triggerTime, getPollingIntent(context));
    }

    public static void cancelAlarmForNotificationPolling(Context context) {
        if (context == null)
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(getPollingIntent(context));
    }
}
