package com.ms.engage.widget.piechart;

/**
 * Which entry of a chart was selected.
 */
public class Highlight {

    private final int index;

    public Highlight(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
