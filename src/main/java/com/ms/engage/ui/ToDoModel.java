package com.ms.engage.ui;

/** A row of the to-do list: a to-do or the section heading it is filed under. */
public interface ToDoModel {
}
