package com.ms.engage.model;

import java.util.ArrayList;

/**
 * An office location. dataList holds the fields shown in the list row, detailsList those of the
 * details screen, and detailsListWithSection the same fields grouped under section labels.
 * A forced refresh makes the next details screen reload the cached location.
 */
public class OfficeLocationModel {
    public String id;
    public ArrayList<InfoModel> dataList = new ArrayList<>();
    public ArrayList<InfoModel> detailsList = new ArrayList<>();
    public ArrayList<SectionModel> detailsListWithSection = new ArrayList<>();
    public boolean holidaysAvailable;
    public String locationGroup = "";
    private boolean forceRefresh;

    public OfficeLocationModel(String id) {
        this.id = id;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * One field of a location. type tells how value shows ("image", "OLT" a link, "UT" a user
     * list ...); value is text, or a list of user maps (id, name, thumbnail) when isArray.
     * visibilityInfo tells where the field shows (Constants.LOCATION_VISIBLITY_*).
     */
    public static class InfoModel {
        public String key;
        public String label;
        public String type;
        public Object value;
        public boolean isArray;
        public String visibilityInfo = "";

        public InfoModel(String key, String label, String type, Object value, boolean isArray) {
            this.key = key;
            this.label = label;
            this.type = type;
            this.value = value;
            this.isArray = isArray;
        }
    }

    /** A labelled group of location fields. */
    public static class SectionModel {
        public String label;
        public ArrayList<InfoModel> subFileds = new ArrayList<>();

        public SectionModel(String label) {
            this.label = label;
        }
    }
}
