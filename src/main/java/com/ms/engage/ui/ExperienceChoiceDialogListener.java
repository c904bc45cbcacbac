package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

/**
 * Opens a single-choice dialog of years for an experience field and writes the chosen one back.
 */
class ExperienceChoiceDialogListener implements View.OnClickListener {
    final EditExperienceFragment fragment;
    final KeyValue keyValue;
    final TextInputLayout inputLayout;

    ExperienceChoiceDialogListener(EditExperienceFragment editExperienceFragment, KeyValue keyValue, TextInputLayout textInputLayout) {
        this.fragment = editExperienceFragment;
        this.keyValue = keyValue;
        this.inputLayout = textInputLayout;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int i2;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(this.keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // strArr is final so both inner listeners can index it.
        final String[] strArr = this.fragment.getLast100Year(false);
        int i3 = 0;
        // Finds the current text in the list, ignoring case. If there is no match, i2 stays -1 and
        // no item starts checked.
        while (true) {
            if (i3 >= strArr.length) {
                i2 = -1;
                break;
            } else {
                // An empty field matches nothing, so the dialog opens with no choice marked.
                if (TextLayoutUtils.getEditTextValue(this.inputLayout).equalsIgnoreCase(strArr[i3])) {
                    i2 = i3;
                    break;
                }
                i3++;
            }
        }
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() { // from class: com.ms.engage.ui.ExperienceChoiceDialogListener.1
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i4) {
                // Only empties the field. The dialog closes as any button press closes it.
                ExperienceChoiceDialogListener.this.inputLayout.getEditText().setText("");
            }
        });
        UiUtility.showThemeAlertDialog(builder.setSingleChoiceItems(strArr, i2, new DialogInterface.OnClickListener() { // from class: com.ms.engage.ui.ExperienceChoiceDialogListener.2
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i4) {
                // i4 is the tapped index into the same strArr shown in the dialog.
                GlyphAndPickerHelper.setPickedTextAndDismiss(ExperienceChoiceDialogListener.this.inputLayout, strArr[i4], dialogInterface);
            }
        }).create(), this.fragment.requireContext(), this.keyValue.label);
    }
}
