/*
 * Clears a form sub-field when a dialog button is clicked, resetting both the shown text and the
 * model's stored selection.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.ms.engage.R;
import com.ms.engage.model.FileSubfieldModel;

public final class ClearFieldClickListener implements DialogInterface.OnClickListener {
    public final View fieldView;
    public final FileSubfieldModel model;

    public ClearFieldClickListener(View view, FileSubfieldModel fileSubfieldModel) {
        this.fieldView = view;
        this.model = fileSubfieldModel;
    }

    /**
     * Any button index clears the field.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        View view = this.fieldView;
        FileSubfieldModel fileSubfieldModel = this.model;
        ((TextInputEditText) view.findViewById(R.id.value)).setText("");
        fileSubfieldModel.userSelectedValue = "";
        fileSubfieldModel.userSelectedOptions.clear();
    }
}
