package com.ms.engage.widget;

import android.text.TextPaint;

/**
 * A link drawn in the given colour, without an underline.
 */
public class CustomURLSpan extends URLSpanNoUnderline {

    private final int color;

    public CustomURLSpan(String url, int color) {
        super(url);
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
