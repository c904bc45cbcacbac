package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Story collections of the stand-in server ("story_collections" of stub-data.json): a feed that
 * celebrates a colleague (a birthday, GR, or a work anniversary, RC) and collects colleagues'
 * stories about them. Each story is a comment of that feed, kept apart from its comments, so
 * that the comment routes like it and take the like back.
 */
final class StoryRoutes {
    private final Store store;
    /** The stories of each collection feed, oldest first. */
    final Map<String, List<Store.Comment>> stories = new LinkedHashMap<>();
    /**
     * Story collection requests ("story_requests" of stub-data.json): a direct message (feed_action
     * STORY_COLLECTION_REQUEST) that asks a colleague for a story; by its id, the collection's. The
     * recipient's comment on it is his story on the collection.
     */
    final Map<String, String> requests = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    StoryRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        // the collections are older than the other feeds: they go first in the feeds' order
        Map<String, Store.Feed> later = new LinkedHashMap<>(store.feeds);
        store.feeds.clear();
        for (Map<String, Object> c : (List<Map<String, Object>>) data.getOrDefault("story_collections", List.of())) {
            Store.Feed feed = new Store.Feed();
            feed.id = store.seeded(c.get("id"));
            feed.from = (String) c.get("from");
            feed.body = (String) c.get("message");
            feed.createdAt = store.time();
            Store.User about = store.users.get((String) c.get("about"));
            feed.extra.put("category", c.get("category"));
            feed.extra.put("title", c.get("title") + ": " + about.name);
            feed.extra.put("to_users", about.id);
            feed.extra.put("to_user_names", about.name);
            feed.extra.put("label1", c.get("title"));
            feed.extra.put("label2", c.get("title"));
            feed.extra.put("is_automation_feed", "Y");
            store.feeds.put(feed.id, feed);
            stories.put(feed.id, new ArrayList<>());
            for (Map<String, Object> s : (List<Map<String, Object>>) c.getOrDefault("stories", List.of()))
                addStory(feed, store.seeded(s.get("id")), store.users.get((String) s.get("from")), (String) s.get("body"));
        }
        for (Map<String, Object> q : (List<Map<String, Object>>) data.getOrDefault("story_requests", List.of())) {
            Store.Feed request = new Store.Feed();
            request.id = store.seeded(q.get("id"));
            request.from = (String) q.get("from");
            request.to = new ArrayList<>(List.of((String) q.get("to")));
            request.body = (String) q.get("message");
            request.createdAt = store.time();
            request.extra.put("feed_action", "{\"action_type\":\"STORY_COLLECTION_REQUEST\",\"status\":\"pending\"}");
            store.feeds.put(request.id, request);
            requests.put(request.id, store.seeded(q.get("collection")));
        }
        store.feeds.putAll(later);
    }

    /** A story on the collection; its tellers show on the collection's feed. */
    private Store.Comment addStory(Store.Feed feed, String id, Store.User from, String body) {
        Store.Comment story = new Store.Comment();
        story.id = id;
        story.feedId = feed.id;
        story.from = from.id;
        story.body = body;
        story.commentType = "C";
        story.createdAt = store.time();
        store.comments.put(story.id, story);
        List<Store.Comment> list = stories.get(feed.id);
        list.add(story);
        List<Object> tellers = new ArrayList<>();
        for (Store.Comment s : list)
            tellers.add(Map.of("id", s.from, "name", store.users.get(s.from).name));
        feed.extra.put("has_stories", "Y");
        feed.extra.put("story_users", tellers);
        return story;
    }

    private Store.Feed collection(Request r, String id) {
        Store.Feed feed = id == null ? null : store.feeds.get(id);
        if (feed == null || !stories.containsKey(id) || !store.canSee(r.user(), feed))
            throw new Failure(404, "NOT_FOUND", "No such story collection");
        return feed;
    }

    /** view_all_stories?feed_id=: the collection's stories, oldest first (limit and offset). */
    Map<String, Object> list(Request r) {
        Store.Feed feed = collection(r, r.param("feed_id"));
        List<Store.Comment> told = new ArrayList<>(stories.get(feed.id));
        requests.forEach((request, collection) -> {
            Store.Feed asked = store.feeds.get(request);
            for (Store.Comment comment : collection.equals(feed.id) ? asked.comments : List.<Store.Comment>of())
                if (asked.to.contains(comment.from))
                    told.add(comment);
        });
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Store.Comment story : StubServer.page(told, r, answer))
            list.add(store.commentJson(story, r.user()));
        answer.put("stories", list);
        answer.put("feed_id", feed.id);
        return answer;
    }

    /** share_story_reply: the user's story (message) on the collection feed_id, or on a request's: his comment on it, told or edited. */
    Map<String, Object> reply(Request r) {
        Store.Feed request = store.feeds.get(r.required(r.body, "feed_id"));
        if (request != null && requests.containsKey(request.id) && request.to.contains(r.user().id)) {
            Store.Comment story = null;
            for (Store.Comment comment : request.comments)
                story = comment.from.equals(r.user().id) ? comment : story;
            if (story == null)
                story = store.addComment(request, r.user(), r.required(r.body, "message"), "C", null);
            story.body = r.required(r.body, "message");
            return Map.of("success", true, "story", store.commentJson(story, r.user()));
        }
        Store.Feed feed = collection(r, r.required(r.body, "feed_id"));
        Store.Comment story = addStory(feed, store.newId(), r.user(), r.required(r.body, "message"));
        return Map.of("success", true, "story", store.commentJson(story, r.user()));
    }
}
