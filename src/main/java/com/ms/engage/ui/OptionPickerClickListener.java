/*
 * Shows a single-choice dialog for an address field whose allowed values come from a
 * comma-separated option string. It preselects the option matching the field's current text and
 * writes the picked option back into the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class OptionPickerClickListener implements View.OnClickListener {
    final EditAddressFragment fragment;
    final KeyValue keyValue;
    final TextInputLayout inputLayout;

    OptionPickerClickListener(EditAddressFragment fragment, KeyValue keyValue, TextInputLayout textInputLayout) {
        this.fragment = fragment;
        this.keyValue = keyValue;
        inputLayout = textInputLayout;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);

        dialogBuilder.setTitle(keyValue.label);
        dialogBuilder.setIcon(0);
        dialogBuilder.setCancelable(true);

        // The split is on bare commas, so "Home, Work" yields "Home" and " Work", the second
        // keeping its leading space.
        final String[] options = keyValue.options.split(",");

        // -1 leaves nothing checked when the current text matches no option; matching ignores
        // case, so "home" preselects "Home".
        int selectedIndex = -1;
        for (int i = 0; i < options.length; i ++) {
            if(TextLayoutUtils.getEditTextValue(inputLayout).equalsIgnoreCase(options[i])) {
                selectedIndex = i;
                break;
            }
        }
        dialogBuilder.setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String optionV = options[which];

                // The option is written exactly as split, and the dialog closes after a single
                // tap.
                inputLayout.getEditText().setText(optionV);
                dialog.dismiss();
            }
        });

        AlertDialog listDialog = dialogBuilder.create();
        UiUtility.showThemeAlertDialog(listDialog, fragment.requireContext(), keyValue.label);
    }
}
