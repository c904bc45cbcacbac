/*
 * Click listener on an education date field that opens a single-choice dialog of years from the
 * fragment. It writes the chosen year into the field's EditText, and a Clear button empties the
 * field. The dialog's title comes from the field's KeyValue label.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class LastYearPickerClickListener implements View.OnClickListener {
    final EditEucationFragment fragment;
    final KeyValue keyValue;
    final TextInputLayout layout;

    LastYearPickerClickListener(EditEucationFragment fragment, KeyValue keyValue, TextInputLayout layout) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.layout = layout;
    }

    //opens the year picker dialog
    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(keyValue.label);
        // An icon id of 0 shows no icon.
        builder.setIcon(0);
        builder.setCancelable(true);
        // The year list is fetched again on each click, so the choices are rebuilt each time the
        // dialog opens.
        final String[] yearList = fragment.getLast100Year();
        // -1 means no item starts checked, which happens when the field is empty or its text
        // matches no year.
        int selectedIndex = -1;
        // This is a linear, case-insensitive search for the field's current text. For example, if
        // the field holds "2005" and the list has "2005" at index 3, the dialog opens with index 3
        // checked.
        for (int i = 0; i < yearList.length; i++) {
            if (TextLayoutUtils.getEditTextValue(layout).equalsIgnoreCase(yearList[i])) {
                selectedIndex = i;
                break;
            }
        }
        // A click on the positive button also closes the AlertDialog, so the Clear action needs no
        // explicit dismiss.
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                layout.getEditText().setText("");
            }
        });
        // A single-choice click does not close the dialog by itself, so the handler dismisses it
        // after writing the year.
        builder.setSingleChoiceItems(yearList, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedItem = yearList[which];
                layout.getEditText().setText(selectedItem);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // Unlike the info dialog in ActionClickListener5, this call passes the field label as the
        // title.
        UiUtility.showThemeAlertDialog(alert, fragment.requireContext(), keyValue.label);
    }
}
