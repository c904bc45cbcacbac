/*
 * Updates the create-team fragment's remaining-character label each time the name text changes,
 * and flags the fragment as edited. Only onTextChanged does any work.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ms.engage.R;

class CharCountTextWatcher implements TextWatcher {
    final CreateTeamFragment fragment;

    CharCountTextWatcher(CreateTeamFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The remaining count is a fixed 50 minus the current length. For example, 12 characters
        // typed shows 38.
        fragment.teamNameCountView.setText(String.format(fragment.getString(R.string.str_char_left), String.valueOf(50 - s.length())));
        // Programmatic setText calls also fire this watcher, so they mark the fragment dirty too.
        fragment.isDirty = true;

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
