package com.ms.engage.reminderwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/** Gives the reminder widget's list its rows, through a ListProvider. */
public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListProvider(getApplicationContext(), intent);
    }
}
