package com.ms.engage.model;

import com.ms.engage.mentions.Mentionable;

/**
 * A hashtag. color is a hex value without '#'; followers is the follower count as text.
 * parentId is the category the tag was picked from, null until one is.
 */
public class HashtagModel implements Mentionable {
    public String id;
    public String name;
    public String color;
    public String followers;
    public boolean isSuper;
    public boolean isDetailsAvailable;
    public boolean isFollowed;
    public String parentId;

    public HashtagModel(String id, String name, String color, String followers, boolean isSuper,
                        boolean isDetailsAvailable, boolean isFollowed) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.followers = followers;
        this.isSuper = isSuper;
        this.isDetailsAvailable = isDetailsAvailable;
        this.isFollowed = isFollowed;
    }

    /** The tag as a file's metadata sends it (DocMetadataView joins the picked tags). */
    @Override
    public String toString() {
        return name;
    }

    /** The same tag (by id) from another list: a picker finds the tags already chosen among those it lists. */
    @Override
    public boolean equals(Object o) {
        return o instanceof HashtagModel && id != null && id.equals(((HashtagModel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String getPrimaryText() {
        return name;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.PARTIAL_NAME_DELETE;
    }
}
