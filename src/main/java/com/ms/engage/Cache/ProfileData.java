package com.ms.engage.Cache;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/** One section of a full profile: its fields, or its education, experience or address cards. */
public class ProfileData implements ParentListItem {
    public String key;
    public String label;
    public boolean isAddress;
    public boolean isEducation;
    public boolean isExperience;
    public ArrayList<KeyValue> other = new ArrayList<>();
    public ArrayList<Education> education = new ArrayList<>();
    public ArrayList<Experience> experience = new ArrayList<>();
    public ArrayList<NewAddress> newAddresses = new ArrayList<>();

    /** The section's cards, or its fields when it has no cards, shown under its header. */
    @Override
    public List<?> getChildItemList() {
        return isAddress ? newAddresses : isExperience ? experience : isEducation ? education : other;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
