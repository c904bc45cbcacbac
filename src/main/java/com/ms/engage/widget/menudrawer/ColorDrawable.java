package com.ms.engage.widget.menudrawer;

/**
 * A drawable filled with one colour (transparent unless given).
 */
public class ColorDrawable extends android.graphics.drawable.ColorDrawable {

    public ColorDrawable() {
        super();
    }

    public ColorDrawable(int color) {
        super(color);
    }
}
