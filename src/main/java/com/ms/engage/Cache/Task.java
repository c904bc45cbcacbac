/*
 * Holds one task's fields, all public and mutable, with the id taken from the inherited model
 * field.
 */
package com.ms.engage.Cache;

import ms.imfusion.model.MModel;

/** A task as the delegated-tasks table stores it; AdvancedTask adds the rest of a task's details. */
public class Task extends MModel {
    public boolean isPrivate;
    public boolean isProject;
    public int priority;
    public String status;
    public String assigneeId;
    public String notes;
    public String date;
    public String title;
    public String assignerId;

    /**
     * Copies each argument straight into its field with no checks, so null strings and any
     * priority value are stored as given.
     */
    public Task(String id, boolean isPrivate, boolean isProject, int priority, String status, String assigneeId,
                String notes, String date, String title, String assignerId) {
        this.id = id;
        this.isPrivate = isPrivate;
        this.isProject = isProject;
        this.priority = priority;
        this.status = status;
        this.assigneeId = assigneeId;
        this.notes = notes;
        this.date = date;
        this.title = title;
        this.assignerId = assignerId;
    }
}
