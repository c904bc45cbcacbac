package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;

/** A section picked in the to-do details' section chooser becomes the edited item's section. */
class PriorityItemClickListener implements AdapterView.OnItemClickListener {
    final ToDoDetailsActivity activity;

    PriorityItemClickListener(ToDoDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToDoItem.Priority priority = (ToDoItem.Priority) parent.getItemAtPosition(position);
        // The chooser closes even when the same priority is picked again.
        if (activity.priorityDialog != null)
            activity.priorityDialog.dismiss();
        // Picking the current priority leaves the item and the editing state untouched.
        if (priority == activity.editedItem.priority)
            return;
        activity.editedItem.priority = priority;
        ((TextView) activity.findViewById(R.id.priority_value)).setText(priority.name);
        ToDoDetailsActivity.enableEditing(activity);
    }
}
