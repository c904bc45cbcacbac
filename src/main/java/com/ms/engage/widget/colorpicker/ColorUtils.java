package com.ms.engage.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

/**
 * Colour picker helpers: reading a palette, drawing a swatch and opening the picker.
 */
public class ColorUtils {

    /**
     * The colours of a string-array resource written as "#RRGGBB".
     */
    public static int[] extractColorArray(int arrayResId, Context context) {
        String[] values = context.getResources().getStringArray(arrayResId);
        int[] colors = new int[values.length];
        for (int i = 0; i < values.length; i++)
            colors[i] = Color.parseColor(values[i]);
        return colors;
    }

    /**
     * Fills the view with a swatch of the colour; a selected swatch gets a heavy border.
     */
    public static void setColorViewValue(ImageView view, int color, boolean selected, ColorShape shape) {
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(shape == ColorShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        swatch.setColor(color);
        int border = selected ? Color.DKGRAY : darker(color);
        swatch.setStroke(Math.round((selected ? 3 : 1) * density), border);
        view.setImageDrawable(swatch);
    }

    private static int darker(int color) {
        return Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }

    /**
     * Opens the picker. The listener gets the colour picked and the tag; the title is shown
     * when showTitle is set and it is not empty.
     */
    public static void showDialog(Context context, ColorDialog.OnColorSelectedListener listener, String tag,
                                  int numColumns, ColorShape shape, int[] colors, int selectedColor,
                                  boolean showTitle, String title) {
        new ColorDialog(context, listener, tag, numColumns, shape, colors, selectedColor,
                showTitle ? title : null).show();
    }
}
