package com.chinalwb.are.colorpicker;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Stand-in for the rich-text editor's ColorDialog (com.chinalwb.are is not served): the palette
 * ("#RRGGBB" strings) and the theme colour that ColorPickerView shows.
 */
public final class ColorDialog {
    public static ArrayList<String> colorPalette = new ArrayList<>();
    public static int themeColor = Color.DKGRAY;

    private ColorDialog() {
    }
}
