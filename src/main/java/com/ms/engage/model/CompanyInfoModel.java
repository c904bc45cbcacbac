/*
 * Holds one page of a company site tree. subpages points down to the child pages and parent points
 * back up, so a tree built from these objects can be walked in both directions. The id constructor
 * leaves every other field at its default. The longer constructor also sets the name, position,
 * access and kind flags, mobile URL and short name, and leaves the rest for the caller.
 */
package com.ms.engage.model;

import com.ms.engage.Cache.PostPageBaseModel;

import java.util.ArrayList;

/**
 * A company (site) page and its subpages. iconColor 0 means no colour was picked yet and
 * coverColor -1 that none is set. subPageCount is the server's count as text.
 */
public class CompanyInfoModel extends PostPageBaseModel {
    /**
     * Starts empty rather than null, so callers can loop over it or add to it before any subpages
     * are known.
     */
    public ArrayList<CompanyInfoModel> subpages = new ArrayList<>();
    /**
     * Stays null until a caller links the page to its parent.
     */
    public CompanyInfoModel parent;
    public String position;
    public boolean nonMemberPageAccess;
    public boolean isSystem;
    public boolean hasSubpage;
    public boolean isNewsPage;
    public boolean isLocationPage;
    public boolean isExternalPage;
    public String externalPageURL;
    public String mobileUrl;
    public String pageType;
    public String iconClass;
    public int iconColor;
    public int coverColor = -1;
    public String tileName;
    public String tileImgUrl;
    public String lang;
    public String subPageCount;
    public String convName;
    public String totalCount;

    public CompanyInfoModel(String id) {
        super(id);
    }

    public CompanyInfoModel(String id, String name, String position, boolean nonMemberPageAccess,
                            boolean isSystem, boolean hasSubpage, boolean isNewsPage,
                            String mobileUrl, String shortName) {
        // Chains to the id constructor so the base class is set up before the other fields are
        // filled.
        this(id);
        this.name = name;
        this.position = position;
        this.nonMemberPageAccess = nonMemberPageAccess;
        this.isSystem = isSystem;
        this.hasSubpage = hasSubpage;
        this.isNewsPage = isNewsPage;
        this.mobileUrl = mobileUrl;
        this.shortName = shortName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Falls back to an empty string, so code that shows the object through toString, as an
        // ArrayAdapter does, prints no "null".
        return name != null ? name : "";
    }
}
