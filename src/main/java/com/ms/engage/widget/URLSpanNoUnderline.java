/*
 * Link span that keeps URLSpan's colour and click behaviour but removes the underline.
 */
package com.ms.engage.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link drawn without an underline.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Must follow the super call, which turns the underline on.
        ds.setUnderlineText(false);
    }
}
