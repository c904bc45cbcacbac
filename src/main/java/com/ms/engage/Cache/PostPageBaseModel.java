/*
 * PostPageBaseModel is the shared base of posts and pages: author and updater, reaction and view
 * counts, permissions, schedule, expiry and archive settings, attachments and child posts. The
 * constructor sets only the inherited id, and each subclass supplies getName. merge brings a
 * cached instance up to date from a newer copy. Some fields are outside merge and keep their
 * current values: the reaction counts and flags, likeCount, viewsCount, isPinned and the posts
 * list.
 */
package com.ms.engage.Cache;

import java.io.Serializable;
import java.util.ArrayList;

import ms.imfusion.model.MModel;

/** What posts and pages (wikis) have in common: author, counts, permissions, state and children. */
public abstract class PostPageBaseModel extends MModel implements Serializable {
    public String assocFeedID;
    public int type;
    public int likeCount;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public boolean isAckRequired;
    public int hahaCount;
    public int sadCount;
    public int superlikeCount;
    public String updatedAt;
    public int wowCount;
    public int yayCount;
    public boolean canComment;
    public int ackCount;
    public int children_count;
    public boolean isLiked;
    public boolean isScheduled;
    public String mLink;
    public int viewsCount;
    public boolean isArchived;
    public boolean isVoiceEnabled;
    public String uiParentId;
    public int commentCount;
    public String creatorID;
    public boolean isAcknowledge;
    public boolean isDraft;
    public boolean isExplored;
    public boolean isHaha;
    public boolean isPinned;
    public boolean isSad;
    public boolean isSuperliked;
    public boolean isWow;
    public boolean isYay;
    public ArrayList<Post> posts = new ArrayList<>();
    public boolean canDelete;
    public String createdAt;
    public String creatorName;
    public String voiceUrl;
    public boolean canEdit;
    public String creatorImgUrl;
    public String description;
    public String expireOption;
    public String expiresOn;
    public boolean isCompanyPost;
    public String postID;
    public long scheduledOn;
    public String tile_image;
    public long archiveOn;
    public String archiveOpt;
    public boolean canMove;
    public boolean isExploredPermission;
    public String parentId;
    /**
     * postDBType starts as an empty string, not null, so callers can compare it without a null
     * check.
     */
    public String postDBType = "";
    public String shortName;
    public String stripDesc;
    public String updatedByID;
    public String updatedByImgUrl;
    public String updatedByName;
    public boolean canDuplicate;
    public boolean canRename;
    public boolean canSeeAckMembers;
    public boolean canShowReactions;
    public boolean canShowViewCount;
    public String communityId;
    public String entityId;
    public String feedId;
    public boolean pdfAccess;
    public String postId;

    public PostPageBaseModel(String postID) {
        // Only the inherited id is set here; the postID and postId fields stay null until someone
        // assigns them.
        this.id = postID;
    }

    /**
     * Each subclass chooses the text shown as the item's name.
     */
    public abstract String getName();

    /** Takes over the other copy's details; the child list keeps its instance. */
    public void merge(PostPageBaseModel other) {
        // Fields are copied one by one and not cloned. Of the counts only commentCount is taken,
        // so likes and reactions keep this copy's values after a merge.
        this.name = other.name;
        this.shortName = other.shortName;
        this.description = other.description;
        this.stripDesc = other.stripDesc;
        this.creatorName = other.creatorName;
        this.creatorID = other.creatorID;
        this.createdAt = other.createdAt;
        this.creatorImgUrl = other.creatorImgUrl;
        this.tile_image = other.tile_image;
        this.commentCount = other.commentCount;
        this.assocFeedID = other.assocFeedID;
        this.canComment = other.canComment;
        this.canEdit = other.canEdit;
        this.canDelete = other.canDelete;
        this.canMove = other.canMove;
        this.canDuplicate = other.canDuplicate;
        this.canRename = other.canRename;
        this.mLink = other.mLink;
        this.isAcknowledge = other.isAcknowledge;
        this.isAckRequired = other.isAckRequired;
        // The attachment list is shared by reference, so adding to one copy's list later also
        // changes the other's.
        this.attachments = other.attachments;
        this.updatedByName = other.updatedByName;
        this.updatedByID = other.updatedByID;
        this.updatedAt = other.updatedAt;
        this.updatedByImgUrl = other.updatedByImgUrl;
        this.isScheduled = other.isScheduled;
        this.scheduledOn = other.scheduledOn;
        this.expireOption = other.expireOption;
        this.expiresOn = other.expiresOn;
        this.isDraft = other.isDraft;
        this.isArchived = other.isArchived;
        this.archiveOn = other.archiveOn;
        this.archiveOpt = other.archiveOpt;
        this.isVoiceEnabled = other.isVoiceEnabled;
        this.voiceUrl = other.voiceUrl;
    }
}
