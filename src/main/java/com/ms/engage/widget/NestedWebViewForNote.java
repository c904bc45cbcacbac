package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The nested-scrolling web view of the note screens. isNoteModule is set when it shows a note.
 */
public class NestedWebViewForNote extends NestedWebView {

    public boolean isNoteModule;

    public NestedWebViewForNote(Context context) {
        super(context);
    }

    public NestedWebViewForNote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
