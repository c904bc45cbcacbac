package com.ms.engage.reminderwidget;

/** One reminder row of the home-screen widget, as the fetch service builds it from a Reminder. */
public class ListItem {
    public String reminder_id;
    public String reminder_short_note;
    public String reminder_source_text;
    public String reminder_source;
    public String reminder_actual_source;
    public String reminder_source_id;
    public String reminder_source_feed_id;
    public String reminder_starttime;
    public String reminder_iconURL;
    public String reminder_color;
    public String reminder_mlink;
}
