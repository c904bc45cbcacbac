/*
 * Copies a compound button's checked state into the edit-experience fragment's private-section
 * flag on each change. The fragment can then read the current choice without querying the button.
 */
package com.ms.engage.ui;

import android.widget.CompoundButton;

public final class ExperienceCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditExperienceFragment fragment;

    public ExperienceCheckedListener(EditExperienceFragment editExperienceFragment) {
        this.fragment = editExperienceFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.fragment.isPrivateSection = isChecked;
    }
}
