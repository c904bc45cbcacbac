package com.ms.engage.upload;

import com.ms.engage.Cache.CustomGalleryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What a screen hands to the upload queue: the object being written (a Feed, a Comment, an
 * AdvancedTask, or null for a plain file), its type ("Feed", "Story", "ContentPost", "Comment",
 * "Task", "File", "MEDIA_GALLERY"), the files to upload with it, and what is needed to send it
 * once they are up: the feed (for a file, its caption; for the media gallery, the team) and the
 * colleagues to add. status is -1 until the queue picks the model and 0 after; isSendClicked says
 * the user has sent it.
 */
public class MAUploadModel {
    private static final AtomicLong NEXT_ID = new AtomicLong();

    public final long id = NEXT_ID.incrementAndGet();
    public Object modelObj;
    public String modelId;
    public String modelType;
    public String feedId;
    public String colleagueIds;
    public int status = -1;
    public boolean isSendClicked;
    public final ArrayList<CustomGalleryItem> galleryList = new ArrayList<>();

    public MAUploadModel(Object modelObj, CustomGalleryItem item, String modelId, String modelType, String feedId) {
        this(modelObj, Collections.singletonList(item), modelId, modelType, feedId);
    }

    public MAUploadModel(Object modelObj, Collection<? extends CustomGalleryItem> items, String modelId, String modelType, String feedId) {
        this.modelObj = modelObj;
        this.modelId = modelId;
        this.modelType = modelType;
        this.feedId = feedId;
        updateModelAttachmentList(items);
    }

    public void updateModelAttachmentList(CustomGalleryItem item) {
        if (item != null && !galleryList.contains(item))
            galleryList.add(item);
    }

    public void updateModelAttachmentList(Collection<? extends CustomGalleryItem> items) {
        for (CustomGalleryItem item : items)
            updateModelAttachmentList(item);
    }

    public void removeAttachment(CustomGalleryItem item) {
        galleryList.remove(item);
    }

    public void removeAttachment(Collection<? extends CustomGalleryItem> items) {
        galleryList.removeAll(items);
    }
}
