package com.ms.engage.model;

/**
 * A user or team on the recognition leaderboard. type is "user" or "team"; image is the photo
 * URL, a default one when the entry has no photo.
 */
public class LeaderboardItem {
    public String id;
    public String name;
    public String rank;
    private final String type;
    private final String awardCount;
    private final String image;

    public LeaderboardItem(String id, String name, String rank, String type, String awardCount,
                           String image) {
        this.id = id;
        this.name = name;
        this.rank = rank;
        this.type = type;
        this.awardCount = awardCount;
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public String getAwardCount() {
        return awardCount;
    }

    public String getImage() {
        return image;
    }
}
