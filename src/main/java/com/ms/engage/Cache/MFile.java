/*
 * MFile keeps a document's server links (document, preview, streaming and video URLs), its
 * version, its social state and its local transfer state (download and upload status, local
 * paths). An instance is built from a full argument list, from a map keyed by two-letter codes, or
 * as a copy of another MFile. The map and copy constructors first build a bare file from id and
 * name and then apply the matching merge. merge(HashMap) overwrites only the keys it finds, while
 * merge(MFile) replaces details and transfer state as a whole. Equality and hashing use the id
 * alone, so two copies of one file are equal in collections.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.FileSubfieldModel;
import com.ms.engage.model.HashtagModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/** A file of the docs module or of a chat message: where it is on the server and on the device. */
public class MFile extends AdvancedDocument {
    public boolean isDownloaded;
    public int fileDownloadStatus;
    public String contentType;
    public String localStorageDownloadedPath;
    public String localStorageViewPath;
    public String docPreviewUrl;
    public String versionNumber;
    public String documentUrl;
    /**
     * If the object is serialized, the transient task is left out.
     */
    public transient ThreadTask task;
    public boolean isNewVersion;
    public long resumePosition;
    public Drawable previewImage;
    public int viewId;
    public int fileUploadStatus;
    public boolean isFileDownloadingFromNotification;
    public boolean isSavedOnly;
    public String carrierFeedId;
    public String docFeedId;
    public boolean isLiked;
    public int likeCount;
    public String mobileStreamingUrl;
    public String oldVersionDocId;
    public String videoMobileURL;
    public String videoUrl;
    public int followerCount;
    public boolean hasActivity;
    public boolean isCommentEnabled;
    public boolean isViewed;
    public String uploadedBy;
    public String autoDeleteFileDate;
    public String boxURL;
    public boolean canEdit;
    public MModelVector<Comment> comments = new MModelVector<>();
    public String conversationName;
    public String duration;
    public ArrayList<String[]> fileVersions = new ArrayList<>();
    public Vector<EngageUser> followers = new Vector<>();
    public ArrayList<HashtagModel> hashtagList = new ArrayList<>();
    public boolean isFavourite;
    public boolean isWowUpload;
    public ArrayList<FileSubfieldModel> subfields = new ArrayList<>();
    public ArrayList<FileSubfieldModel> viewOnlySubFields = new ArrayList<>();
    public String visibility;

    public MFile(String id, String name) {
        // The "N" fills the isFolder slot, so a bare file is never a folder; the other text fields
        // of the base class start empty.
        super(id, name, "", "", "", "", "", "N", "", "");
    }

    /** A copy of the file's details and state, for one of its versions. */
    public MFile(MFile other) {
        // The copy gets its details through merge(MFile), which never touches comments, followers,
        // fileVersions, hashtags or subfields, so those lists start empty in the copy.
        this(other.id, other.name);
        merge(other);
    }

    public MFile(String id, String name, String message, String updatedAt, String size, String fromUserId,
                 String updatedBy, String isFolder, String description, String docType) {
        super(id, name, message, updatedAt, size, fromUserId, updatedBy, isFolder, description, docType);
    }

    /** isFolder, isFavourite and commentsEnabled are "Y" for yes. */
    public MFile(String id, String name, String message, String documentUrl, String previewUrl, String updatedAt,
                 String size, String ownerId, String fromUserId, String parentDocId, String parentDocName,
                 String contentType, String uploadedBy, String feedId, String versionNumber, String docRole,
                 String mLink, String isFolder, String isFavourite, String commentsEnabled, String visibility,
                 String conversationName) {
        // uploadedBy fills the base class's updatedBy slot, and description and docType stay
        // empty.
        super(id, name, message, updatedAt, size, fromUserId, uploadedBy, isFolder, "", "");
        this.documentUrl = documentUrl;
        this.docPreviewUrl = previewUrl;
        this.parentDocID = parentDocId;
        this.parentDocName = parentDocName;
        this.contentType = contentType;
        this.uploadedBy = uploadedBy;
        this.docFeedId = feedId;
        this.versionNumber = versionNumber;
        this.docRole = docRole;
        this.mLink = mLink;
        // The match is case-insensitive, so "y" and "Y" give true, while any other value, null
        // included, gives false.
        this.isFavourite = "Y".equalsIgnoreCase(isFavourite);
        this.isCommentEnabled = "Y".equalsIgnoreCase(commentsEnabled);
        this.visibility = visibility;
        this.conversationName = conversationName;
    }

