package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;
import com.ms.engage.stubserver.Store.Todo;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections (priorities) of each user's to-do list on the stand-in server:
 * a number that the to-dos name as their priority, a name, description and colour, whether it is
 * on, and who sees it (share_with 0: only me, 1: my manager, 2: the colleagues of share_users);
 * created, edited, deleted (its to-dos fall back to priority 0) and put in order, and listed with
 * the pending to-dos. Each user's list has section 0, made when first listed, for the to-dos
 * that no other section holds.
 */
final class TodoSectionRoutes {
    private TodoSectionRoutes() {
    }

    static Object answer(Store store, Request r) {
        User me = r.user();
        Map<String, Object> part = r.part("todo_section");
        switch (r.key) {
            case "POST todos/create_section": {
                Map<String, Object> section = new LinkedHashMap<>();
                int priority = 1, position = 0;
                for (Map<String, Object> s : store.todoSections.values()) {
                    if (s.get("owner").equals(me.id)) {
                        priority = Math.max(priority, (Integer) s.get("priority") + 1);
                        position++;
                    }
                }
                section.put("id", store.newId());
                section.put("owner", me.id);
                section.put("priority", priority);
                section.put("position", position);
                edit(store, r, section, part);
                store.todoSections.put((String) section.get("id"), section);
                return Map.of("todo_section", json(store, section, me));
            }
            case "PUT todos/update_section": {
                Map<String, Object> section = section(store, me, r.required(part, "id"));
                edit(store, r, section, part);
                return Map.of("todo_section", json(store, section, me));
            }
            case "DELETE todos/*/delete_section": {
                Map<String, Object> section = section(store, me, r.ids.get(0));
                store.todoSections.remove(r.ids.get(0));
                for (Todo todo : store.todos.values()) {
                    if (todo.owner.equals(me.id) && String.valueOf(section.get("priority")).equals(todo.priority))
                        todo.priority = "0";
                }
                return Map.of("todo_section", json(store, section, me));
            }
            default: { // POST todos/save_reordered_priorities: "indexes", each section's id to its place
                if (!(part.get("indexes") instanceof Map))
                    throw new Failure(400, "BAD_REQUEST", "indexes is missing");
                for (Map.Entry<?, ?> index : ((Map<?, ?>) part.get("indexes")).entrySet())
                    section(store, me, String.valueOf(index.getKey())).put("position", Integer.parseInt(String.valueOf(index.getValue())));
                return Map.of("priorities", sections(store, me));
            }
        }
    }

    /** The user's sections in their order, as the pending to-dos' answer lists them. */
    static List<Object> sections(Store store, User me) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> s : store.todoSections.values()) {
            if (s.get("owner").equals(me.id))
                mine.add(s);
        }
        if (mine.stream().noneMatch(s -> s.get("priority").equals(0))) { // section 0 files the to-dos with no section of their own (priority "0"), first
            Map<String, Object> none = new LinkedHashMap<>(Map.of("id", store.newId(), "owner", me.id, "priority", 0, "position", -1, "name", "General",
                    "description", "", "color", "#FFA000", "share_with", "0", "is_enable", true));
            none.put("share_users", List.of());
            store.todoSections.put((String) none.get("id"), none);
            mine.add(none);
        }
        mine.sort(Comparator.comparing(s -> (Integer) s.get("position")));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : mine)
            list.add(json(store, s, me));
        return list;
    }

    private static void edit(Store store, Request r, Map<String, Object> section, Map<String, Object> part) {
        section.put("name", r.required(part, "priority_name"));
        section.put("description", String.valueOf(part.getOrDefault("description", "")));
        section.put("color", String.valueOf(part.getOrDefault("color", "#FFA000")));
        section.put("share_with", String.valueOf(part.getOrDefault("share_with", "0")));
        section.put("is_enable", "true".equals(String.valueOf(part.get("is_enable"))));
        List<String> users = new ArrayList<>();
        for (String id : String.valueOf(part.getOrDefault("share_users", "")).split(",")) {
            if (id.isBlank())
                continue;
            if (!store.users.containsKey(id.trim()))
                throw new Failure(404, "NOT_FOUND", "No such colleague");
            users.add(id.trim());
        }
        section.put("share_users", users);
    }

    private static Map<String, Object> section(Store store, User me, String id) {
        Map<String, Object> section = store.todoSections.get(id);
        if (section == null || !section.get("owner").equals(me.id))
            throw new Failure(404, "NOT_FOUND", "No such section");
        return section;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(Store store, Map<String, Object> section, User me) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : List.of("id", "name", "description", "color", "share_with", "is_enable"))
            json.put(key, section.get(key));
        json.put("priority", String.valueOf(section.get("priority")));
        json.put("is_restrict", false);
        List<Object> users = new ArrayList<>();
        for (String id : (List<String>) section.get("share_users"))
            users.add(store.userJson(store.users.get(id), me));
        json.put("share_users", users);
        return json;
    }
}
