/*
 * Keeps a dialog's positive button enabled only while both its to and from text fields hold
 * non-blank text, checking both fields again after every edit to either one.
 */
package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;

class ButtonEnabledTextWatcher implements TextWatcher {
    final AlertDialog dialog;
    final View dialogView;

    ButtonEnabledTextWatcher(ColleagueProfileView colleagueProfileView, AlertDialog regDialog, View dialogView) {
        dialog = regDialog;
        this.dialogView = dialogView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Because of the trim, whitespace-only input counts as empty: "  " in the to field
        // disables the button even when the from field is filled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled(
                !((TextView) dialogView.findViewById(R.id.to_text_view)).getText().toString().trim().isEmpty()
                        && !((TextView) dialogView.findViewById(R.id.from_text_view)).getText().toString().trim().isEmpty()
        );
    }
}
