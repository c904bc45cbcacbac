package com.ms.engage.Cache;

import com.ms.engage.ui.ToDoModel;

import java.util.ArrayList;

/** A to-do of the to-do list; priority is the section it is filed under. */
public class ToDoItem implements ToDoModel {

    /** A section of the to-do list (its number is priority), and who it is shared with. */
    public static class Priority implements ToDoModel {
        public String id;
        public String name;
        public ArrayList<EngageUser> shareUsersList = new ArrayList<>();
        public String color;
        public int priority;
        public String shareType;
        public String description;
        public boolean is_enable;
        public boolean is_restrict;

        public Priority(int priority, String name) {
            this.priority = priority;
            this.name = name;
        }
    }

    public String id;
    public String title;
    public boolean isCompleted;
    public long dueDate;
    public boolean isClickable;
    public boolean isRestrict;
    public int position;
    public Priority priority;
    public String activityStatus;
    public String category;
    public String clickType = "";
    public String dueDateReadable;
    public String duedateColor;
    public long lastActiveAt;
    public boolean underProcessing;

    /** The section is looked up in ToDosCache.toDoPriorityMaster by its number. */
    public ToDoItem(String id, String title, int priority, int position, long lastActiveAt, boolean isCompleted) {
        this.id = id;
        this.title = title;
        this.priority = ToDosCache.toDoPriorityMaster.get(priority);
        if (this.priority == null)
            this.priority = new Priority(priority, "");
        this.position = position;
        this.lastActiveAt = lastActiveAt;
        this.isCompleted = isCompleted;
    }

    public long getTimeOfLastActivity() {
        return lastActiveAt;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ToDoItem && id != null && id.equals(((ToDoItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
