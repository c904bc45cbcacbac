/*
 * On click, opens a themed single-choice dialog of years from the fragment, requested with the
 * flag false, and preselects the entry equal to the field's current text. Selecting an entry sets
 * the field through a helper that also closes the dialog, while Clear blanks the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class ExperienceYearRangeDialogListener implements View.OnClickListener
{
    final KeyValue keyValue;
    final TextInputLayout layout;
    final EditExperienceFragment fragment;
    
    ExperienceYearRangeDialogListener(EditExperienceFragment fragment, KeyValue keyValue, TextInputLayout layout)
    {
        this.fragment = fragment;
        this.keyValue = keyValue;
        this.layout = layout;
    }
    
    public void onClick(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(keyValue.label);
        builder.setIcon(0);
        builder.setCancelable(true);
        
        // Captured by the selection listener, so its which argument indexes this same array.
        final var years = fragment.getLast100Year(false);
        // Stays -1, meaning nothing is checked, when no entry equals the field text, such as when
        // the field is blank.
        int selectedPosition = -1;
        for (int i = 0; i < years.length; i++)
        {
            
            // The field value is read again on every pass. Matching is case-insensitive and stops
            // at the first hit.
            if (TextLayoutUtils.getEditTextValue(layout).equalsIgnoreCase(years[i]))
            {
                selectedPosition = i;
                break;
            }
        }
        
        /**
         * Clear button empties the field
         */
        builder.setPositiveButton(R.string.str_clear, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog then closes, as AlertDialog buttons do by default.
                layout.getEditText().setText("");
            }
            
        });
        
        builder.setSingleChoiceItems(years, selectedPosition, new DialogInterface.OnClickListener()
        {
            
            public void onClick(DialogInterface dialog, int which)
            {
                final var year = years[which];
                GlyphAndPickerHelper.setPickedTextAndDismiss(layout, year, dialog);
            }
            
        });
        
        UiUtility.showThemeAlertDialog(builder.create(), fragment.requireContext(), keyValue.label);
    }
    
}
