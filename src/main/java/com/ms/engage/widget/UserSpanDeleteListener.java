/*
 * Deletes a user span from an OCCustomMultiAutoCompleteTextView when the first dialog item is
 * chosen, then dismisses the dialog whatever the choice.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;

class UserSpanDeleteListener implements DialogInterface.OnClickListener
{
    final OCCustomMultiAutoCompleteTextView view;
    final OCCustomMultiAutoCompleteTextView.UserClickableSpan span;

    UserSpanDeleteListener(OCCustomMultiAutoCompleteTextView view, OCCustomMultiAutoCompleteTextView.UserClickableSpan span)
    {
        this.view = view;
        this.span = span;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            try {
                // A failed deletion is printed and swallowed, so the dismiss below still runs.
                this.view.deleteString(this.span);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
    }
}
