package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ms.engage.ui.todos.ToDoListActivity;

/**
 * The older to-do screen, kept for what still names it (its list adapter ToDoListAdapter, its
 * filter-dialog listener and the manifest). The to-do job is ToDoListActivity's now, so this
 * screen hands its extras on to it and closes.
 */
public class ToDoListActivityOld extends EngageBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /** The filter menu while it is open (ToDoListDismissListener clears it). */
    public Dialog filterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ToDoListActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        isActivityPerformed = true;
        startActivity(intent);
        finish();
    }

    /** Row check boxes of ToDoListAdapter: the rows live in ToDoListActivity, so nothing to do here. */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /** The header's menu button: closes the filter menu when it is open. */
    public static void toggleMenuFromView(ToDoListActivityOld activity, View view) {
        if (activity.filterDialog != null && activity.filterDialog.isShowing()) {
            activity.filterDialog.dismiss();
            activity.filterDialog = null;
        }
    }
}
