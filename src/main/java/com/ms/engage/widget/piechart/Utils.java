/*
 * Converts dp to pixels with the system display density; for example, 4 dp at density 2 gives 8
 * px.
 */
package com.ms.engage.widget.piechart;

import android.content.res.Resources;

/**
 * Chart helpers.
 */
public class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
