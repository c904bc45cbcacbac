/*
 * Text watcher for the to-do title: after each edit, if the trimmed text is non-empty and differs
 * from editedItem.title, it enables editing and copies the text into originalItem.title.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

class ToDoTitleWatcher implements TextWatcher {
    final ToDoDetailsActivity activity;

    ToDoTitleWatcher(ToDoDetailsActivity toDoDetailsActivity) {
        activity = toDoDetailsActivity;
    }

    public void afterTextChanged(Editable editable) {
        if(!editable.toString().trim().isEmpty() && !editable.toString().trim().equals(activity.editedItem.title)) {
            ToDoDetailsActivity.enableEditing(activity);
            // The untrimmed text is stored, while the comparison above uses the trimmed text.
            this.activity.originalItem.title = editable.toString();
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
