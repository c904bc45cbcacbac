/*
 * Shows the soft keyboard for a chosen edit field whenever the view it watches gains focus.
 */
package com.ms.engage.ui.learns.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.ms.engage.utils.KUtility;

public final class AllReviewsFocusChangeListener implements View.OnFocusChangeListener {
    public final AppCompatEditText editText;

    public AllReviewsFocusChangeListener(AppCompatEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does nothing. The keyboard is opened for the stored field, not necessarily
        // for the view that gained focus.
        if (hasFocus) {
            KUtility.INSTANCE.showKeyboard(this.editText);
        }
    }
}
