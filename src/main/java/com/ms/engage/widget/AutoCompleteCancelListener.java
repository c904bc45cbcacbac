/*
 * When a dialog over a MACustomMultiAutoCompleteTextView is cancelled, shows the field's cursor
 * again and moves it to the end of its text.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;

class AutoCompleteCancelListener implements DialogInterface.OnCancelListener
{
    final MACustomMultiAutoCompleteTextView view;

    AutoCompleteCancelListener(MACustomMultiAutoCompleteTextView view)
    {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.view.setCursorVisible(true);
        this.view.setSelection(this.view.getText().length());
    }
}
