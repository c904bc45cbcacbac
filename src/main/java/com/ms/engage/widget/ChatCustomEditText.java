/*
 * Chat and comment input box that adds nothing to the base EditText beyond the two usual
 * constructors.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The comment and chat input box.
 */
public class ChatCustomEditText extends AppCompatEditText {

    public ChatCustomEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor, so XML layouts can declare the view.
     */
    public ChatCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
