package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Comment;
import com.ms.engage.stubserver.Store.Conversation;
import com.ms.engage.stubserver.Store.Feed;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed tabs of the stand-in server: mentions of the user, what's new (the posts the
 * user has not read), the recommended feed with its filters, and the primary or secondary status
 * of a post (stub-data.json's "feed_posts" seeds secondary ones).
 */
final class FeedRoutes {
    private FeedRoutes() {
    }

    @SuppressWarnings("unchecked")
    static void seed(Store store, Map<String, Object> data) {
        store.feedSettings.put("", (Map<String, Object>) data.getOrDefault("feed_settings", Map.of()));
        for (Map<String, Object> p : (List<Map<String, Object>>) data.getOrDefault("feed_posts", List.of())) {
            Feed feed = new Feed();
            feed.id = store.seeded(p.get("id"));
            feed.from = (String) p.get("from");
            feed.body = (String) p.get("body");
            feed.conversationId = (String) p.get("conversation_id");
            feed.createdAt = store.time();
            if (Boolean.TRUE.equals(p.get("secondary")))
                feed.extra.putAll(Map.of("isPrimary", "N", "isSecondary", "Y"));
            store.feeds.put(feed.id, feed);
            posted(store, feed);
        }
    }

    /** A new post is unread for everyone who may see it but its author. */
    static void posted(Store store, Feed feed) {
        Conversation team = feed.conversationId == null ? null : store.conversations.get(feed.conversationId);
        feed.unreadBy.addAll(team != null ? team.members : store.users.keySet());
        feed.unreadBy.remove(feed.from);
    }

    /**
     * Whether a list shows the feed: the user has not hidden it and it has the requested feed_status_type (P primary, S secondary; any when absent).
     */
    static boolean shown(Feed feed, StubServer.Request r) {
        String type = r.param("feed_status_type");
        return !feed.hiddenBy.contains(r.user().id) && (type == null || type.equals("S") == secondary(r.store(), feed, r.user()));
    }

    /** A post is secondary for the user when seeded so or when its team is among the user's secondary teams (tabConfig). */
    static boolean secondary(Store store, Feed feed, User user) {
        Conversation team = feed.conversationId == null ? null : store.conversations.get(feed.conversationId);
        Object secondaryTeams = mySettings(store, user).getOrDefault("secondary_feed_settings", List.of());
        return "Y".equals(feed.extra.get("isSecondary")) || team != null && ((List<?>) secondaryTeams).contains(team.name);
    }

    /** The user's feed settings, the domain's until the user saves any. */
    static Map<String, Object> mySettings(Store store, User user) {
        return store.feedSettings.computeIfAbsent(user.id, id -> new LinkedHashMap<>(store.feedSettings.get("")));
    }

    /**
     * The names of the teams whose posts the user's primary and secondary tabs show ("feed": primary_feed_settings, secondary_feed_settings);
     * every team of the user is primary until a save (PUT) keeps both lists.
     */
    @SuppressWarnings("unchecked")
    static Object tabConfig(Store store, StubServer.Request r) {
        Map<String, Object> mine = mySettings(store, r.user());
        if (r.method.equals("PUT")) {
            for (String key : List.of("primary_feed_settings", "secondary_feed_settings"))
                mine.put(key, new ArrayList<>((List<Object>) r.part("feed").getOrDefault(key, List.of())));
        }
        List<String> teams = new ArrayList<>();
        for (Conversation c : store.conversations.values()) {
            if (c.team && c.members.contains(r.user().id) && !((List<?>) mine.getOrDefault("secondary_feed_settings", List.of())).contains(c.name))
                teams.add(c.name);
        }
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("primary_feed_settings", mine.getOrDefault("primary_feed_settings", teams));
        feed.put("secondary_feed_settings", mine.getOrDefault("secondary_feed_settings", List.of()));
        return Map.of("feed", feed);
    }

    /** The feed's text or one of its comments names the user (@mention_name). */
    static boolean mentions(Feed feed, User user) {
        String mention = "@" + user.mentionName;
        boolean found = feed.body.contains(mention);
        for (Comment c : feed.comments)
            found |= c.body.contains(mention) || c.replies.stream().anyMatch(reply -> reply.body.contains(mention));
        return found;
    }

    /** The user's feed settings; a save (of any of its parts: tabs, names, team filter, comment order, unread tabs) keeps what "feed" holds. */
    @SuppressWarnings("unchecked")
    static Object settings(Store store, StubServer.Request r) {
        Map<String, Object> mine = mySettings(store, r.user());
        if (!r.method.equals("GET")) {
            for (Map.Entry<String, Object> e : r.part("feed").entrySet())
                mine.put(e.getKey(), String.valueOf(e.getValue()).equals("null") ? "" : e.getValue() instanceof Map ? e.getValue() : String.valueOf(e.getValue()).trim());
        }
        return Map.of("feed", mine);
    }

    /** The lists of the reactions the app shows, by the reaction each names. */
    private static final Map<String, String> REACTION_LISTS = Map.of("Like", "liked_list", "SuperLike", "superlike_list", "Haha", "haha_list",
            "Yay", "yay_list", "Wow", "wow_list", "Sad", "sad_list");

    /** A like with its reaction (type; a plain like when absent), or (null) its taking back. */
    static void reacted(Map<String, String> reactions, User user, String type) {
        if (type == null)
            reactions.remove(user.id);
        else
            reactions.put(user.id, REACTION_LISTS.containsKey(type) ? type : "Like");
    }

    /** Who reacted to a post or comment: each reaction's list of users; type ALL all lists, a reaction its own, none every reacting user as liked_list. */
    static Object likes(Store store, StubServer.Request r) {
        Map<String, String> reactions;
        if (r.key.startsWith("GET comments")) {
            Comment comment = store.comments.get(r.ids.get(0));
            if (comment == null || !store.canSee(r.user(), store.feeds.get(comment.feedId)))
                throw new StubServer.Failure(404, "NOT_FOUND", "No such comment");
            reactions = comment.reactions;
        } else {
            Feed feed = store.feeds.get(r.ids.get(0));
            if (feed == null || !store.canSee(r.user(), feed))
                throw new StubServer.Failure(404, "NOT_FOUND", "No such post");
            reactions = feed.reactions;
        }
        String type = r.param("type");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", "200");
        for (Map.Entry<String, String> e : reactions.entrySet()) {
            if (type != null && !type.equals("ALL") && !type.equals(e.getValue()))
                continue;
            String list = type == null ? "liked_list" : REACTION_LISTS.get(e.getValue());
            @SuppressWarnings("unchecked")
            List<Object> users = (List<Object>) answer.computeIfAbsent(list, k -> new ArrayList<>());
            users.add(store.userJson(store.users.get(e.getKey()), r.user()));
        }
        return answer;
    }

    /**
     * Questions (category Q): one asked (to everyone, or to teams in group_id), kept with its tags;
     * the list, or with filter those answered (with comments), unanswered or pinned by the user.
     */
    static Object questions(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.method.equals("POST")) {
            Map<String, Object> part = r.part("feed");
            Object group = part.get("group_id");
            String team = group == null || group.toString().isEmpty() ? null : group.toString().split(",")[0];
            if (team != null && (store.conversations.get(team) == null || !store.conversations.get(team).members.contains(me.id)))
                throw new StubServer.Failure(404, "NOT_FOUND", "No such team");
            Feed feed = store.addFeed(me, r.required(part, "body"), team, null);
            feed.extra.put("category", "Q");
            posted(store, feed);
            store.hashtags.tag(feed, part.get("ext_tags"));
            return Map.of("feed", store.feedJson(feed, me, true));
        }
        String filter = r.param("filter") == null ? "" : r.param("filter");
        List<Feed> found = new ArrayList<>();
        for (Feed f : store.feeds.values()) {
            if ("Q".equals(f.extra.get("category")) && store.canSee(me, f) && shown(f, r)
                    && (!filter.equals("ANSWERED_QUES") || !f.comments.isEmpty()) && (!filter.equals("UNANSWERED_QUES") || f.comments.isEmpty())
                    && (!filter.equals("PINNED_QUES") || f.pinnedBy.contains(me.id)))
                found.add(0, f);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Feed f : StubServer.page(found, r, answer))
            list.add(store.feedJson(f, me, false));
        answer.put("feeds", list);
        return answer;
    }

    /** A comment edited ("comment"."comment") or deleted by its author, with its replies. */
    static Object comment(Store store, StubServer.Request r) {
        Comment comment = store.comments.get(r.ids.get(0));
        Feed feed = comment == null ? null : store.feeds.get(comment.feedId);
        if (feed == null || !store.canSee(r.user(), feed))
            throw new StubServer.Failure(404, "NOT_FOUND", "No such comment");
        if (!comment.from.equals(r.user().id))
            throw new StubServer.Failure(403, "FORBIDDEN", "Only its author may change this comment.");
        if (r.method.equals("PUT")) {
            comment.body = r.required(r.part("comment"), "comment");
            comment.edited = true;
            return Map.of("comment", store.commentJson(comment, r.user()));
        }
        Comment parent = comment.parentId == null ? null : store.comments.get(comment.parentId);
        (parent != null ? parent.replies : feed.comments).remove(comment);
        store.comments.remove(comment.id);
        comment.replies.forEach(reply -> store.comments.remove(reply.id));
        return Map.of("success", true, "comment_count", String.valueOf(store.commentCount(feed)));
    }

    /** A post's actions: hide and unhide it (entityVal), mark it unread (feed_ids), flag it, delete one's own. */
    static Object act(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.key.equals("POST feeds/flag") && !r.part("comment").isEmpty())
            return flagComment(store, r);
        Map<String, Object> feedPart = r.part("feed");
        String id = r.ids.isEmpty() ? r.param("entityVal") != null ? r.param("entityVal") : r.param("feed_ids") != null ? r.param("feed_ids") : String.valueOf(feedPart.get("id")) : r.ids.get(0);
        Feed feed = store.feeds.get(id);
        if (feed == null || !store.canSee(me, feed))
            throw new StubServer.Failure(404, "NOT_FOUND", "No such post");
        switch (r.key) {
            case "POST feeds/hide_entity":
                feed.hiddenBy.add(me.id);
                return Map.of("success", true, "message", "The post is hidden from your feeds.");
            case "POST feeds/unhide_entity":
                feed.hiddenBy.remove(me.id);
                return Map.of("success", true, "message", "The post is shown again.");
            case "PUT feeds/mark_as_unread":
                feed.unreadBy.add(me.id);
                return Map.of("success", true);
            case "POST feeds/flag":
                for (Map<String, Object> flag : feed.flags) {
                    if (me.id.equals(flag.get("user")))
                        throw new StubServer.Failure(200, "FEED_FLAGGED", "You have already flagged this post.");
                }
                feed.flags.add(Map.of("user", me.id, "type", String.valueOf(feedPart.get("type")), "message", String.valueOf(feedPart.get("message"))));
                return Map.of("success", Map.of("message", "The post is flagged for review.")); // the toast the app shows
            default: // DELETE feeds/ID
                if (!feed.from.equals(me.id))
                    throw new StubServer.Failure(403, "FORBIDDEN", "Only its author may delete this post.");
                store.feeds.remove(feed.id);
                return Map.of("success", true, "message", "The post was deleted.");
        }
    }

    /** A flag on a comment ("comment": id, type, message), once per user. */
    private static Object flagComment(Store store, StubServer.Request r) {
        Map<String, Object> part = r.part("comment");
        Comment comment = store.comments.get(String.valueOf(part.get("id")));
        if (comment == null)
            throw new StubServer.Failure(404, "NOT_FOUND", "No such comment");
        for (Map<String, Object> flag : comment.flags) {
            if (r.user().id.equals(flag.get("user")))
                throw new StubServer.Failure(200, "COMMENT_FLAGGED", "You have already flagged this comment.");
        }
        comment.flags.add(Map.of("user", r.user().id, "type", String.valueOf(part.get("type")), "message", String.valueOf(part.get("message"))));
        return Map.of("success", Map.of("message", "The comment is flagged for review."));
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
        String teams = r.param("conversation_ids") != null ? r.param("conversation_ids") : r.param("conversation_id");
        String filter = r.param("filter") == null ? "" : r.param("filter");
        boolean unread = r.key.endsWith("whats_new") || filter.equals("unread") || "true".equals(r.param("is_unread"));
        List<Feed> found = new ArrayList<>();
        for (Feed f : store.feeds.values()) {
            if (f.to != null || !store.canSee(me, f) || !shown(f, r) || unread && !f.unreadBy.contains(me.id)
                    || teams != null && (f.conversationId == null || !List.of(teams.split(",")).contains(f.conversationId)))
                continue;
            boolean keep;
            switch (r.key.endsWith("mentions") ? "MENTIONED" : filter) {
                case "MENTIONED":
                    keep = mentions(f, me);
                    break;
                case "PINNED":
                    keep = f.pinnedBy.contains(me.id);
                    break;
                case "MY_POSTED":
                    keep = f.from.equals(me.id) || f.comments.stream().anyMatch(c -> c.from.equals(me.id));
                    break;
                default:
                    keep = true;
            }
            if (keep)
                found.add(0, f);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Feed f : StubServer.page(found, r, answer))
            list.add(store.feedJson(f, me, false));
        answer.put("feeds", list);
        return answer;
    }
}
