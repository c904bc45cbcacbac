package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows Font Awesome glyphs. It starts in the regular style; setFont picks another
 * style by its prefix ("fas" solid, "fal" light, "fab" brands, "" the older font).
 */
public class TextAwesome extends AppCompatTextView {

    public TextAwesome(Context context) {
        super(context);
        init();
    }

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** Back to the regular style. */
    public void init() {
        setFont("far");
    }

    public void setFont(String style) {
        setTypeface(TextDrawable.getFont(getContext(), style));
    }
}
