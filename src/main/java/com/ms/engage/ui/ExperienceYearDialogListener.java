/*
 * On click, shows a themed single-choice dialog listing years from the fragment, requested with
 * the flag true, and preselects the year already in the text field. Picking a year writes it into
 * the field and closes the dialog through a helper, while the Clear button empties the field.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;

class ExperienceYearDialogListener implements View.OnClickListener
{
    final KeyValue keyValue;
    final TextInputLayout layout;
    final EditExperienceFragment fragment;
    
    ExperienceYearDialogListener(EditExperienceFragment fragment, KeyValue keyValue, TextInputLayout layout)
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
        
        // Fetched once and captured by the item listener below, so the index that listener
        // receives maps back to this same array.
        final var years = fragment.getLast100Year(true);
        // -1 means no item is checked. It stays -1 when the field's text matches no year, for
        // example when the field is empty.
        int selectedPosition = -1;
        for (int i = 0; i < years.length; i++)
        {
            
            // Matching ignores case, and the first match ends the loop.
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
