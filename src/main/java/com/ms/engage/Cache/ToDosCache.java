package com.ms.engage.Cache;

import com.ms.engage.ui.ToDoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The user's to-dos by id, and the pending list as the screen shows it: each section (priority)
 * followed by its to-dos in position order. The "Other" lists hold a colleague's shared to-dos.
 */
public class ToDosCache {

    public static HashMap<String, ToDoItem> masterToDos = new HashMap<>();
    public static HashMap<String, ToDoItem> masterToDosOther = new HashMap<>();
    public static ArrayList<ToDoModel> pendingToDos = new ArrayList<>();
    public static ArrayList<ToDoModel> completedToDos = new ArrayList<>();
    public static ArrayList<ToDoModel> pendingToDosOther = new ArrayList<>();
    public static ArrayList<ToDoModel> completedToDosOther = new ArrayList<>();
    /** Sections by their number, in display order. */
    public static LinkedHashMap<Integer, ToDoItem.Priority> toDoPriorityMaster = new LinkedHashMap<>();
    public static LinkedHashMap<Integer, ToDoItem.Priority> toDoPriorityMasterOther = new LinkedHashMap<>();
    public static ArrayList<ToDoItem.Priority> toDoPriority = new ArrayList<>();
    public static ArrayList<EngageUser> shareUser = new ArrayList<>();
    public static String selectedUserId;
    public static boolean isShareUserReqSend;
    public static boolean isConfigurationReqCompeleted;
    /** 0: a new to-do goes to the top of its section, else to the bottom. */
    public static int newTodoAddPosition;

    public static ArrayList<ToDoModel> getPendingToDosList() {
        return pendingToDos;
    }

    public static ArrayList<ToDoModel> getCompletedTodoList() {
        return completedToDos;
    }

    public static ArrayList<ToDoItem.Priority> getToDoPriority() {
        return new ArrayList<>(toDoPriorityMaster.values());
    }

    /** The sections a to-do can be moved to (not the restricted ones). */
    public static ArrayList<ToDoItem.Priority> getTodoPriorityForChangesPriority() {
        ArrayList<ToDoItem.Priority> list = new ArrayList<>();
        for (ToDoItem.Priority priority : toDoPriorityMaster.values()) {
            if (!priority.is_restrict)
                list.add(priority);
        }
        return list;
    }

    /** The pending to-dos without the section rows. */
    public static ArrayList<ToDoItem> getPendingToDosItemsList() {
        ArrayList<ToDoItem> items = new ArrayList<>();
        for (ToDoModel model : pendingToDos) {
            if (model instanceof ToDoItem)
                items.add((ToDoItem) model);
        }
        return items;
    }

    /** Rebuilds the pending list from the to-dos: each section, then its to-dos by position. */
    public static void setPendingToDoList(ArrayList<ToDoItem> items) {
        ArrayList<ToDoItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.position, b.position));
        pendingToDos.clear();
        for (ToDoItem.Priority priority : toDoPriorityMaster.values()) {
            pendingToDos.add(priority);
            for (ToDoItem item : sorted) {
                if (item.priority != null && item.priority.priority == priority.priority)
                    pendingToDos.add(item);
            }
        }
        for (ToDoItem item : sorted) {
            if (!pendingToDos.contains(item))
                pendingToDos.add(item);
        }
    }

    public static void sortPending() {
        setPendingToDoList(getPendingToDosItemsList());
    }

    /** Drops sections that are no longer known. */
    public static void cleanUpPriority() {
        pendingToDos.removeIf(model -> model instanceof ToDoItem.Priority && !toDoPriorityMaster.containsValue(model));
    }

    /** A to-do joins its section: at its top or bottom as newTodoAddPosition says. */
    public static void addToPending(ToDoItem item) {
        masterToDos.put(item.id, item);
        item.isCompleted = false;
        pendingToDos.remove(item);
        int at = pendingToDos.indexOf(item.priority);
        if (at == -1) {
            pendingToDos.add(item);
        } else if (newTodoAddPosition == 0) {
            pendingToDos.add(at + 1, item);
        } else {
            int end = at + 1;
            while (end < pendingToDos.size() && pendingToDos.get(end) instanceof ToDoItem)
                end++;
            pendingToDos.add(end, item);
        }
    }

    public static void insertToPending(ToDoItem item, int index) {
        masterToDos.put(item.id, item);
        pendingToDos.remove(item);
        pendingToDos.add(Math.max(0, Math.min(index, pendingToDos.size())), item);
    }

    public static void removeFromPending(ToDoItem item) {
        pendingToDos.remove(item);
    }

    public static void addToCompleted(ToDoItem item) {
        masterToDos.put(item.id, item);
        item.isCompleted = true;
        completedToDos.remove(item);
        completedToDos.add(0, item);
    }

    public static void clearCompletedToDos() {
        for (ToDoModel model : completedToDos) {
            if (model instanceof ToDoItem)
                masterToDos.remove(((ToDoItem) model).id);
        }
        completedToDos.clear();
    }

    public static void deleteToDo(String id) {
        ToDoItem item = masterToDos.remove(id);
        if (item != null) {
            pendingToDos.remove(item);
            completedToDos.remove(item);
        }
    }

    /** The position to send for a moved to-do: one more than the to-do above it in its section, else 0. */
    public static ToDoItem getNewPositionWithItem(ToDoItem item) {
        int at = pendingToDos.indexOf(item);
        item.position = at > 0 && pendingToDos.get(at - 1) instanceof ToDoItem
                ? ((ToDoItem) pendingToDos.get(at - 1)).position + 1 : 0;
        return item;
    }
}
