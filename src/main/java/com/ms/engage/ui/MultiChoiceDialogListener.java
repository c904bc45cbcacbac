/*
 * Multi-choice dialog button handler that joins the items checked in the layout's boolean[] tag
 * into one string, sets that string on the field and dismisses the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.utils.LengthOffsetSubstring;

public final class MultiChoiceDialogListener implements DialogInterface.OnClickListener {
    public final TextInputLayout layout;
    public final String[] items;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TextInputLayout inputLayout = layout;
        String[] items = this.items;
        // The tag must be a boolean[] no longer than items; with nothing checked an empty string
        // is set, and only a non-empty result goes through LengthOffsetSubstring before it is set.
        boolean[] tag = (boolean[]) inputLayout.getTag();
        String str = "";
        for (int i = 0; i < tag.length; i++) {
            if (tag[i]) {
                str = BuilderSuffixAppender.appendWithSuffix(StringPairBuilder.startingWith(str, " "), items[i], " ,");
            }
        }
        GlyphAndPickerHelper.setPickedTextAndDismiss(inputLayout, str.length() > 0 ? LengthOffsetSubstring.fromStartToLengthPlus(str, -1, 0) : str, dialog);
    }

    public MultiChoiceDialogListener(TextInputLayout layout, String[] items) {
        this.layout = layout;
        this.items = items;
    }
}
