package com.ms.engage.Cache;

/** A file picked from the gallery, camera or file system, and its upload. */
public class CustomGalleryItem {
    public String sdcardPath;
    public String fileName;
    public String mimeType;
    public Attachment attachmemt;
    public String fileSize;
    public String id;
    public boolean isSeleted;
    public long updatedAt;
    public String type;
    public String duration;
    public String caption;
    public int tag;
    public MFile uploadedTempFile;
    public String uri;
    public boolean isCaptured;
    public long createdAt;
    public String gifSmallUrl;
    public String durationStr;
}
