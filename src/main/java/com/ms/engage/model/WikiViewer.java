package com.ms.engage.model;

import java.util.ArrayList;

/**
 * A user who viewed a wiki: how often, last when (epoch milliseconds as text) and from which
 * platforms (Constants.PLATFORM_*_CODE).
 */
public class WikiViewer {
    public String userID;
    public String name;
    public String userImageUrl;
    public String userViewCount;
    public String updatedAt;
    public ArrayList<String> platforms = new ArrayList<>();

    public WikiViewer(String userID, String name, String userImageUrl, String userViewCount,
                      String updatedAt) {
        this.userID = userID;
        this.name = name;
        this.userImageUrl = userImageUrl;
        this.userViewCount = userViewCount;
        this.updatedAt = updatedAt;
    }
}
