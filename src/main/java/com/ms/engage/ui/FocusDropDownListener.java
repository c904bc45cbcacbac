/*
 * Opens an autocomplete field's suggestion dropdown when the field gains focus, and clears its
 * focus when it loses it.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

public final class FocusDropDownListener
    implements android.view.View.OnFocusChangeListener
{

    @Override
    public final void onFocusChange(View view, boolean flag)
    {
        AutoCompleteTextView textView = dropDownView;
        int alertPreview = ShareScreen.ALERT_PREVIEW;
        if(flag)
            textView.showDropDown();
        else
            textView.clearFocus();
    }

    public FocusDropDownListener(AutoCompleteTextView autocompletetextview)
    {
        // The field is fixed at construction, so each listener serves exactly one
        // AutoCompleteTextView.
        dropDownView = autocompletetextview;
    }

    public final AutoCompleteTextView dropDownView;
}
