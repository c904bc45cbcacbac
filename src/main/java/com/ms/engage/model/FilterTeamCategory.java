package com.ms.engage.model;

import java.util.ArrayList;

/**
 * A category in a category tree used to filter teams or posts. parentID is the id of the
 * parent category, empty at the top level.
 */
public class FilterTeamCategory {
    public String id;
    public String name;
    public String parentID = "";
    public ArrayList<FilterTeamCategory> childrenList = new ArrayList<>();

    public FilterTeamCategory(String id, String name, String parentID) {
        this.id = id;
        this.name = name;
        this.parentID = parentID;
    }

    public String getItemID() {
        return id;
    }

    public String getItemText() {
        return name;
    }
}
