/*
 * Click listener that opens a single-choice dialog of years supplied by the education fragment.
 * The row matching the year already in the input field is preselected. Tapping a year writes it
 * into the field and dismisses the dialog, and the Clear button empties the field. The dialog is
 * shown with the plain AlertDialog show call.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;

class EducationYearPickerListener implements View.OnClickListener {
    final EditEucationFragment fragment;
    final KeyValue keyValue;
    final TextInputLayout inputLayout;

    EducationYearPickerListener(EditEucationFragment fragment, KeyValue keyValue, TextInputLayout inputLayout) {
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
        // -1 means no row is preselected. It stays -1 when the field text matches no year, for
        // example when the field is empty.
        int checked = -1;

        for (int i = 0; i < years.length; i++) {
            String item = years[i];
            // The field value is read again on every iteration. The match ignores case, and the
            // first matching year wins.
            if (TextLayoutUtils.getEditTextValue(inputLayout).equalsIgnoreCase(item)) {
                checked = i;
                break;
            }
        }


        // The positive button clears the field rather than confirming. An AlertDialog button also
        // dismisses the dialog after this listener runs.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputLayout.getEditText().setText("");
            }
        });


        builder.setSingleChoiceItems(years, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index into the same years array that was passed to
                // setSingleChoiceItems, so it always addresses a valid entry.
                String selectedrole = years[which];
                inputLayout.getEditText().setText(selectedrole);
                dialog.dismiss();
            }
        });
        AlertDialog dialogFragment = builder.create();
        dialogFragment.show();

    }
}
