/*
 * Returns the current text of a TextInputLayout's inner EditText as a String; getEditText() is
 * null when the layout has no EditText.
 */
package com.ms.engage.ui;

import com.google.android.material.textfield.TextInputLayout;

public final class TextLayoutUtils {
    public static String getEditTextValue(TextInputLayout textInputLayout) {
        return textInputLayout.getEditText().getText().toString();
    }
}
