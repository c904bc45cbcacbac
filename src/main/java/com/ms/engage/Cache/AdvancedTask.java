/*
 * A task record layered on Task. The constructor hands the shared fields to Task and fills the few
 * extra ones. merge copies a newer copy's values over this object, so existing references to it
 * see the update. Every field merge touches is replaced wholesale, list fields included.
 */
package com.ms.engage.Cache;

import com.ms.engage.model.HashtagModel;

import java.util.ArrayList;
import java.util.Vector;

/** A task of the tasks module: who, what, when, its state, estimates and next actions. */
public class AdvancedTask extends Task {
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public String priorityID;
    public String bucket;
    public int bestCase;
    public String projectId;
    public Vector reviewerList = new Vector();
    public ArrayList<String> actions = new ArrayList<>();
    public String bestCaseUnit;
    public String mileStoneID;
    public int personalPriority;
    public String type;
    public int worstCase;
    public String worstCaseUnit;
    public String assigneeName;
    public String assignerName;
    public String createdAt;
    public String feedId;
    public ArrayList<HashtagModel> hashTags = new ArrayList<>();
    public boolean isDelegated;
    public String mLink;
    public String mileStoneName;
    public int profilePosition;
    public String projectName;
    public int projectPosition;
    public int projectPriority;
    public String taskDue;
    public String taskIdentifier;
    public String taskVisibility;
    public String updatedAt;

    public AdvancedTask(String id, boolean isPrivate, boolean isProject, int priority, String status, String assigneeId,
                        String notes, String date, String title, String assignerId, String personalPriority) {
        // Task's constructor stores the first ten values. name is then set to the title as well,
        // and the personal priority string is turned into an int by Feed.toInt.
        super(id, isPrivate, isProject, priority, status, assigneeId, notes, date, title, assignerId);
        this.name = title;
        this.personalPriority = Feed.toInt(personalPriority);
    }

    /** Takes over what a newer copy of this task says. */
    public void merge(AdvancedTask other) {
        // A null argument or the same object leaves everything as it is. id is not copied, so the
        // merged task keeps its own id.
        if (other == null || other == this)
            return;
        isPrivate = other.isPrivate;
        isProject = other.isProject;
        priority = other.priority;
        status = other.status;
        assigneeId = other.assigneeId;
        assigneeName = other.assigneeName;
        assignerId = other.assignerId;
        assignerName = other.assignerName;
        notes = other.notes;
        date = other.date;
        title = other.title;
        name = other.name;
        personalPriority = other.personalPriority;
        type = other.type;
        bucket = other.bucket;
        projectId = other.projectId;
        projectName = other.projectName;
        priorityID = other.priorityID;
        bestCase = other.bestCase;
        bestCaseUnit = other.bestCaseUnit;
        worstCase = other.worstCase;
        worstCaseUnit = other.worstCaseUnit;
        // These assignments share the other task's list objects instead of copying their elements.
        // A later change to either task's actions, attachments, reviewers or hashtags therefore
        // shows in both.
        actions = other.actions;
        attachments = other.attachments;
        reviewerList = other.reviewerList;
        mileStoneID = other.mileStoneID;
        mileStoneName = other.mileStoneName;
        taskIdentifier = other.taskIdentifier;
        taskVisibility = other.taskVisibility;
        taskDue = other.taskDue;
        mLink = other.mLink;
        feedId = other.feedId;
        createdAt = other.createdAt;
        updatedAt = other.updatedAt;
        profilePosition = other.profilePosition;
        projectPosition = other.projectPosition;
        projectPriority = other.projectPriority;
        hashTags = other.hashTags;
        isDelegated = other.isDelegated;
    }
}
