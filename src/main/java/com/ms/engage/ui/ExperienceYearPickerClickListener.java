/*
 * Opens a single-choice dialog of years for an experience field and writes the picked year into
 * the given text input layout. The dialog is titled with the field's label, preselects the year
 * matching the current text, and has a clear button that empties the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class ExperienceYearPickerClickListener implements View.OnClickListener {

    final EditExperienceFragment fragment;
    final TextInputLayout layout;
    final KeyValue value;

    ExperienceYearPickerClickListener(EditExperienceFragment editExperienceFragment, KeyValue keyValue, TextInputLayout textInputLayout) {
        this.fragment = editExperienceFragment;
        this.value = keyValue;
        this.layout = textInputLayout;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(value.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        String[] years = fragment.getLast100Year(true);
        // -1 leaves no item checked when the current text matches no year, e.g. an empty field;
        // matching ignores case and stops at the first hit.
        int default_year = -1;
        for (int i = 0; i < years.length; i++) {
            if (TextLayoutUtils.getEditTextValue(layout).equalsIgnoreCase(years[i])) {
                default_year = i;
                break;
            }
        }
        builder.setSingleChoiceItems(years, default_year, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into the same years array, so the lookup stays in
                // range.
                String selectedDate = years[which];
                GlyphAndPickerHelper.setPickedTextAndDismiss(layout, selectedDate, dialog);
            }
        });
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing sets empty text; the dialog then closes as a positive button does by
                // default.
                layout.getEditText().setText("");
            }
        });
        UiUtility.showThemeAlertDialog(builder.create(), fragment.requireContext(), value.label);
    }
}
