/*
 * An attachment record on top of MModel: local download and upload state sits beside the server's
 * description of the file. merge refreshes only the server-side fields, and the feed, comment and
 * task ids tie the attachment to its owner.
 */
package com.ms.engage.Cache;

import com.ms.engage.communication.ThreadTask;

import java.util.HashMap;

import ms.imfusion.model.MModel;

/** A file attached to a feed, comment, task or post: where it is and how far its transfer got. */
public class Attachment extends MModel {
    public String url;
    public String previewURL;
    public String docId;
    public int status;
    public String repositoryType;
    public String contentType;
    public String mobileStreamingUrl;
    public String videoURL;
    public int size;
    /**
     * Being transient, the transfer task is left out by Java serialization and is null after the
     * object is read back.
     */
    public transient ThreadTask task;
    public String videoURLMobile;
    public HashMap<String, Object> attachmentDetails = new HashMap<>();
    public String smallPreviewURL;
    public long attachmentDownloadedTime;
    public String customGalleryItemId;
    public boolean downloadFlag;
    public String extraData;
    public int placeHolderID;
    public Object viewId;
    public String boxURL;
    public String feedID;
    public boolean isNewVersion;
    public String mLink;
    public String taskID;
    public String commentID;
    public long resumePosition;
    public String versionNumber;
    public int videoRqeuestStatus;

    /**
     * Only the id is set. Every other field keeps its default (null, 0 or false), except
     * attachmentDetails, which starts empty.
     */
    public Attachment(String id) {
        this.id = id;
    }

    public Attachment(String id, String feedId, String commentId, String name, int size, String url, long downloadedTime) {
        this.id = id;
        this.feedID = feedId;
        this.commentID = commentId;
        this.name = name;
        this.size = size;
        this.url = url;
        this.attachmentDownloadedTime = downloadedTime;
    }

    /** Takes over the server's view of the same attachment (after an upload, for example). */
    public void merge(MModel model) {
        // Any other model, or null, is ignored.
        if (!(model instanceof Attachment))
            return;
        Attachment other = (Attachment) model;
        // id, the owner ids, downloadFlag, attachmentDownloadedTime, resumePosition and task are
        // left as they are, so a download in progress or already finished survives the refresh.
        this.name = other.name;
        this.url = other.url;
        this.previewURL = other.previewURL;
        this.smallPreviewURL = other.smallPreviewURL;
        this.docId = other.docId;
        this.status = other.status;
        this.contentType = other.contentType;
        this.size = other.size;
        this.mobileStreamingUrl = other.mobileStreamingUrl;
        this.videoURL = other.videoURL;
        this.videoURLMobile = other.videoURLMobile;
        this.mLink = other.mLink;
        this.versionNumber = other.versionNumber;
        this.boxURL = other.boxURL;
        this.repositoryType = other.repositoryType;
    }
}
