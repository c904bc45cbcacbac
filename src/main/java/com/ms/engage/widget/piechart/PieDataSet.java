/*
 * Holds the entries, label, slice spacing and selection shift of a pie chart, plus a palette of
 * colours that slices pick from by index. The palette starts with one default colour, so getColor
 * works before any setColors call. Each setColors call replaces the whole palette, and indexes
 * past its end wrap around.
 */
package com.ms.engage.widget.piechart;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie chart with their colours, which repeat when there are more slices than
 * colours.
 */
public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(0x42, 0x85, 0xF4));
    }

    /** Colours written as "#RRGGBB". */
    public void setColors(List<String> hexColors) {
        // Clearing first makes the given list the whole palette; getColor needs at least one
        // colour in it.
        colors.clear();
        for (String color : hexColors)
            colors.add(Color.parseColor(color));
    }

    /** Colours given as colour resources. */
    public void setColors(int[] colorResIds, Context context) {
        colors.clear();
        for (int id : colorResIds)
            colors.add(ContextCompat.getColor(context, id));
    }

    /**
     * Wraps the index over the palette: with three colours, index 4 gives 4 % 3 = 1, the second
     * colour.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setSliceSpace(float spaceDp) {
        this.sliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shiftDp) {
        this.selectionShift = shiftDp;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
