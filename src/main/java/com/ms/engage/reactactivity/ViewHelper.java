/*
 * Static helpers that start a vertical animation on a view and parse a TextView's text as an int.
 */
package com.ms.engage.reactactivity;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.utils.UiUtility;

public final class ViewHelper {
    public static int startViewAnimation(float toYDelta, Float fromYDelta, View view) {
        view.startAnimation(UiUtility.getAnimation(fromYDelta, toYDelta));
        return view.getId();
    }
    public static int parseTextInt(TextView txt) {
        // "42" yields 42; empty or non-numeric text throws NumberFormatException.
        return Integer.parseInt(txt.getText().toString());
    }
}
