/*
 * Handles the delete key in a chip-based recipient picker, either removing one chip or enabling a
 * disabled one. It acts only on non-down events, so in practice on key release. Removing a chip
 * updates three places in step: the screen's selection collections, the autocomplete adapter's
 * selected models, and the view group, followed by ShareScreen.onChipRemoved. The composeMode flag
 * chooses between user selections and project selections.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Project;

public final class ChipDeleteKeyListener implements View.OnKeyListener {

    public final ShareScreen shareScreen;
    public final ChipGroup chipGroup;
    public final boolean composeMode;
    public final AutoCompleteTextView input;

    public ChipDeleteKeyListener(ShareScreen shareScreen, ChipGroup chipGroup,
            boolean composeMode, AutoCompleteTextView input) {
        this.shareScreen = shareScreen;
        this.chipGroup = chipGroup;
        this.composeMode = composeMode;
        this.input = input;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        final ShareScreen ctx = shareScreen;
        final ChipGroup chipGroup = this.chipGroup;
        final boolean composeMode = this.composeMode;
        final AutoCompleteTextView input = this.input;

        boolean consumed = false;
        // Because ACTION_DOWN is excluded, one press of delete reaches this body once, on the up
        // event.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() != KeyEvent.ACTION_DOWN) {
            int childCount = chipGroup.getChildCount();
            if (childCount > 0) {
                // Second-to-last child: removed if enabled, otherwise enabled
                if (childCount != 1) {
                    // Example: with 4 children the chip at index 2 is handled and the last child,
                    // at index 3, is left alone.
                    childCount -= 2;
                    Chip chip = (Chip) chipGroup.getChildAt(childCount);
                    // A disabled chip takes two presses to delete: the first press only enables
                    // it, and the next press removes it.
                    if (chip.isEnabled()) {
                        if (composeMode) {
                            // Each chip's tag must be a MentionModel whose object is an EngageUser
                            // in compose mode, otherwise the casts throw ClassCastException. The
                            // input's adapter must be a TeamPeopleSelector.
                            ctx.selectedUsers.remove(((MentionModel) chip.getTag()).getObj());
                            ((TeamPeopleSelector) input.getAdapter()).removeSelectedMentionModel(
                                    (MentionModel) chip.getTag());
                            Cache.selectedComposeUsers.remove(
                                    ((EngageUser) ((MentionModel) chip.getTag()).getObj()).emailId);
                        } else {
                            ctx.selectedProjects.remove(((MentionModel) chip.getTag()).getObj());
                            // Project ids are kept in their own collection, so the id is removed
                            // alongside the Project object to keep the two in step.
                            ctx.selectedProjectIds.remove(
                                    ((Project) ((MentionModel) chip.getTag()).getObj()).getId());
                            ((TeamPeopleSelector) input.getAdapter()).removeSelectedMentionModel(
                                    (MentionModel) chip.getTag());
                        }
                        // The view is removed only after the selections are updated, then
                        // onChipRemoved is told so the screen sees the new chip set.
                        chipGroup.removeViewAt(childCount);
                        ctx.onChipRemoved(chipGroup);
                    } else {
                        chip.setEnabled(true);
                    }
                } else {
                    // Only one child: consume the key
                    consumed = true;
                }
            }
        }
        return consumed;
    }
}
