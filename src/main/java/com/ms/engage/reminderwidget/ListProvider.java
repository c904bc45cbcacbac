/*
 * Supplies the rows of a reminder home-screen widget list. Construction and each onDataSetChanged
 * call replace the local list with a shallow copy of the static list in
 * ReminderWidgetFetchJobIntentService, or with an empty list when that list is null. Later changes
 * to the shared list therefore appear only after the next refresh. getViewAt turns one copied item
 * into a row with a heading, a start time and a background color, and attaches a fill-in intent
 * that carries the reminder's fields for row taps.
 */
package com.ms.engage.reminderwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.StringUtils;

import java.util.ArrayList;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
    private Context context = null;
    private ArrayList<ListItem> items = new ArrayList<>();

    public void populateListItem() {
        ArrayList<ListItem> listItemList = ReminderWidgetFetchJobIntentService.listItemList;
        if (listItemList != null) {
            // Cloning keeps getCount and getViewAt working on one snapshot even if the shared list
            // changes in the meantime.
            this.items = (ArrayList<ListItem>) listItemList.clone();
        } else {
            this.items = new ArrayList<>();
        }
    }

    public ListProvider(Context context, Intent intent) {
        this.context = context;
        intent.getIntExtra("appWidgetId", 0);
        populateListItem();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        populateListItem();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        String backgroundColor;
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.list_row);
        ListItem listItem = this.items.get(position);
        String heading = KUtility.INSTANCE.fromHtml(listItem.reminder_short_note).toString();
        // The heading falls back in order: the note with its HTML turned into plain text, then the
        // source text, then the link.
        if (heading == null || TextUtils.isEmpty(heading)) {
            heading = listItem.reminder_source_text;
        }
        if (heading == null || TextUtils.isEmpty(heading)) {
            heading = listItem.reminder_mlink;
        }
        remoteViews.setTextViewText(R.id.remheading, heading);
        remoteViews.setTextViewText(R.id.remtime, listItem.reminder_starttime);
        String reminderColor = listItem.reminder_color;
        // A 4-character value is treated as #RGB shorthand and expanded by doubling each digit, so
        // #1a3 becomes #11aa33. Any other value goes to Color.parseColor unchanged, which throws
        // on a format it does not accept; reminder_color must also be non-null.
        if (reminderColor.length() == 4) {
            StringBuilder sb = new StringBuilder();
            sb.append("#");
            sb.append(StringUtils.repeat(reminderColor.substring(1, 2), 2));
            sb.append(StringUtils.repeat(reminderColor.substring(2, 3), 2));
            sb.append(StringUtils.repeat(reminderColor.substring(3, 4), 2));
            backgroundColor = sb.toString();
        } else {
            backgroundColor = reminderColor;
        }
        remoteViews.setInt(R.id.rlv1, "setBackgroundColor", Color.parseColor(backgroundColor));
        Intent intent = new Intent();
        intent.putExtra("com.ms.engage.REMINDER_MLINK", listItem.reminder_mlink);
        intent.putExtra("com.ms.engage.REMINDER_SHORT_NOTE", listItem.reminder_short_note);
        intent.putExtra("com.ms.engage.REMINDER_SOURCE_TEXT", listItem.reminder_source_text);
        intent.putExtra("com.ms.engage.REMINDER_SOURCEID", listItem.reminder_source_id);
        intent.putExtra("com.ms.engage.REMINDER_SOURCE", listItem.reminder_actual_source);
        intent.putExtra("com.ms.engage.REMINDER_SOURCE_FEED_ID", listItem.reminder_source_feed_id);
        // When the row is tapped, these extras are merged into the list's pending intent template.
        remoteViews.setOnClickFillInIntent(R.id.reminderRow, intent);
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
