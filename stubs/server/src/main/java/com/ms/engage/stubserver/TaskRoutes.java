package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Task;
import com.ms.engage.stubserver.Store.Todo;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The stand-in server's task: a task's details, creating and editing one
 * (assignee, due date, milestone, hashtags, attachments), its lifecycle actions (Start and
 * Complete, Reopen a completed one), deleting it, its feed (its comments); and the milestones a task can take. Also the
 * to-dos colleagues share with the user.
 */
final class TaskRoutes {
    private TaskRoutes() {
    }

    /** stub-data.json's "milestones": a team's (project_id) or the personal ones. */
    @SuppressWarnings("unchecked")
    static void seed(Store store, Map<String, Object> data) {
        store.milestones.addAll((List<Map<String, Object>>) data.getOrDefault("milestones", List.of()));
        for (Map<String, Object> t : (List<Map<String, Object>>) data.getOrDefault("shared_todos", List.of())) {
            Todo todo = store.addTodo(store.users.get((String) t.get("owner")), (String) t.get("description"), null);
            store.todos.remove(todo.id);
            todo.id = store.seeded(t.get("id"));
            store.todos.put(todo.id, todo);
            store.todoShares.computeIfAbsent(todo.owner, k -> new HashSet<>()).addAll((List<String>) t.get("shared_with"));
        }
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.key.equals("GET todos/get_shared_to")) {
            List<Object> owners = new ArrayList<>();
            for (Map.Entry<String, Set<String>> share : store.todoShares.entrySet()) {
                if (share.getValue().contains(me.id))
                    owners.add(store.userJson(store.users.get(share.getKey()), me));
            }
            return Map.of("users", owners);
        }
        if (r.key.startsWith("GET todos/")) {
            String owner = r.param("share_user_id");
            if (!store.todoShares.getOrDefault(owner, Set.of()).contains(me.id))
                throw new Failure(404, "NOT_FOUND", "No such shared to-do list");
            List<Object> list = new ArrayList<>();
            for (Todo todo : store.todos.values()) {
                if (todo.owner.equals(owner) && todo.completed == r.key.endsWith("completed"))
                    list.add(store.todoJson(todo));
            }
            return Map.of("todos", list);
        }
        if (r.key.endsWith("milestones")) {
            String project = r.ids.isEmpty() ? null : r.ids.get(0);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : store.milestones) {
                if (Objects.equals(project, m.get("project_id")))
                    list.add(Map.of("id", m.get("id"), "name", m.get("name")));
            }
            return Map.of("milestones", list);
        }
        if (r.key.equals("POST tasks")) {
            Task task = new Task();
            task.id = store.newId();
            task.creator = me.id;
            task.status = "Open";
            task.createdAt = store.time();
            edit(store, task, r);
            store.tasks.put(task.id, task);
            return Map.of("task", json(store, task, me));
        }
        Task task = store.tasks.get(r.ids.get(0));
        if (task == null)
            throw new Failure(404, "NOT_FOUND", "No such task");
        switch (r.key) {
            case "DELETE tasks/*":
                store.tasks.remove(task.id);
                return Map.of("success", true);
            case "PUT tasks/*":
                edit(store, task, r);
                break;
            case "PUT tasks/*/lifecycle": {
                String action = r.required(r.part("task"), "action");
                if (!actions(task).contains(action))
                    throw new Failure(422, "INVALID_ACTION", "A " + task.status + " task can't take " + action);
                task.status = action.equals("Start") ? "In Progress" : action.equals("Complete") ? "Completed" : "Open";
                break;
            }
            case "GET tasks/*/feed": {
                // the task's feed (made when first asked: its creator's, its name the text, in its team) with its latest comment_limit comments
                Store.Feed feed = store.feeds.get(task.feedId);
                if (feed == null) {
                    feed = store.addFeed(store.users.get(task.creator), task.name, task.projectId, null);
                    task.feedId = feed.id;
                }
                Map<String, Object> json = store.feedJson(feed, me, true);
                List<?> comments = (List<?>) json.get("comments");
                int limit = r.param("comment_limit") == null ? comments.size() : Integer.parseInt(r.param("comment_limit"));
                json.put("comments", comments.subList(Math.max(0, comments.size() - limit), comments.size()));
                return json;
            }
            default:
                break;
        }
        return Map.of("task", json(store, task, me));
    }

    /** The form's fields of a task's create or edit request. */
    private static void edit(Store store, Task task, StubServer.Request r) {
        Map<String, Object> part = r.part("task");
        task.name = r.required(part, "name");
        task.notes = String.valueOf(part.getOrDefault("notes", ""));
        // assigned_to: "ID,ID…" (the first is kept), none for the creator himself
        String assignee = part.get("assigned_to") == null ? "" : part.get("assigned_to").toString().split(",")[0].trim();
        assignee = assignee.isEmpty() ? task.creator : assignee;
        if (!store.users.containsKey(assignee))
            throw new Failure(404, "NOT_FOUND", "No such colleague");
        task.assignee = assignee;
        task.due = part.get("due") instanceof String ? (String) part.get("due") : "";
        task.dueOn = String.valueOf(part.getOrDefault("due_on", ""));
        task.visibility = part.get("visibility") instanceof String ? (String) part.get("visibility") : "";
        Object project = part.get("project_id");
        task.projectId = project == null || project.toString().isEmpty() || project.toString().equals("-1") ? null : project.toString();
        task.milestoneId = null;
        for (Map<String, Object> m : store.milestones) {
            if (m.get("id").equals(part.get("milestone_id")))
                task.milestoneId = (String) m.get("id");
        }
        task.tags = part.get("ext_tags") instanceof List ? new ArrayList<>((List<?>) part.get("ext_tags")) : new ArrayList<>();
        task.attachments = part.get("attachments") instanceof List ? new ArrayList<>((List<?>) part.get("attachments")) : new ArrayList<>();
    }

    /** What the task's status lets it do next. */
    static List<String> actions(Task task) {
        return "Completed".equals(task.status) ? List.of("Reopen") : "In Progress".equals(task.status) ? List.of("Complete") : List.of("Start", "Complete");
    }

    static Map<String, Object> json(Store store, Task task, User me) {
        String bucket = "Completed".equals(task.status) ? "Completed_Tasks" : task.assignee.equals(me.id) ? "Pending_Tasks" : "Tasks_as_creator";
        return store.taskJson(task, bucket);
    }
}
