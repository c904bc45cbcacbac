/*
 * Handles a dialog choice about a ClickableSpan in a MACustomMultiAutoCompleteTextView: the first
 * item removes the span's text through deleteSpanText, and any choice closes the dialog.
 */
package com.ms.engage.widget;

import android.content.DialogInterface;
import android.text.style.ClickableSpan;

class SpanDialogClickListener implements DialogInterface.OnClickListener
{
    final MACustomMultiAutoCompleteTextView view;
    final ClickableSpan span;

    SpanDialogClickListener(MACustomMultiAutoCompleteTextView view, ClickableSpan span)
    {
        this.view = view;
        this.span = span;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only index 0 deletes; in a list dialog that is the first item, while the dialog button
        // constants are negative and never match.
        if (which == 0) {
            try {
                MACustomMultiAutoCompleteTextView.deleteSpanText(this.view, this.span);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
    }
}
