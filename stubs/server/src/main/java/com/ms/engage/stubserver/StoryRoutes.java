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
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Store.Comment story : StubServer.page(stories.get(feed.id), r, answer))
            list.add(store.commentJson(story, r.user()));
        answer.put("stories", list);
        answer.put("feed_id", feed.id);
        return answer;
    }

    /** share_story_reply: the user's story (message) on the collection feed_id. */
    Map<String, Object> reply(Request r) {
        Store.Feed feed = collection(r, r.required(r.body, "feed_id"));
        Store.Comment story = addStory(feed, store.newId(), r.user(), r.required(r.body, "message"));
        return Map.of("success", true, "story", store.commentJson(story, r.user()));
    }
}
