/*
 * On click, opens a single-choice year dialog for an education field, listing the years from
 * fragment.getLast100Year under the field's label. The year already in the text field is
 * preselected. Picking an item writes it back and closes the dialog, and the positive button
 * clears the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class YearPickerClickListener implements View.OnClickListener {

    final EditEucationFragment fragment;

    final KeyValue keyValue;

    final TextInputLayout layout;

    YearPickerClickListener(EditEucationFragment fragment, KeyValue keyValue, TextInputLayout layout) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(),R.style.AppCompatAlertDialogStyle);

        builder.setTitle(keyValue.label);
        builder.setIcon(0);
        
        builder.setCancelable(true);
        final String[] years = fragment.getLast100Year();
        // Stays -1 when the field's text matches no listed year, such as an empty field, so
        // nothing starts selected; the match ignores case.
        int currentSelection = -1;
        for (int i = 0; i < years.length; i++) {
            if (TextLayoutUtils.getEditTextValue(layout).equalsIgnoreCase(years[i])) {
                currentSelection = i;
                break;
            }
        }
        // Dialog buttons dismiss the dialog on their own, so this handler only empties the field.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                layout.getEditText().setText("");
            }
        });
        builder.setSingleChoiceItems(years, currentSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item){
                String selectedString = years[item];
                layout.getEditText().setText(selectedString);
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();

        // The dialog is only created here and is shown through UiUtility.showThemeAlertDialog with
        // the field's label.
        UiUtility.showThemeAlertDialog(alertDialog, fragment.requireContext(), keyValue.label);
    }


}
