/*
 * Builds the same year picker as EducationYearPickerListener: years from the fragment, the current
 * field value preselected, Clear empties the field, and tapping a row fills it in and dismisses.
 * The one difference is the last step. The dialog is handed to UiUtility.showThemeAlertDialog with
 * the context and label instead of being shown directly.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class EducationYearPickerThemedListener implements View.OnClickListener {
    final EditEucationFragment fragment;
    final KeyValue keyValue;
    final TextInputLayout inputLayout;

    EducationYearPickerThemedListener(EditEucationFragment fragment, KeyValue keyValue, TextInputLayout inputLayout) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.inputLayout = inputLayout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        final String[] years = fragment.getLast100Year();
        // -1 leaves no row preselected when the field text matches none of the years, as happens
        // for an empty field.
        int checked = -1;

        for (int i = 0; i < years.length; i++) {
            String item = years[i];
            // The comparison ignores case, and the loop stops at the first matching year.
            if (TextLayoutUtils.getEditTextValue(inputLayout).equalsIgnoreCase(item)) {
                checked = i;
                break;
            }
        }


        // Clear acts as the positive button. AlertDialog closes the dialog on its own after a
        // button listener returns.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputLayout.getEditText().setText("");
            }
        });


        builder.setSingleChoiceItems(years, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the years array that was given to setSingleChoiceItems.
                String selectedrole = years[which];
                inputLayout.getEditText().setText(selectedrole);
                dialog.dismiss();
            }
        });
        AlertDialog dialogFragment = builder.create();
        // The dialog is built but not shown here. UiUtility.showThemeAlertDialog receives it, the
        // fragment's context and the label, and displays it.
        UiUtility.showThemeAlertDialog(dialogFragment, fragment.requireContext(),keyValue.label);

    }
}
