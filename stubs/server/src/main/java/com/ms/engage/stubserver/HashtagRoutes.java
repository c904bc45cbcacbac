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
 * Hashtags of the stand-in server: the seeded tags ("hashtags" of stub-data.json: id, name,
 * color, super, followers), who follows each, and the feeds a post tags (its "ext_tags").
 * Answers "hash_tags" lists and tagged feeds as the app's hashtag screens read them.
 */
final class HashtagRoutes {
    static final class Hashtag {
        String id, name, color;
        boolean isSuper;
        final Set<String> followers = new LinkedHashSet<>();
    }

    private final Store store;
    final Map<String, Hashtag> tags = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    HashtagRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        for (Map<String, Object> t : (List<Map<String, Object>>) data.getOrDefault("hashtags", List.of())) {
            Hashtag tag = new Hashtag();
            tag.id = store.seeded(t.get("id"));
            tag.name = (String) t.get("name");
            tag.color = (String) t.get("color");
            tag.isSuper = Boolean.TRUE.equals(t.get("super"));
            tag.followers.addAll((List<String>) t.getOrDefault("followers", List.of()));
            tags.put(tag.id, tag);
        }
    }

    /** Files a new post under the tags of its ext_tags (ids; unknown ones are left out). */
    void tag(Store.Feed feed, Object extTags) {
        if (extTags instanceof List) {
            for (Object id : (List<?>) extTags) {
                if (tags.containsKey(String.valueOf(id)))
                    feed.hashTags.add(String.valueOf(id));
            }
        }
    }

    List<Object> json(List<String> ids, Store.User viewer) {
        List<Object> list = new ArrayList<>();
        for (String id : ids)
            list.add(json(tags.get(id), viewer));
        return list;
    }

    Map<String, Object> json(Hashtag tag, Store.User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", tag.id);
        json.put("name", tag.name);
        json.put("color", tag.color);
        json.put("followers_count", String.valueOf(tag.followers.size()));
        json.put("is_super", tag.isSuper ? "Y" : "N");
        json.put("is_followed", tag.followers.contains(viewer.id) ? "Y" : "N");
        return json;
    }

    private Hashtag tag(Request r) {
        r.user();
        Hashtag tag = tags.get(r.ids.get(0));
        if (tag == null)
            throw new Failure(404, "NOT_FOUND", "No such hashtag");
        return tag;
    }

    /** hash_tags/feeds: the feeds of tag_id, of the super tags (type=S), or of the tags the user follows; newest first. */
    Map<String, Object> feeds(Request r) {
        Store.User me = r.user();
        String tagId = r.param("tag_id");
        Hashtag only = tagId == null ? null : tags.get(tagId);
        if (tagId != null && only == null)
            throw new Failure(404, "NOT_FOUND", "No such hashtag");
        List<Store.Feed> found = new ArrayList<>();
        for (Store.Feed feed : store.feeds.values()) {
            boolean tagged = false;
            for (String id : feed.hashTags) {
                Hashtag tag = tags.get(id);
                tagged |= only != null ? tag == only : "S".equals(r.param("type")) ? tag.isSuper : tag.followers.contains(me.id);
            }
            if (tagged && store.canSee(me, feed))
                found.add(0, feed);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Store.Feed feed : StubServer.page(found, r, answer))
            list.add(store.feedJson(feed, me, false));
        answer.put("feeds", list);
        if (only != null)
            answer.put("hash_tag", json(only, me));
        return answer;
    }

    /** PUT hash_tags/ID/follow, DELETE hash_tags/ID/unfollow. */
    Map<String, Object> follow(Request r) {
        Hashtag tag = tag(r);
        boolean follow = r.key.endsWith("/follow");
        if (follow)
            tag.followers.add(r.user().id);
        else
            tag.followers.remove(r.user().id);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("message", (follow ? "You now follow #" : "You no longer follow #") + tag.name);
        return answer;
    }

    /**
     * hash_tags/filter: the super tags (type=S), the popular ones (type=P: most followed first) or
     * those the user follows; hash_tags/search?query= and hash_tags?search_by=: those whose name has
     * the text.
     */
    Map<String, Object> list(Request r) {
        Store.User me = r.user();
        String type = r.param("type");
        String text = r.param("query") != null ? r.param("query") : r.param("search_by");
        List<Hashtag> found = new ArrayList<>();
        for (Hashtag tag : tags.values()) {
            boolean in = !r.key.equals("GET hash_tags/filter") ? text == null || Store.matches(tag.name, text)
                    : "S".equals(type) ? tag.isSuper : "P".equals(type) || tag.followers.contains(me.id);
            if (in)
                found.add(tag);
        }
        if ("P".equals(type))
            found.sort((a, b) -> b.followers.size() - a.followers.size());
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Hashtag tag : StubServer.page(found, r, answer))
            list.add(json(tag, me));
        answer.put("hash_tags", list);
        return answer;
    }
}
