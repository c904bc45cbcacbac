/*
 * Holds an id and a name, both public and reassignable after construction.
 */
package com.ms.engage.model;

public class TaskMileStone {
    public String id;
    public String name;

    public TaskMileStone(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
