package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Project;

/**
 * Delete in the share screen's cc team field: the first press enables the last team chip, the
 * next removes it with its selection. The field is the group's last child.
 */
class ChipRemoveKeyListener implements View.OnKeyListener {
    final ShareScreen screen;
    final ChipGroup group;
    final AutoCompleteTextView input;

    ChipRemoveKeyListener(ShareScreen screen, ChipGroup group, AutoCompleteTextView input) {
        this.screen = screen;
        this.group = group;
        this.input = input;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() == KeyEvent.ACTION_DOWN)
            return false;
        int count = group.getChildCount();
        if (count == 1)
            return true;
        if (count > 1) {
            Chip chip = (Chip) group.getChildAt(count - 2);
            if (chip.isEnabled()) {
                String id = ((Project) chip.getTag()).id;
                screen.selectedProjectIds.remove(id);
                ((TeamPeopleSelector) input.getAdapter()).getSelectedUsersIds().remove(id);
                ShareScreen.removeCcTeamChip(screen, group, chip);
            } else {
                chip.setEnabled(true);
            }
        }
        return false;
    }
}
