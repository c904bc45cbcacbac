package com.ms.engage.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.HashMap;

/**
 * A media gallery file. type is the kind shown to the user ("Image", "Video", "Audio", "PDF",
 * "Presentation" ...); updatedAt is epoch milliseconds as text; cardAttributes are the
 * file's info fields, label to value.
 */
@Entity
public class MediaGalleryItem {
    @PrimaryKey
    @NonNull
    public String id;
    public String name = "";
    public String type = "";
    public String contentType = "";
    public String size = "";
    public String updatedAt = "0";
    public String creatorID;
    public String feedID;
    public String userRole = "";
    public String mlink = "";
    public String downloadUrl = "";
    public String previewUrl = "";
    public String largePreviewUrl = "";
    public String versionID = "";
    public String aspectRatio = "";
    public boolean isPinned;
    public boolean isDownloaded;
    public boolean isNewVersion;
    public HashMap<String, String> cardAttributes;

    public MediaGalleryItem(@NonNull String id) {
        this.id = id;
    }

    /**
     * Takes over the state of a newer copy of the same item, so holders of this instance see it.
     */
    public void merge(MediaGalleryItem other) {
        name = other.name;
        type = other.type;
        contentType = other.contentType;
        size = other.size;
        updatedAt = other.updatedAt;
        creatorID = other.creatorID;
        feedID = other.feedID;
        userRole = other.userRole;
        mlink = other.mlink;
        downloadUrl = other.downloadUrl;
        previewUrl = other.previewUrl;
        largePreviewUrl = other.largePreviewUrl;
        versionID = other.versionID;
        aspectRatio = other.aspectRatio;
        isPinned = other.isPinned;
        isDownloaded = other.isDownloaded;
        isNewVersion = other.isNewVersion;
        cardAttributes = other.cardAttributes;
    }
}
