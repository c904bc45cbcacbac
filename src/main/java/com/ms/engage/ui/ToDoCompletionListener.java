/*
 * Radio group listener on the to-do details screen: when the checked button changes the item's
 * completed state, it enables editing and sets originalItem.isCompleted to match.
 */
package com.ms.engage.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ms.engage.R;

class ToDoCompletionListener implements RadioGroup.OnCheckedChangeListener {
    final ToDoDetailsActivity activity;

    ToDoCompletionListener(ToDoDetailsActivity toDoDetailsActivity) {
        activity = toDoDetailsActivity;
    }

    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (((RadioButton) radioGroup.findViewById(i)).isChecked()) {
            // Choosing the state the item already has does nothing, so re-selecting the current
            // button never enables editing.
            if (i == R.id.completed_todo && !this.activity.originalItem.isCompleted) {
                ToDoDetailsActivity.enableEditing(activity);
                this.activity.originalItem.isCompleted = true;
            } else if (i == R.id.pending_todo && this.activity.originalItem.isCompleted) {
                ToDoDetailsActivity.enableEditing(activity);
                this.activity.originalItem.isCompleted = false;
            }
        }
    }
}
