package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.User;
import com.ms.engage.stubserver.Store.Wiki;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's wiki lists beyond the tree: the user's own wikis
 * (MY_WIKIS), those he pinned (PINNED_WIKIS), those he read lately (RECENT_WIKIS) and his
 * drafts (DRAFT_WIKIS), a team's (mode all, project_id), those whose title or text holds a search's
 * words (GET wikis, search_string); and a wiki's page, which counts as read, and who read it.
 */
final class WikiRoutes {
    private WikiRoutes() {
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.key.equals("GET v2/wikis/*")) {
            Wiki wiki = store.wikis.get(r.ids.get(0));
            if (wiki == null)
                throw new StubServer.Failure(404, "NOT_FOUND", "No such wiki");
            wiki.viewedBy.remove(me.id);
            wiki.viewedBy.add(me.id);
            wiki.reads.merge(me.id, 1, Integer::sum);
            wiki.readAt.put(me.id, store.time());
            return Map.of("wiki", json(store, wiki, me));
        }
        String mode = r.param("mode") == null ? "" : r.param("mode"), search = r.param("search_string");
        List<Wiki> found = new ArrayList<>();
        for (Wiki w : store.wikis.values()) {
            if (w.draft ? mode.equals("DRAFT_WIKIS") && w.owner.equals(me.id) // a team's wikis and the drafts
                    : mode.equals("all") ? w.team != null && w.team.equals(r.param("project_id")) && w.parentId == null
                    : mode.equals("MY_WIKIS") ? w.owner.equals(me.id) : mode.equals("PINNED_WIKIS") ? w.pinnedBy.contains(me.id)
                    : mode.equals("RECENT_WIKIS") ? w.viewedBy.contains(me.id)
                    : search != null && (Store.matches(w.title, search) || Store.matches(w.description, search)))
                found.add(w);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Wiki w : StubServer.page(found, r, answer))
            list.add(json(store, w, me));
        answer.put("wikis", list);
        return answer;
    }

    /**
     * Who read a wiki (GET v2/analytics/get_object_views?resource=wiki&resource_id=ID, the app's
     * ".json?limit=20" after the id): its readers, the last first, each with how often and when he last read it.
     */
    static Object viewers(Store store, StubServer.Request r) {
        User me = r.user();
        Wiki wiki = store.wikis.get(String.valueOf(r.param("resource_id")).replaceAll("\\D.*", ""));
        if (!"wiki".equals(r.param("resource")) || wiki == null || wiki.draft && !wiki.owner.equals(me.id))
            throw new StubServer.Failure(404, "NOT_FOUND", "No such wiki");
        List<String> readers = new ArrayList<>(wiki.viewedBy);
        Collections.reverse(readers);
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (String id : StubServer.page(readers, r, answer)) {
            Map<String, Object> viewer = store.userJson(store.users.get(id), me);
            viewer.put("view_count", String.valueOf(wiki.reads.get(id)));
            viewer.put("viewed_at", String.valueOf(wiki.readAt.get(id)));
            list.add(viewer);
        }
        answer.put("viewers", list);
        return answer;
    }

    /**
     * Writing wikis: a new one, outside teams or in a team the user belongs to (a
     * draft with status D), its new text or its publishing, a rename, a move under another wiki or team, a
     * copy, deleting it with its sub-wikis, discarding a draft; the owner may change his wikis.
     */
    static Object write(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.key.equals("POST wikis")) {
            Map<String, Object> part = r.part("wiki");
            String team = part.get("conversation_id") == null || part.get("conversation_id").toString().isEmpty() ? null : part.get("conversation_id").toString();
            Store.Conversation c = team == null ? null : store.conversations.get(team);
            if (team != null && (c == null || !c.members.contains(me.id)))
                throw new StubServer.Failure(403, "FORBIDDEN", "You can only write wikis in your teams");
            Wiki wiki = add(store, me, r.required(part, "title"), r.required(part, "description"), team, null);
            wiki.draft = "D".equals(part.get("status"));
            return Map.of("wiki", store.wikiJson(wiki));
        }
        String id = r.ids.isEmpty() ? String.valueOf(r.param("wiki_id") != null ? r.param("wiki_id")
                : r.body.containsKey("wiki_id") ? r.body.get("wiki_id") : r.body.get("id")) : r.ids.get(0);
        Wiki wiki = store.wikis.get(id);
        if (wiki == null || wiki.draft && !wiki.owner.equals(me.id))
            throw new StubServer.Failure(404, "NOT_FOUND", "No such wiki");
        boolean mine = wiki.owner.equals(me.id);
        if (r.key.equals("GET v2/wikis/get_permissions"))
            return Map.of("permissions", Map.of("can_edit", mine, "can_rename", mine, "can_move", mine, "can_delete", mine));
        if (r.key.equals("POST v2/wikis/create_duplicate_wiki")) { // the copy itself, with a message (as the reader reads it)
            Map<String, Object> copy = store.wikiJson(add(store, me, "Copy of " + wiki.title, wiki.description, wiki.team, wiki.parentId));
            copy.put("message", "The wiki was duplicated.");
            return copy;
        }
        if (!mine)
            throw new StubServer.Failure(403, "FORBIDDEN", "Only the wiki's owner can change it");
        switch (r.key) {
            case "PUT wikis/*":
            case "POST wikis/*/publish": {
                Map<String, Object> part = r.part("wiki");
                wiki.title = r.required(part, "title");
                wiki.description = r.required(part, "description");
                wiki.draft = wiki.draft && !r.key.endsWith("publish");
                wiki.lockedBy = null; // saved: the edit lock is given back
                break;
            }
            case "PUT v2/wikis/rename":
                wiki.title = r.required(r.body, "title");
                break;
            case "PUT v2/wikis/move_wiki_page":
                wiki.parentId = r.body.get("parent_id") == null || r.body.get("parent_id").toString().isEmpty() ? null : r.body.get("parent_id").toString();
                if (r.body.get("project_id") != null && !r.body.get("project_id").toString().isEmpty())
                    wiki.team = r.body.get("project_id").toString();
                break;
            default: // DELETE v2/wikis/ID, POST wikis/ID/discard_draft: the wiki and its sub-wikis
                store.wikis.values().removeIf(w -> w == wiki || wiki.id.equals(w.parentId));
                return Map.of("wiki", store.wikiJson(wiki));
        }
        wiki.updatedAt = store.time();
        if (r.key.endsWith("move_wiki_page"))
            return Map.of("wiki", store.wikiJson(wiki), "message", "The wiki was moved.");
        return Map.of("wiki", store.wikiJson(wiki));
    }

    /**
     * A wiki's edit lock: check_or_assign_lock gives it to the user who may edit
     * the wiki, with its title and text, unless another holds it; release_lock gives it back.
     */
    static Object lock(Store store, StubServer.Request r) {
        User me = r.user();
        Wiki wiki = store.wikis.get(r.ids.get(0));
        if (wiki == null || wiki.draft && !wiki.owner.equals(me.id))
            throw new StubServer.Failure(404, "NOT_FOUND", "No such wiki");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (r.key.endsWith("release_lock")) {
            if (me.id.equals(wiki.lockedBy))
                wiki.lockedBy = null;
            answer.put("success", true);
        } else if (!wiki.owner.equals(me.id) || wiki.lockedBy != null && !wiki.lockedBy.equals(me.id)) {
            answer.put("success", false);
            answer.put("message", wiki.owner.equals(me.id) ? store.users.get(wiki.lockedBy).name + " is editing this wiki." : "Only the wiki's owner can change it");
        } else {
            wiki.lockedBy = me.id;
            answer.put("success", true);
            answer.put("title", wiki.title);
            answer.put("description", wiki.description);
        }
        return answer;
    }

    /**
     * A wiki's associated feed, which is the wiki itself here: the reader asks for it (GET
     * feeds/ID) to mark it read; the row's menu pins it (POST feeds/ID/bookmark_feed) or unpins it (DELETE feeds/ID/bookmark).
     */
    static Object feed(Store store, StubServer.Request r) {
        User me = r.user();
        Wiki wiki = store.wikis.get(r.ids.get(0));
        if (wiki.draft && !wiki.owner.equals(me.id))
            throw new StubServer.Failure(404, "NOT_FOUND", "No such wiki");
        if (r.method.equals("GET")) {
            Store.Feed feed = new Store.Feed();
            feed.id = wiki.id;
            feed.from = wiki.owner;
            feed.body = wiki.title;
            feed.createdAt = wiki.updatedAt;
            if (wiki.pinnedBy.contains(me.id))
                feed.pinnedBy.add(me.id);
            return Map.of("feed", store.feedJson(feed, me, true));
        }
        if (r.method.equals("POST"))
            wiki.pinnedBy.add(me.id);
        else
            wiki.pinnedBy.remove(me.id);
        return Map.of("success", true);
    }

    /** A wiki's page, as the reader shows it (/mobile/wikis/ID): its title and text. */
    static String page(Store store, StubServer.Request r) {
        User me = r.user();
        Wiki wiki = store.wikis.get(r.ids.get(0));
        if (wiki == null || wiki.draft && !wiki.owner.equals(me.id))
            throw new StubServer.Failure(404, "NOT_FOUND", "No such wiki");
        return "<html><head><title>" + wiki.title + "</title></head><body><h1>" + wiki.title + "</h1>" + wiki.description + "</body></html>";
    }

    /** A wiki as the user sees it: pinned by him or not. */
    private static Map<String, Object> json(Store store, Wiki wiki, User me) {
        Map<String, Object> json = store.wikiJson(wiki);
        json.put("is_pinned", wiki.pinnedBy.contains(me.id));
        return json;
    }

    private static Wiki add(Store store, User me, String title, String description, String team, String parentId) {
        Wiki wiki = new Wiki();
        wiki.id = store.newId();
        wiki.title = title;
        wiki.description = description;
        wiki.owner = me.id;
        wiki.team = team;
        wiki.parentId = parentId;
        wiki.updatedAt = store.time();
        store.wikis.put(wiki.id, wiki);
        return wiki;
    }
}