    /** A file of a (legacy) docs answer, by its two-letter keys. */
    public MFile(HashMap hashMap) {
        // A map without "AG" gives a null id, and such a file is equal to no other file. The name
        // is read again by merge, which changes nothing when "FQ" is present.
        this((String) hashMap.get("AG"), (String) hashMap.get("FQ"));
        merge(hashMap);
    }

    /**
     * Only keys with a non-null value overwrite a field, so a partial map updates part of the
     * file. For example, a map holding only "SZ" mapped to "2048" changes size and leaves the name
     * and URLs as they were. Each value is cast to String, so a value of another type throws
     * ClassCastException.
     */
    public void merge(HashMap hashMap) {
        if (hashMap.get("FQ") != null)
            this.name = (String) hashMap.get("FQ");
        if (hashMap.get("AU") != null)
            this.documentUrl = (String) hashMap.get("AU");
        if (hashMap.get("SL") != null)
            this.docPreviewUrl = (String) hashMap.get("SL");
        if (hashMap.get("SB") != null)
            this.updatedAt = (String) hashMap.get("SB");
        if (hashMap.get("SZ") != null)
            this.size = (String) hashMap.get("SZ");
        if (hashMap.get("OU") != null)
            this.uploadedBy = (String) hashMap.get("OU");
        if (hashMap.get("VN") != null)
            this.versionNumber = (String) hashMap.get("VN");
        // "IF" set to "y" or "Y" makes the file a folder, and any other text clears the flag.
        if (hashMap.get("IF") != null)
            this.isFolder = "Y".equalsIgnoreCase((String) hashMap.get("IF"));
    }

    /** Takes over the other copy's details and its transfer state. */
    public void merge(MFile other) {
        // The base class takes over its own fields first, and the lines below handle the fields
        // declared here.
        super.merge(other);
        this.contentType = other.contentType;
        this.documentUrl = other.documentUrl;
        this.docPreviewUrl = other.docPreviewUrl;
        this.versionNumber = other.versionNumber;
        this.mobileStreamingUrl = other.mobileStreamingUrl;
        this.videoUrl = other.videoUrl;
        this.videoMobileURL = other.videoMobileURL;
        this.boxURL = other.boxURL;
        this.uploadedBy = other.uploadedBy;
        this.isDownloaded = other.isDownloaded;
        this.fileDownloadStatus = other.fileDownloadStatus;
        this.fileUploadStatus = other.fileUploadStatus;
        this.localStorageDownloadedPath = other.localStorageDownloadedPath;
        this.localStorageViewPath = other.localStorageViewPath;
        this.isViewed = other.isViewed;
        this.isLiked = other.isLiked;
        this.likeCount = other.likeCount;
        this.isCommentEnabled = other.isCommentEnabled;
        this.canEdit = other.canEdit;
        // A newer copy that has no drawable yet keeps the preview already loaded from being lost.
        if (other.previewImage != null)
            this.previewImage = other.previewImage;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes equals false even for the same object, which keeps files without an id
        // apart.
        return o instanceof MFile && id != null && id.equals(((MFile) o).id);
    }

    @Override
    public int hashCode() {
        // The hash matches equals: for a non-null id it is the id's hash, and for a null id it is
        // 0.
        return id == null ? 0 : id.hashCode();
    }
}
