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
        int checkedIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(this.keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        // years is final so both inner listeners can index it.
        final String[] years = this.fragment.getLast100Year(false);
        int index = 0;
        // Finds the current text in the list, ignoring case. If there is no match, checkedIndex stays -1 and
        // no item starts checked.
        while (true) {
            if (index >= years.length) {
                checkedIndex = -1;
                break;
            } else {
                // An empty field matches nothing, so the dialog opens with no choice marked.
                if (TextLayoutUtils.getEditTextValue(this.inputLayout).equalsIgnoreCase(years[index])) {
                    checkedIndex = index;
                    break;
                }
                index++;
            }
        }
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() { // from class: com.ms.engage.ui.ExperienceChoiceDialogListener.1
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                // Only empties the field. The dialog closes as any button press closes it.
                ExperienceChoiceDialogListener.this.inputLayout.getEditText().setText("");
            }
        });
        UiUtility.showThemeAlertDialog(builder.setSingleChoiceItems(years, checkedIndex, new DialogInterface.OnClickListener() { // from class: com.ms.engage.ui.ExperienceChoiceDialogListener.2
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                // which is the tapped index into the same years shown in the dialog.
                GlyphAndPickerHelper.setPickedTextAndDismiss(ExperienceChoiceDialogListener.this.inputLayout, years[which], dialogInterface);
            }
        }).create(), this.fragment.requireContext(), this.keyValue.label);
    }
}
