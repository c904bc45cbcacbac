package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Conversation;
import com.ms.engage.stubserver.Store.Feed;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's search beyond type-ahead: the full results page (HTML, as the
 * app's web view shows it), which keeps the keyword among the user's recent searches; the recent
 * and saved searches, and clearing the recent ones.
 */
final class SearchRoutes {
    private SearchRoutes() {
    }

    static Map<String, Object> answer(Store store, StubServer.Request r) {
        User me = r.user();
        List<String> recent = store.recentSearches.computeIfAbsent(me.id, id -> new ArrayList<>());
        if (r.key.equals("PUT v2/clear_recent_search")) {
            recent.clear();
            return Map.of("success", true);
        }
        List<Object> recentJson = new ArrayList<>();
        for (String query : recent)
            recentJson.add(search(query, query));
        List<Object> savedJson = new ArrayList<>();
        for (Map<String, Object> saved : store.savedSearches) {
            if (me.id.equals(saved.get("user")))
                savedJson.add(search((String) saved.get("title"), (String) saved.get("query")));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("recent", recentJson);
        answer.put("saved", savedJson);
        return answer;
    }

    private static Map<String, Object> search(String title, String query) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("title", title);
        json.put("query", query);
        json.put("is_admin", "N");
        json.put("url", "");
        return json;
    }

    /** mobile/search/index?keyword=: the people, teams and posts that match, as a page; the keyword becomes the latest recent search. */
    static String page(Store store, StubServer.Request r) {
        User me = r.user();
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
        List<String> recent = store.recentSearches.computeIfAbsent(me.id, id -> new ArrayList<>());
        if (!keyword.isEmpty()) {
            recent.remove(keyword);
            recent.add(0, keyword);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Search</title></head><body><ul>");
        for (User u : store.users.values()) {
            if (Store.matches(u.name, keyword))
                html.append("<li>").append(escape(u.name)).append("</li>");
        }
        for (Conversation c : store.conversations.values()) {
            if (c.team && Store.matches(c.name, keyword))
                html.append("<li>").append(escape(c.name)).append("</li>");
        }
        for (Feed f : store.feeds.values()) {
            if (store.canSee(me, f) && Store.matches(f.body, keyword))
                html.append("<li>").append(escape(f.body)).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
