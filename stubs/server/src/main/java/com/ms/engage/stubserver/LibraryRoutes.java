package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Libraries of the stand-in server: the seeded libraries ("libraries" of stub-data.json),
 * each with its categories and their items (a file, a tracker or a link), and who liked an item's
 * attachment.
 */
final class LibraryRoutes {
    /** The libraries as seeded (id, name, icon_properties, library_type, view_mode, categories); a library's answer has its categories. */
    private final List<Map<String, Object>> libraries;
    /** The likers of each attachment, by its id. */
    private final Map<String, Set<String>> likes = new LinkedHashMap<>();
    private final Store store;

    @SuppressWarnings("unchecked")
    LibraryRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        libraries = (List<Map<String, Object>>) data.getOrDefault("libraries", List.of());
        for (Map<String, Object> library : libraries) {
            store.seeded(library.get("id"));
            for (Map<String, Object> category : (List<Map<String, Object>>) library.get("categories")) {
                store.seeded(category.get("id"));
                for (Map<String, Object> item : (List<Map<String, Object>>) category.get("items")) {
                    store.seeded(item.get("id"));
                    if (item.get("attachment_id") != null)
                        likes.put((String) item.get("attachment_id"), new LinkedHashSet<>((List<String>) item.getOrDefault("liked_by", List.of())));
                }
                // "generated_items": that many plain items more ("Form 1", …), for a list longer than a page
                for (long i = 1; i <= (Long) category.getOrDefault("generated_items", 0L); i++)
                    ((List<Map<String, Object>>) category.get("items")).add(Map.of("id", category.get("id") + "-" + i, "name", "Form " + i, "type", "Link", "mlink", ""));
            }
        }
    }

    @SuppressWarnings("unchecked")
    Object answer(Request r) {
        String me = r.user().id;
        if (r.key.equals("POST likes")) {
            Set<String> likers = likes.get(String.valueOf(r.body.get("likeable_id")));
            if (likers == null && "Attachment".equals(r.body.get("likeable_type")) && FilesRoutes.like(store, r.body.get("likeable_id"), r.user()) != null)
                return FilesRoutes.like(store, r.body.get("likeable_id"), r.user()); // a file in a folder
            if (likers == null || !"Attachment".equals(r.body.get("likeable_type")))
                throw new Failure(404, "NOT_FOUND", "No such attachment");
            likers.add(me);
            return Map.of("likes_count", likers.size());
        }
        if (r.key.equals("GET likes")) {
            // who liked an item's attachment or a file in a folder, as liked_list
            String id = String.valueOf(r.param("likeable_id"));
            Set<String> likers = likes.containsKey(id) ? likes.get(id) : store.docs.containsKey(id) ? store.docs.get(id).likes : null;
            if (likers == null || !"Attachment".equals(r.param("likeable_type")))
                throw new Failure(404, "NOT_FOUND", "No such attachment");
            List<Object> users = new ArrayList<>();
            for (String liker : likers)
                users.add(store.userJson(store.users.get(liker), r.user()));
            return Map.of("liked_list", users);
        }
        if (r.key.equals("GET users/libraries/get_libraries")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> library : libraries)
                list.add(libraryJson(library));
            return Map.of("libraries", list);
        }
        Map<String, Object> library = find(libraries, r.ids.get(0), "library");
        if (r.ids.size() == 1)
            return Map.of("library", libraryJson(library));
        Map<String, Object> category = find((List<Map<String, Object>>) library.get("categories"), r.ids.get(1), "category");
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : StubServer.page((List<Map<String, Object>>) category.get("items"), r, answer)) {
            Map<String, Object> json = new LinkedHashMap<>(item);
            json.remove("liked_by");
            // a link into this domain ("/mlink/…") is given on the host the app asked
            if (String.valueOf(item.get("mlink")).startsWith("/"))
                json.put("mlink", r.base().replace("/api/", "") + item.get("mlink"));
            Set<String> likers = likes.get((String) item.get("attachment_id"));
            json.put("is_liked", likers != null && likers.contains(me));
            json.put("likes_count", likers == null ? 0 : likers.size());
            json.put("can_like", likers != null);
            list.add(json);
        }
        answer.put("library_items", list);
        return answer;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id, String what) {
        for (Map<String, Object> m : list) {
            if (m.get("id").equals(id))
                return m;
        }
        throw new Failure(404, "NOT_FOUND", "No such " + what);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> libraryJson(Map<String, Object> library) {
        Map<String, Object> json = new LinkedHashMap<>(library);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> category : (List<Map<String, Object>>) library.get("categories")) {
            Map<String, Object> c = new LinkedHashMap<>(category);
            c.remove("items");
            c.put("library_items_count", ((List<?>) category.get("items")).size());
            list.add(c);
        }
        json.put("categories", list);
        return json;
    }
}
