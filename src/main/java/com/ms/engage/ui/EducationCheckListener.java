package com.ms.engage.ui;

import android.widget.CompoundButton;

/**
 * Copies the checkbox state into the fragment's isPrivate field on every change.
 */
public final class EducationCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final EditEucationFragment fragment;

    public EducationCheckListener(EditEucationFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        fragment.isPrivate = checked;
    }
}
