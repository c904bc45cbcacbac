/*
 * Fields are final: the constructor sets each value once and the getters only return it. feed is
 * public, has no getter and is read directly. The coreValues list is kept as passed, so it is not
 * copied.
 */
package com.ms.engage.model;

import com.ms.engage.Cache.Feed;

import java.util.ArrayList;

/**
 * One row of a colleague's award list, taken from the award's feed. awardCreatedAt is epoch
 * milliseconds as text.
 */
public class AwardListViewModel {
    private final String awardTitle;
    private final String awardBy;
    private final String awardImageURL;
    private final String gamificationPoints;
    private final String awardCreatedAt;
    private final String awardMlink;
    private final ArrayList<CoreValue> coreValues;
    private final String rewardPoints;
    public final Feed feed;

    /**
     * Parameters follow the field order. Seven of the nine are Strings, so swapped arguments still
     * compile and only show up as wrong text in the row.
     */
    public AwardListViewModel(String awardTitle, String awardBy, String awardImageURL,
                              String gamificationPoints, String awardCreatedAt, String awardMlink,
                              ArrayList<CoreValue> coreValues, String rewardPoints, Feed feed) {
        this.awardTitle = awardTitle;
        this.awardBy = awardBy;
        this.awardImageURL = awardImageURL;
        this.gamificationPoints = gamificationPoints;
        this.awardCreatedAt = awardCreatedAt;
        this.awardMlink = awardMlink;
        this.coreValues = coreValues;
        this.rewardPoints = rewardPoints;
        this.feed = feed;
    }

    public String getAwardTitle() {
        return awardTitle;
    }

    public String getAwardBy() {
        return awardBy;
    }

    public String getAwardImageURL() {
        return awardImageURL;
    }

    public String getGamificationPoints() {
        return gamificationPoints;
    }

    public String getAwardCreatedAt() {
        return awardCreatedAt;
    }

    public String getAwardMlink() {
        return awardMlink;
    }

    /**
     * Returns the same list the caller passed in, so edits made through it change this row as
     * well.
     */
    public ArrayList<CoreValue> getCoreValues() {
        return coreValues;
    }

    /**
     * Points stay text, as passed; nothing here parses or checks them.
     */
    public String getRewardPoints() {
        return rewardPoints;
    }
}
