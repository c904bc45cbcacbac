/*
 * Holds one docs-module entry, a file or a folder, on top of MModel's id and name, built from a
 * listing and later refreshed from another copy. merge copies the listing fields but keeps this
 * object's id, isPinned and bgColor.
 */
package com.ms.engage.Cache;

import com.ms.engage.model.GovernanceModel;

import ms.imfusion.model.MModel;

/** What files (MFile) and folders (MFolder) of the docs module have in common. */
public class AdvancedDocument extends MModel {
    public boolean isFolder;
    public String parentDocID;
    public String docRole;
    public boolean isPinned;
    public String mLink;
    /**
     * Starts as "" so it is not null before a merge; merge copies the other's value, which may be
     * null.
     */
    public String parentDocName = "";
    public String updatedAt;
    public int bgColor;
    public String description;
    public String docType;
    public String fromUserId;
    public boolean govEnabled;
    public GovernanceModel governanceModel;
    public String message;
    public String size;

    /** isFolder is "Y" for a folder. */
    public AdvancedDocument(String id, String name, String message, String updatedAt, String size, String fromUserId,
                            String updatedBy, String isFolder, String description, String docType) {
        this.id = id;
        this.name = name;
        this.message = message;
        this.updatedAt = updatedAt;
        this.size = size;
        this.fromUserId = fromUserId;
        // Calling equalsIgnoreCase on the literal also handles null: "Y" and "y" mean a folder,
        // while null or any other value does not.
        this.isFolder = "Y".equalsIgnoreCase(isFolder);
        this.description = description;
        this.docType = docType;
    }

    /** Takes over the listing's values of the same document. */
    public void merge(AdvancedDocument other) {
        // The id is not copied, so the object keeps its identity, and every list holding it sees
        // the new values in place.
        this.name = other.name;
        this.message = other.message;
        this.updatedAt = other.updatedAt;
        this.size = other.size;
        this.fromUserId = other.fromUserId;
        this.isFolder = other.isFolder;
        this.description = other.description;
        this.docType = other.docType;
        this.parentDocID = other.parentDocID;
        this.parentDocName = other.parentDocName;
        this.docRole = other.docRole;
        this.mLink = other.mLink;
        this.govEnabled = other.govEnabled;
        this.governanceModel = other.governanceModel;
    }
}
