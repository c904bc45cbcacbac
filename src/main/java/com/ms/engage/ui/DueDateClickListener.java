/*
 * Opens a date-only picker for a to-do's due date and writes the choice back to both the form
 * field and the activity's item. The chosen value is kept as milliseconds in originalItem.dueDate,
 * where 0 means no due date, and as a Date tag on the layout. Setting a date, or clearing one,
 * marks the activity as editing and refreshes its toolbar.
 */
package com.ms.engage.ui;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class DueDateClickListener implements View.OnClickListener {
    final TextInputLayout layout;
    final ToDoDetailsActivity activity;

    DueDateClickListener(ToDoDetailsActivity activity, TextInputLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The picker starts at the current due date, or at now when dueDate is 0, and offers Clear
        // only when a date is set.
        new SlideDateTimePicker.Builder(activity.
                getSupportFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        String formattedDate = TimeUtility.formatTimeOfByUserDate(date.getTime());
                        layout.getEditText().setText(formattedDate);
                        // The picked Date is kept as the layout's tag; clearing sets the tag back
                        // to null.
                        layout.setTag(date);
                        activity.originalItem.dueDate = date.getTime();
                        activity.editing = true;
                        activity.refreshToolbar();
                    }


                    @Override
                    public void onDateTimeCancel() {

                    }

                    @Override
                    public void onDateTimeClear() {
                        // An edit is flagged only when there was text to clear, so clearing an
                        // already empty field leaves the editing state unchanged.
                        if (!layout.getEditText().getText().toString().isEmpty()) {
                            activity.editing = true;
                            activity.refreshToolbar();
                        }
                        layout.getEditText().setText("");
                        layout.setTag(null);
                        activity.originalItem.dueDate = 0;
                    }
                })
                .setInitialDate(activity.originalItem.dueDate != 0 ?
                        new Date(activity.originalItem.dueDate) : new Date())
                .setShowClear(activity.originalItem.dueDate != 0)
                .setShowDateOnly(true)
                .build()
                .show();
    }
}
