/*
 * Copies a switch's checked state into the module's enabledAtTeamLevel flag and marks the owning
 * list fragment dirty.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

import com.ms.engage.model.TeamModule;

public final class TeamModuleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final TeamModuleAdapter adapter;
    public final TeamModule teamModule;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            teamModule.enabledAtTeamLevel = true;
        } else {
            teamModule.enabledAtTeamLevel = false;
        }
        // This is set on every change, even when a toggle is switched back to its original state,
        // so dirty means touched rather than changed.
        adapter.listFragment.isDirty = true;
    }

    public TeamModuleCheckedListener(TeamModuleAdapter teamModuleAdapter, TeamModule teamModule) {
        this.adapter = teamModuleAdapter;
        this.teamModule = teamModule;
    }
}
