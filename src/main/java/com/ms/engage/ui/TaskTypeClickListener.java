/*
 * Applies a task type picked in the AdvancedTaskDetails dialog to the icon, the label and the
 * notes field, and marks the details as changed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

class TaskTypeClickListener implements DialogInterface.OnClickListener {
    final AdvancedTaskDetails details;
    final TextAwesome awesome;
    final TextView view;

    TaskTypeClickListener(AdvancedTaskDetails details,TextAwesome awesome, TextView view){
        this.details = details;
        this.awesome = awesome;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Position 0 clears the type, giving a times-circle icon, item 0's label and empty notes.
        // Other positions index assigneeList and assigneeVector in parallel, and element 1 of the
        // matching taskTypeList entry names the icon resource.
        if (which != 0) {
            String iconName = TaskCache.taskTypeList.get(details.assigneeList.get(which))[1];

            Utility.getStringResourceByName(details.activityRef.get(), iconName, awesome);

            view.setText(details.assigneeVector.get(which).toString());
            details.notes = "" + details.assigneeList.get(which);
        } else {
            awesome.setText(R.string.far_fa_times_circle);
            view.setText(details.assigneeVector.get(0).toString());
            details.notes = "";
        }

        details.hasChanges = true;
        dialog.dismiss();
    }
}
