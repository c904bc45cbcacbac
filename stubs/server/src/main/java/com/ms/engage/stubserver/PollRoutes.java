package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Comment;
import com.ms.engage.stubserver.Store.Feed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Polls of the stand-in server: a poll is a post of category "O" with its
 * choices (custom ones, else Yes, No, Maybe as 1 to 3) and settings; a comment that carries a
 * "response" is a vote for the option ids it lists, and each option's count follows the votes.
 */
final class PollRoutes {
    private PollRoutes() {
    }

    /** POST feeds/create_poll: the poll, to the user's followers or (feed_type "project") the first team named. */
    static Object answer(Store store, StubServer.Request r) {
        Map<String, Object> part = r.part("feed");
        Object project = part.get("project_id");
        String teamId = "project".equals(part.get("feed_type")) && project != null && !project.toString().isEmpty() ? project.toString().split(",")[0] : null;
        Object attachments = part.get("attachments");
        Feed feed = store.addFeed(r.user(), r.required(part, "message"), teamId, attachments instanceof java.util.List ? UploadRoutes.files(store, r, (java.util.List<?>) attachments) : null);
        feed.extra.put("category", "O");
        if ("YES".equals(part.get("is_custom_label")))
            feed.extra.put("custom_poll_choices", String.valueOf(part.get("custom_labels")));
        feed.extra.put("poll_multiple_vote_allowed", String.valueOf("YES".equals(part.get("allow_multiple_vote"))));
        feed.extra.put("allow_poll_comment", String.valueOf("YES".equals(part.get("allow_comment"))));
        feed.extra.put("result_format", String.valueOf(part.getOrDefault("result_format", "bar")));
        feed.extra.put("poll_close_time", String.valueOf(part.getOrDefault("close_poll_time", "")));
        FeedRoutes.posted(store, feed);
        return Map.of("feed", store.feedJson(feed, r.user(), true));
    }

    static boolean isPoll(Feed feed) {
        return "O".equals(feed.extra.get("category"));
    }

    /** A vote (the comment's response: option ids joined by commas), with its comment text, which may be empty. */
    static Map<String, Object> vote(Store store, StubServer.Request r, Feed feed, Map<String, Object> part) {
        feed.votes.put(r.user().id, part.get("response").toString());
        Object body = part.get("body");
        Comment comment = store.addComment(feed, r.user(), body == null ? "" : body.toString(), "C", null);
        comment.response = part.get("response").toString();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("comment", store.commentJson(comment, r.user()));
        answer.put("feed_id", feed.id);
        answer.put("comment_count", String.valueOf(store.commentCount(feed)));
        return answer;
    }

    /** A poll's counts (poll_results: option id to votes) and the viewer's own vote. */
    static void state(Feed feed, Store.User viewer, Map<String, Object> json) {
        Map<String, String> counts = new LinkedHashMap<>();
        for (String response : feed.votes.values())
            for (String option : response.split(","))
                counts.merge(option.trim(), "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
        json.put("poll_results", counts);
        if (feed.votes.containsKey(viewer.id))
            json.put("your_vote", feed.votes.get(viewer.id));
    }
}
