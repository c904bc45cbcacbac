package com.ms.engage.ui;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A ticked or cleared option of a profile multi-select dialog is kept in the field's boolean[] tag,
 * which MultiChoiceDialogListener reads when OK is pressed.
 */
class MultiChoiceSelectListener implements DialogInterface.OnMultiChoiceClickListener {
    final TextInputLayout layout;

    MultiChoiceSelectListener(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        ((boolean[]) layout.getTag())[which] = isChecked;
    }
}
