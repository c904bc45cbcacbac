package com.ms.engage.reactactivity;

import java.util.ArrayList;

/**
 * An entry of the calendar filter tree: its id and label, its parent's id ("0" for the top level,
 * "-1" for the root) and its children, picked one at a time or several together.
 */
public class EventFilterCategory {
    public String id;
    public String name;
    public String parentID;
    public ArrayList<EventFilterCategory> childrenList = new ArrayList<>();
    public int selectionMode = EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE;

    public String getItemID() {
        return id;
    }

    public void setItemID(String id) {
        this.id = id;
    }

    public String getItemText() {
        return name;
    }

    public void setItemText(String name) {
        this.name = name;
    }
}
