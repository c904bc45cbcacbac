package com.ms.engage.widget.piechart;

/**
 * Told when a chart entry is tapped, or when a tap selects none.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
