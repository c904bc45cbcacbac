/*
 * Keeps the create-team description's remaining-character label up to date and marks the form as
 * changed on every edit.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

class DescriptionCounterWatcher implements TextWatcher {

    final CreateTeamFragment fragment;

    DescriptionCounterWatcher(CreateTeamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No implementation needed
    }

    /**
     * With 1990 characters the label shows 10; past the limit the count goes negative, so 2005
     * characters gives -5.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows how many of the 2000 allowed characters are left
        fragment.teamDescriptionCountView.setText(String
                .format(fragment.getString(R.string.str_char_left), String.valueOf(2000 - s.length())));

        // Set on every text change, including text set from code, since onTextChanged fires for
        // both.
        fragment.isDirty = true;

    }

    @Override
    public void afterTextChanged(Editable s) {
        // No implementation needed
    }
}
