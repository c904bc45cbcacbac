package com.ms.engage.widget.piechart;

import java.text.DecimalFormat;

/**
 * Writes a value as a percentage with one decimal, e.g. "33.3 %".
 */
public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
