package com.ms.engage.widget.piechart;

/**
 * One slice of a pie chart: its value, label, an id and the feed it belongs to.
 */
public class PieEntry extends Entry {

    private final String label;
    private final int id;
    public final String feedId;

    public PieEntry(float value, String label, int id, String feedId) {
        super(value);
        this.label = label;
        this.id = id;
        this.feedId = feedId;
    }

    public String getLabel() {
        return label;
    }

    public int getID() {
        return id;
    }
}
