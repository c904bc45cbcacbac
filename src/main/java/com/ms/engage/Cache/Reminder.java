/*
 * Holds one entry of the reminder widget as public string fields. The constructor fills them once
 * from the strings that ResponseHandler reads out of a reminders answer (request 409). Screens
 * then read the fields directly; there is no further logic here.
 */
package com.ms.engage.Cache;

/** One reminder of the reminder widget. */
public class Reminder {
    public String reminder_id;
    public String reminder_color;
    public String reminder_source;
    public String reminder_link;
    public String source_text;
    public String short_note;
    public String source_id;
    public String reminder_icon;
    public String reminder_date;
    public String start_time;
    public String source_feed_id;
    public String reminder_actual_source;

    /**
     * Takes every value exactly as given and does no checks, so each field holds whatever the
     * caller passed, null included.
     */
    public Reminder(String id, String color, String source, String link, String sourceText, String shortNote, String sourceId,
                    String icon, String date, String startTime, String endTime, String dayOfMonth, String sourceFeedId, String actualSource) {
        this.reminder_id = id;
        this.reminder_color = color;
        this.reminder_source = source;
        this.reminder_link = link;
        this.source_text = sourceText;
        this.short_note = shortNote;
        this.source_id = sourceId;
        this.reminder_icon = icon;
        this.reminder_date = date;
        this.start_time = startTime;
        this.source_feed_id = sourceFeedId;
        this.reminder_actual_source = actualSource;
    }
}
