package com.ms.engage.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.widget.FontDrawable;

/** The app's outlined helpers for toolbar glyphs and picker dialogs. */
public final class GlyphAndPickerHelper {
    private GlyphAndPickerHelper() {
    }

    /** The builder's glyph in the colour resource. */
    public static FontDrawable buildInColor(Context context, int colorRes, FontDrawable.Builder builder) {
        return builder.setColor(ContextCompat.getColor(context, colorRes)).build();
    }

    /** Puts the picked text in the layout's field and closes the dialog. */
    public static void setPickedTextAndDismiss(TextInputLayout layout, String text, DialogInterface dialog) {
        layout.getEditText().setText(text);
        dialog.dismiss();
    }
}
