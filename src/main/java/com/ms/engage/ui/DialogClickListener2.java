/*
 * Handles a dialog button press in one of two ways chosen by kind. Kind 0 hands the press to the
 * share screen along with the given string array. Every other kind removes a clickable resource
 * span from the custom auto-complete text view and closes the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView;

import java.util.Objects;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    // Selects which dialog action onClick() performs
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogClickListener2(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                // For kind 0, first must be a ShareScreen and second a String[], or the casts
                // throw ClassCastException.
                ShareScreen.onShareWithSelected((ShareScreen) first, (String[]) second, dialogInterface, i);
                return;
            default:
                // For other kinds, first must be the text view and second the span to remove.
                OCCustomMultiAutoCompleteTextView textView = (OCCustomMultiAutoCompleteTextView) first;
                OCCustomMultiAutoCompleteTextView.ResourceClickableSpan span = (OCCustomMultiAutoCompleteTextView.ResourceClickableSpan) second;
                Objects.requireNonNull(textView);
                // A failure while deleting the span is only logged, so the dialog is still
                // dismissed afterwards.
                try {
                    textView.deleteString(span);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
