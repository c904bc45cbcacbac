/*
 * Cancel handler for a dialog over an OCCustomMultiAutoCompleteTextView: on cancel the field shows
 * its cursor again with the caret collapsed at the end of its text.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;

class OCSelectionCancelListener implements DialogInterface.OnCancelListener
{
    final OCCustomMultiAutoCompleteTextView view;

    OCSelectionCancelListener(OCCustomMultiAutoCompleteTextView view)
    {
        this.view = view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        int NONE = OCCustomMultiAutoCompleteTextView.NONE;
        this.view.setCursorVisible(true);
        this.view.setSelection(this.view.getText().length());
    }
}
