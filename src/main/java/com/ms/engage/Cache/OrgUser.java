package com.ms.engage.Cache;

import com.ms.engage.utils.UiUtility;

import java.util.ArrayList;

/** A user of the org chart, with their managers, the users reporting to them and their peers. */
public class OrgUser {
    public String id;
    public String name;
    public String title;
    public String photo;
    /** The number of reportees, as text. */
    public String reporteesCount;
    public boolean isFollowing;
    public boolean isMultipleHierarchy;
    public boolean hasDefaultPic;
    public int bgColor = UiUtility.getNextColor();
    public ArrayList<OrgUser> manager = new ArrayList<>();
    public ArrayList<OrgUser> reportees = new ArrayList<>();
    public ArrayList<OrgUser> siblings = new ArrayList<>();

    /** The location is not shown by the chart, so it is not kept. */
    public OrgUser(String id, String name, String title, String photo, String location, String reporteesCount,
                   boolean isFollowing, boolean isMultipleHierarchy, boolean hasDefaultPic) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.photo = photo;
        this.reporteesCount = reporteesCount;
        this.isFollowing = isFollowing;
        this.isMultipleHierarchy = isMultipleHierarchy;
        this.hasDefaultPic = hasDefaultPic;
    }
}
