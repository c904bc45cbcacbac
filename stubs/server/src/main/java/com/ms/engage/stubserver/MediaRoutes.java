package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The media gallery of the stand-in server: the seeded photos, videos and audio
 * ("media" of stub-data.json, each with its team, categories and hashtags), who pinned each, the
 * gallery's filters (categories, media types, hashtags), a search and deleting an item (its owner's).
 */
final class MediaRoutes {
    static final class Media {
        String id, name, type, contentType, owner, team;
        List<String> categories, hashtags;
        long updatedAt;
        final Set<String> pinnedBy = new LinkedHashSet<>();
    }

    /** The media type codes of the gallery's filter, by the item's type; any other file is a document (2). */
    private static final Map<String, String> TYPE_CODES = Map.of("Image", "4", "Video", "6", "Audio", "5");

    private final Store store;
    final Map<String, Media> media = new LinkedHashMap<>();
    /** The categories an item can have: id to name. */
    private final Map<String, String> categories = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    MediaRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        for (Map<String, Object> c : (List<Map<String, Object>>) data.getOrDefault("media_categories", List.of()))
            categories.put(store.seeded(c.get("id")), (String) c.get("name"));
        for (Map<String, Object> m : (List<Map<String, Object>>) data.getOrDefault("media", List.of())) {
            Media item = new Media();
            item.id = store.seeded(m.get("id"));
            item.name = (String) m.get("name");
            item.type = (String) m.get("type");
            item.contentType = (String) m.get("content_type");
            item.owner = (String) m.get("owner");
            item.team = (String) m.get("team");
            item.categories = (List<String>) m.getOrDefault("categories", List.of());
            item.hashtags = (List<String>) m.getOrDefault("hashtags", List.of());
            item.updatedAt = store.time();
            media.put(item.id, item);
        }
    }

    Object answer(Request r) {
        Store.User me = r.user();
        switch (r.key) {
            case "GET v2/media_gallery/media":
                return list(r, me);
            case "GET v2/media_gallery/filters":
            case "GET v2/media_gallery/*/filters":
                return Map.of("filters", filters());
            case "POST v2/files/*/pin_it":
            case "DELETE v2/files/*/unpin_it": {
                Media item = item(me, r.ids.get(0));
                if (r.key.endsWith("pin_it") && r.method.equals("POST"))
                    item.pinnedBy.add(me.id);
                else
                    item.pinnedBy.remove(me.id);
                return Map.of("file", json(item, me, r));
            }
            default: { // DELETE files/ID: a gallery item, by its owner
                Media item = item(me, r.ids.get(0));
                if (!item.owner.equals(me.id))
                    throw new Failure(403, "FORBIDDEN", "Only the file's owner can delete it");
                media.remove(item.id);
                return Map.of("file", json(item, me, r));
            }
        }
    }

    /**
     * POST files/assign_file_metadata: the files the user uploaded (/dfu, in no folder) become
     * gallery items, of everyone's gallery (folder_type N) or of a team's he belongs to (C with
     * conversation_id); a file of a folder stays there.
     */
    Object assign(Request r) {
        Store.User me = r.user();
        String team = "C".equals(r.body.get("folder_type")) ? String.valueOf(r.body.get("conversation_id")) : null;
        if (team != null && (store.conversations.get(team) == null || !store.conversations.get(team).members.contains(me.id)))
            throw new Failure(403, "FORBIDDEN", "You can't upload to this team's gallery");
        List<Object> files = new ArrayList<>();
        for (String id : String.valueOf(r.body.get("file_ids")).split(",")) {
            Store.Doc doc = store.docs.get(id.trim());
            if (doc == null || !doc.owner.equals(me.id))
                throw new Failure(404, "NOT_FOUND", "No such file");
            if (doc.folderId == null && r.body.get("folder_type") != null) {
                Media item = new Media();
                item.id = doc.id;
                item.name = doc.name;
                String kind = doc.contentType.substring(0, doc.contentType.indexOf('/'));
                item.type = kind.equals("image") ? "Image" : kind.equals("video") ? "Video" : kind.equals("audio") ? "Audio" : "Document";
                item.contentType = doc.contentType;
                item.owner = me.id;
                item.team = team;
                item.categories = List.of();
                item.hashtags = List.of();
                item.updatedAt = store.time();
                media.put(item.id, item);
            }
            files.add(Map.of("id", doc.id, "name", doc.name));
        }
        return Map.of("files", files);
    }

    /**
     * The items the user sees (all teams' he belongs to, or the team's of conversation_id), the
     * filters of the query (categories, media_types, hashtags) or of a gallery link ("mlink": the
     * app's Base64 hash of team_id and the filters), a search (refine: names, hashtags, categories), pinned first (sort_by=pinned).
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> list(Request r, Store.User me) {
        Map<String, Object> filter = new LinkedHashMap<>();
        if (r.param("mlink") != null) {
            String hash = new String(Base64.getUrlDecoder().decode(r.param("mlink").trim()), StandardCharsets.UTF_8);
            filter.putAll((Map<String, Object>) Json.parse(hash.replace("=>", ":")));
        }
        for (String key : List.of("categories", "media_types", "hashtags")) {
            if (r.param(key) != null)
                filter.put(key, r.param(key));
        }
        String team = r.param("conversation_id") != null ? r.param("conversation_id")
                : filter.get("team_id") == null ? null : String.valueOf(filter.get("team_id"));
        String query = r.param("refine") == null ? null : r.param("refine").toLowerCase();
        List<Media> found = new ArrayList<>();
        for (Media m : media.values()) {
            if (visible(me, m) && (team == null || team.equals(m.team)) && (query == null || matchesQuery(m, query))
                    && matches(filter.get("categories"), m.categories) && matches(filter.get("hashtags"), m.hashtags)
                    && matches(filter.get("media_types"), List.of(TYPE_CODES.getOrDefault(m.type, "2"))))
                found.add(m);
        }
        found.sort((a, b) -> Long.compare(b.updatedAt, a.updatedAt));
        if ("pinned".equals(r.param("sort_by")))
            found.sort((a, b) -> Boolean.compare(b.pinnedBy.contains(me.id), a.pinnedBy.contains(me.id)));
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Media m : StubServer.page(found, r, answer))
            list.add(json(m, me, r));
        answer.put("media", list);
        return answer;
    }

    /** A search finds an item by its name, its hashtags or its categories' names. */
    private boolean matchesQuery(Media m, String query) {
        List<String> words = new ArrayList<>(m.hashtags);
        words.add(m.name);
        for (String category : m.categories)
            words.add(categories.getOrDefault(category, ""));
        return words.stream().anyMatch(word -> word.toLowerCase().contains(query));
    }

    /** No filter value, or one of its comma-separated values among the item's. */
    private static boolean matches(Object wanted, List<String> values) {
        return wanted == null || Arrays.stream(String.valueOf(wanted).split(",")).anyMatch(values::contains);
    }

    private List<Object> filters() {
        List<Object> categoryOptions = new ArrayList<>();
        categories.forEach((id, name) -> categoryOptions.add(Map.of("id", id, "name", name, "options", List.of())));
        List<Object> typeOptions = new ArrayList<>();
        for (String[] type : new String[][] {{"4", "Images"}, {"6", "Videos"}, {"5", "Audios"}, {"2", "Documents"}})
            typeOptions.add(Map.of("id", type[0], "name", type[1], "options", List.of()));
        Set<String> tags = new LinkedHashSet<>();
        for (Media m : media.values())
            tags.addAll(m.hashtags);
        List<Object> tagOptions = new ArrayList<>();
        for (String tag : tags)
            tagOptions.add(Map.of("id", tag, "name", "#" + tag, "options", List.of()));
        return List.of(Map.of("id", "categories", "name", "Categories", "options", categoryOptions),
                Map.of("id", "media_types", "name", "Media types", "options", typeOptions),
                Map.of("id", "hashtags", "name", "Hashtags", "options", tagOptions));
    }

    private boolean visible(Store.User me, Media m) {
        Store.Conversation c = m.team == null ? null : store.conversations.get(m.team);
        return m.team == null || c != null && c.members.contains(me.id);
    }

    private Media item(Store.User me, String id) {
        Media item = media.get(id);
        if (item == null || !visible(me, item))
            throw new Failure(404, "NOT_FOUND", "No such file");
        return item;
    }

    private Map<String, Object> json(Media m, Store.User me, Request r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", m.id);
        json.put("name", m.name);
        json.put("type", m.type);
        json.put("content_type", m.contentType);
        json.put("updated_at", String.valueOf(m.updatedAt));
        json.put("creator_id", m.owner);
        json.put("is_pinned", m.pinnedBy.contains(me.id));
        json.put("mlink", r.base().replace("/api/", "/mlink/file/") + m.id);
        return json;
    }
}
