/*
 * Serves the post, site-page and web-form routes from in-memory maps filled from the seed data,
 * then changed by the app's requests. Visibility, likes and comments come from the post's category
 * P feed in the store. A post gets that feed only once it is neither a draft nor scheduled, so
 * drafts are seen only by their writer and by reviewers.
 */
package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Posts (articles) of the stand-in server: the seeded post categories and posts ("post_categories"
 * and "posts" of stub-data.json), then those the app writes. A published post has a feed of
 * category P in the store (its likes and comments go through the feed routes) that the feed stream
 * leaves out; drafts and scheduled posts have none until they are published.
 */
final class PostRoutes {
    static final class Post {
        String id, title, description, from, team, category, tile, voiceUrl;
        /** What a must-read post's acknowledgement form says: its title and the box's label. */
        String ackTitle = "", ackDescription = "";
        /** Where it was written: M the app, W the web (the seeded posts). */
        String createdFrom = "W";
        boolean pinned, mustRead, announcement, draft, alert;
        long createdAt, updatedAt, scheduledAt;
        Store.Feed feed;
        /** A post sent for review: the writer's direct message to the reviewers, whose comments are the review. */
        Store.Feed review;
        final Set<String> ackedBy = new LinkedHashSet<>(), archivedBy = new LinkedHashSet<>();
    }

    private final Store store;
    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    /** The company's site pages: id, title, body. */
    final Map<String, Map<String, Object>> pages = new LinkedHashMap<>();
    /** The company's web forms: id, title, fields. */
    final Map<String, Map<String, Object>> forms = new LinkedHashMap<>();
    /** The templates a post ("content") or an alert ("alert") starts from: name, info, icon_properties, image_url, description. */
    final Map<String, Object> templates;

    @SuppressWarnings("unchecked")
    PostRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        templates = (Map<String, Object>) data.getOrDefault("post_templates", Map.of());
        for (Map<String, Object> c : (List<Map<String, Object>>) data.getOrDefault("post_categories", List.of()))
            categories.put(store.seeded(c.get("id")), (String) c.get("name"));
        for (Map<String, Object> page : (List<Map<String, Object>>) data.getOrDefault("site_pages", List.of()))
            pages.put(store.seeded(page.get("id")), page);
        for (Map<String, Object> form : (List<Map<String, Object>>) data.getOrDefault("forms", List.of()))
            forms.put(store.seeded(form.get("id")), form);
        for (Map<String, Object> p : (List<Map<String, Object>>) data.getOrDefault("posts", List.of())) {
            Post post = new Post();
            post.id = store.seeded(p.get("id"));
            post.from = (String) p.get("from");
            post.team = (String) p.get("conversation_id");
            post.category = (String) p.get("category");
            post.tile = (String) p.getOrDefault("tile_image", "");
            post.voiceUrl = (String) p.get("voice_url");
            post.pinned = Boolean.TRUE.equals(p.get("pinned"));
            post.mustRead = Boolean.TRUE.equals(p.get("must_read"));
            post.announcement = Boolean.TRUE.equals(p.get("announcement"));
            post.draft = Boolean.TRUE.equals(p.get("draft"));
            post.scheduledAt = Boolean.TRUE.equals(p.get("scheduled")) ? Long.MAX_VALUE : 0;
            post.archivedBy.addAll((List<String>) p.getOrDefault("archived_by", List.of()));
            write(post, (String) p.get("title"), (String) p.get("description"));
            posts.put(post.id, post);
        }
    }

    static Object answer(Store store, Request r) {
        PostRoutes routes = store.posts;
        switch (r.key) {
            case "GET posts/get_post_categories":
            case "GET posts/*/get_post_categories":
                return routes.categories(r);
            case "GET posts/get_all_posts":
            case "GET posts/get_post_feeds":
                return routes.list(r);
            case "GET posts/get_drafts":
            case "GET posts/scheduled_posts":
            case "GET posts":
                return routes.posts(r);
            case "GET posts/templates":
                r.user();
                return Map.of("content_templates", routes.templates.getOrDefault("content", List.of()), "alert_templates", routes.templates.getOrDefault("alert", List.of()));
            case "GET posts/*":
                return Map.of("post", routes.postJson(routes.post(r, r.ids.get(0)), r));
            case "POST posts":
            case "PUT posts/*":
                return routes.write(r);
            default:
                return routes.change(r);
        }
    }

    /** Sets a post's title and text; a published post gets (or updates) its feed. */
    private void write(Post post, String title, String description) {
        post.title = title;
        post.description = description == null ? "" : description;
        post.updatedAt = store.time();
        if (post.createdAt == 0)
            post.createdAt = post.updatedAt;
        if (!post.draft && post.scheduledAt == 0) {
            if (post.feed == null) {
                post.feed = store.addFeed(store.users.get(post.from), "", post.team, null);
                post.feed.extra.put("category", "P");
                post.feed.extra.put("post_id", post.id);
            }
            post.feed.body = post.title;
            post.feed.extra.put("title", post.title);
        }
    }

    /** A post the user may see (a draft or scheduled post: its writer only, and the reviewers of a post in review). */
    Post post(Request r, String id) {
        Store.User me = r.user();
        Post post = posts.get(id);
        if (post == null || (post.feed == null ? !post.from.equals(me.id) && (post.review == null || !store.canSee(me, post.review)) : !store.canSee(me, post.feed)))
            throw new Failure(404, "NOT_FOUND", "No such post");
        return post;
    }

    private Map<String, Object> categories(Request r) {
        r.user();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> c : categories.entrySet())
            list.add(Map.of("id", c.getKey(), "name", c.getValue(), "parent_id", "-1"));
        return Map.of("categories", list);
    }

    /** The published posts of a tab (filter_by all, pinned, must_read, announcements, archived; category_id), newest first, as feeds. */
    private Map<String, Object> list(Request r) {
        Store.User me = r.user();
        String filter = r.param("filter_by") == null ? "all" : r.param("filter_by");
        String category = r.param("category_id");
        String team = r.param("conversation_id");
        List<Post> shown = new ArrayList<>();
        for (Post post : posts.values()) {
            boolean archived = post.archivedBy.contains(me.id);
            if (post.feed != null && store.canSee(me, post.feed) && (category == null || category.equals(post.category))
                    && (team == null || team.equals(post.team)) && archived == filter.equals("archived")
                    && (!filter.equals("pinned") || pinned(post, me)) && (!filter.equals("must_read") || post.mustRead)
                    && (!filter.equals("announcements") || post.announcement))
                shown.add(0, post);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Post post : StubServer.page(shown, r, answer))
            list.add(feedJson(post, r));
        answer.put("feeds", list);
        return answer;
    }

    /** The user's drafts, scheduled posts, or the posts (of the team conversation_id) whose title or text has search_string. */
    private Map<String, Object> posts(Request r) {
        Store.User me = r.user();
        String search = r.param("search_string");
        String team = r.param("conversation_id");
        List<Post> shown = new ArrayList<>();
        for (Post post : posts.values()) {
            boolean mine = post.from.equals(me.id);
            if (r.key.endsWith("get_drafts") ? mine && post.draft : r.key.endsWith("scheduled_posts") ? mine && !post.draft && post.scheduledAt > 0
                    : post.feed != null && store.canSee(me, post.feed) && (team == null || team.equals(post.team)) && (search == null || Store.matches(post.title, search) || Store.matches(post.description, search)))
                shown.add(0, post);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Post post : StubServer.page(shown, r, answer))
            list.add(postJson(post, r));
        answer.put("posts", list);
        return answer;
    }

    /** The users the post is for: those who acknowledged it (type acked), who have not (non_acked, resend), with their time. */
    private Map<String, Object> audience(Post post, Request r) {
        String type = r.param("type") == null ? "acked" : r.param("type");
        List<Store.User> users = new ArrayList<>();
        Store.Conversation team = post.team == null ? null : store.conversations.get(post.team);
        for (Store.User user : store.users.values()) {
            if (!user.id.equals(post.from) && (team == null || team.members.contains(user.id))
                    && post.ackedBy.contains(user.id) == (type.equals("ack") || type.equals("acked")))
                users.add(user);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Store.User user : StubServer.page(users, r, answer))
            list.add(store.userJson(user, r.user()));
        answer.put("users", list);
        answer.put("acked_count", String.valueOf(post.ackedBy.size()));
        return answer;
    }

    /** POST posts (a new post), PUT posts/{id} (an edit): post {title, description, conversation_id, must_read, is_announcement, status, category_ids, featured_image, category (A: an alert), ack_title, ack_description}. */
    private Map<String, Object> write(Request r) {
        Store.User me = r.user();
        Map<String, Object> part = r.part("post");
        Post post;
        if (r.ids.isEmpty()) {
            post = new Post();
            post.id = store.newId();
            post.from = me.id;
            Object team = part.get("conversation_id");
            post.team = team == null || team.toString().isEmpty() || team.toString().equals("0") ? null : team.toString();
            if (post.team != null && (store.conversations.get(post.team) == null || !store.conversations.get(post.team).members.contains(me.id)))
                throw new Failure(404, "NOT_FOUND", "No such team");
        } else {
            post = post(r, r.ids.get(0));
            if (!post.from.equals(me.id))
                throw new Failure(403, "FORBIDDEN", "You cannot edit this post.");
        }
        String status = part.get("status") == null ? "Published" : part.get("status").toString();
        post.draft = status.equalsIgnoreCase("Draft");
        // A scheduled post gets Long.MAX_VALUE rather than a time, and nothing in this stub ever
        // publishes it. It never gets a feed and shows only in scheduled_posts until an edit saves
        // it as published, unlike a server that publishes scheduled posts when their time comes.
        post.scheduledAt = status.equalsIgnoreCase("Scheduled") ? Long.MAX_VALUE : 0;
        post.alert = "A".equals(part.get("category"));
        post.mustRead = post.alert || "Y".equalsIgnoreCase(String.valueOf(part.get("must_read"))) || "true".equals(String.valueOf(part.get("must_read")));
        post.announcement = "Y".equalsIgnoreCase(String.valueOf(part.get("is_announcement"))) || "true".equals(String.valueOf(part.get("is_announcement")));
        Object categoryIds = part.get("category_ids");
        if (categoryIds != null && !categoryIds.toString().isEmpty())
            post.category = categoryIds.toString().split(",")[0];
        if (part.get("featured_image") != null)
            post.tile = part.get("featured_image").toString();
        if (part.get("created_from") != null)
            post.createdFrom = part.get("created_from").toString();
        if (part.get("ack_title") != null)
            post.ackTitle = part.get("ack_title").toString();
        if (part.get("ack_description") != null)
            post.ackDescription = part.get("ack_description").toString();
        boolean published = post.feed == null;
        write(post, r.required(part, "title"), part.get("description") == null ? "" : part.get("description").toString());
        posts.put(post.id, post);
        if (published && post.feed != null && post.alert)
            alert(post, r);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("post", postJson(post, r));
        if (post.feed != null) // a draft or scheduled post has no feed yet
            answer.put("feed", feedJson(post, r));
        return answer;
    }

    /** An alert post just published: each of its audience with an open push channel gets the new-post push that asks for the alert's pop-up. */
    private void alert(Post post, Request r) {
        for (Store.User user : store.users.values()) {
            int unreadMessages = 0;
            for (Store.Feed feed : store.feeds.values())
                unreadMessages += feed.to != null && feed.unreadBy.contains(user.id) ? 1 : 0;
            if (!user.id.equals(post.from) && store.canSee(user, post.feed))
                r.push().sendTo(user.id, PushServer.element("message", null, "isreply", "N", "isDelete", "N", "feedId", post.feed.id,
                        "isPrimary", "Y", "isSecondary", "N", "privateMessageCount", String.valueOf(unreadMessages), "mentionCount", "0",
                        "primaryCount", "0", "secondaryCount", "0",
                        "type", "ALL", "category", "P", "sub_category", "A", "fromUser", post.from, "from", post.from,
                        "from_user_name", store.users.get(post.from).name, "msgText", post.title, "subject", post.title, "platform", "1",
                        "mobile_popup_alert_id", post.id, "message", post.title, "description", post.description));
        }
    }

    /**
     * A direct message that asks for a review of the sender's post (its /mlink/rp/{post} link): the message becomes the
     * post's review, and its link names the message too (/mlink/rp/{post}/{message}, ids in Base64) for the reviewers.
     */
    void reviewRequested(Store.Feed message) {
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("/mlink/rp/([A-Za-z0-9+=]++)(?!/)").matcher(message.body);
        if (!link.find())
            return;
        Post post = posts.get(new String(Base64.getDecoder().decode(link.group(1).replace("=", "")), StandardCharsets.UTF_8));
        if (post == null || !post.from.equals(message.from))
            return;
        post.review = message;
        message.body = message.body.substring(0, link.end()) + "/" + Base64.getEncoder().withoutPadding().encodeToString(message.id.getBytes(StandardCharsets.UTF_8)) + message.body.substring(link.end());
    }

    /** A post's m-link: its last segment is the post's id in Base64 (a draft's link is /mlink/pd/). */
    private static String link(Post post, Request r) {
        return "https://" + r.exchange.getRequestHeaders().getFirst("Host") + (post.draft ? "/mlink/pd/" : "/mlink/post/")
                + Base64.getEncoder().encodeToString(post.id.getBytes(StandardCharsets.UTF_8));
    }

    /** A post's podcast: a second of silence as 8 kHz 8-bit mono WAV (the stand-in records no voices). */
    static byte[] voice(Store store, Request r) {
        Post post = store.posts.post(r, r.ids.get(0));
        if (post.voiceUrl == null)
            throw new Failure(404, "NOT_FOUND", "This post has no podcast");
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 8000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000);
        while (wav.hasRemaining())
            wav.put((byte) 128);
        return wav.array();
    }

    /** The site pages under a page (none: the intranet's top pages, or a team's with conversation_id), or those whose title has the keyword ("data": "site_pages"). */
    static Map<String, Object> sitePages(Store store, Request r) {
        r.user();
        String keyword = r.param("keyword"), under = r.key.equals("GET site_pages/*") ? r.ids.get(0) : null;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> page : store.posts.pages.values()) {
            String title = (String) page.get("title");
            if (keyword != null ? !title.toLowerCase().contains(keyword.toLowerCase()) : !java.util.Objects.equals(page.get("parent_id"), under)
                    || !java.util.Objects.equals(page.get("conversation_id"), r.param("conversation_id")))
                continue;
            long subpages = store.posts.pages.values().stream().filter(p -> page.get("id").equals(p.get("parent_id"))).count();
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", page.get("id"));
            json.put("name", title);
            json.put("short_name", title);
            json.put("has_subpage", subpages > 0);
            json.put("is_news_page", String.valueOf(Boolean.TRUE.equals(page.get("news"))));
            json.put("sub_page_count", String.valueOf(subpages));
            json.put("mobile_url", "https://" + r.exchange.getRequestHeaders().getFirst("Host") + "/mobile/pages/" + page.get("id"));
            found.add(json);
        }
        return Map.of("data", Map.of("site_pages", found));
    }

    /** The post's page the reader shows: /mobile/posts/{id} (type=draft for a draft). */
    static String page(Store store, Request r) {
        if (r.key.endsWith("dashboard")) { // the dashboard: the user's name, the latest posts with their links
            StringBuilder page = new StringBuilder("<html><body><h1>" + r.user().name + "</h1><ul>");
            for (Post post : store.posts.posts.values()) {
                if (post.feed != null && store.canSee(r.user(), post.feed))
                    page.insert(page.indexOf("<ul>") + 4, "<li><a href='mangoapps://post?id=" + post.id + "'>" + post.title + "</a></li>");
            }
            return page.append("</ul></body></html>").toString();
        }
        if (r.key.contains("mobile/forms/")) { // a web form: its fields and a file to attach
            r.user();
            Map<String, Object> form = store.posts.forms.get(r.ids.get(0));
            if (form == null)
                throw new Failure(404, "NOT_FOUND", "No such form");
            StringBuilder page = new StringBuilder("<html><head><title>" + form.get("title") + "</title></head><body><h1>" + form.get("title")
                    + "</h1><form method='post' enctype='multipart/form-data'>");
            for (Object field : (List<?>) form.get("fields"))
                page.append("<label>").append(field).append(" <input name='").append(field).append("'></label>");
            return page.append("<input type='file' name='attachment'><input type='submit'></form></body></html>").toString();
        }
        if (r.key.startsWith("GET mobile/pages/")) {
            r.user();
            Map<String, Object> page = store.posts.pages.get(r.ids.get(0));
            if (page == null)
                throw new Failure(404, "NOT_FOUND", "No such page");
            return "<html><body><h1>" + page.get("title") + "</h1>" + page.get("body") + "</body></html>";
        }
        Post post = store.posts.post(r, r.ids.get(0));
        return "<html><head><title>" + post.title + "</title></head><body><h1>" + post.title + "</h1>" + post.description + "</body></html>";
    }

    private Map<String, Object> feedJson(Post post, Request r) {
        Store.User me = r.user();
        Map<String, Object> json = store.feedJson(post.feed, me, false);
        json.putAll(flags(post, me));
        json.putIfAbsent("conversation_name", "");
        json.put("full_details_mobile_url", "https://" + r.exchange.getRequestHeaders().getFirst("Host") + "/mobile/posts/" + post.id);
        json.put("mlink", link(post, r));
        json.put("tile_image", post.tile);
        if (post.voiceUrl != null)
            json.put("post_voice_url", "https://" + r.exchange.getRequestHeaders().getFirst("Host") + post.voiceUrl);
        json.put("post", postJson(post, r));
        return json;
    }

    /** Pinned for everyone (the seed's), or by the user from the reader: its feed's pin. */
    private static boolean pinned(Post post, Store.User me) {
        return post.pinned || post.feed != null && post.feed.pinnedBy.contains(me.id);
    }

    private Map<String, Object> flags(Post post, Store.User me) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("is_post_ack_required", String.valueOf(post.mustRead));
        json.put("is_post_acked", String.valueOf(post.ackedBy.contains(me.id)));
        json.put("ack_count", String.valueOf(post.ackedBy.size()));
        json.put("is_pinned", String.valueOf(pinned(post, me)));
        json.put("is_archived", String.valueOf(post.archivedBy.contains(me.id)));
        json.put("is_announcement", String.valueOf(post.announcement));
        json.put("is_alert_post", String.valueOf(post.alert));
        json.put("post_categories", post.category == null ? "" : categories.getOrDefault(post.category, ""));
        return json;
    }

    /** A post as the reader and the draft lists read it. */
    Map<String, Object> postJson(Post post, Request r) {
        Store.User me = r.user();
        Store.User writer = store.users.get(post.from);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", post.id);
        json.put("title", post.title);
        json.put("description", post.description);
        json.put("stripped_description", post.description.replaceAll("<[^>]*>", ""));
        json.put("url", r.exchange.getRequestHeaders().getFirst("Host") + "/posts/" + post.id);
        json.put("mlink", link(post, r));
        json.put("created_by", post.from);
        json.put("created_name", writer.name);
        json.put("creator_id_profile_url", "");
        json.put("created_at", String.valueOf(post.createdAt));
        json.put("updated_at", String.valueOf(post.updatedAt));
        json.put("can_edit", String.valueOf(post.from.equals(me.id)));
        json.put("created_from", post.createdFrom);
        // a company post's conversation is the company's (0)
        json.put("conversation_id", post.team == null ? "0" : post.team);
        json.put("conversation_name", post.team == null ? "" : store.conversations.get(post.team).name);
        if (post.tile != null && !post.tile.isEmpty())
            json.put("tile", Map.of("tile_image", post.tile));
        json.putAll(flags(post, me));
        if (post.feed != null) {
            json.put("associated_feed_id", post.feed.id);
            json.put("like_count", String.valueOf(post.feed.likes.size()));
            json.put("liked", String.valueOf(post.feed.likes.contains(me.id)));
            json.put("comment_count", String.valueOf(store.commentCount(post.feed)));
            json.put("can_comment", "true");
            json.put("attachments", post.feed.attachments);
        }
        json.put("ack_title", post.ackTitle);
        json.put("ack_description", post.ackDescription);
        json.put("is_draft", String.valueOf(post.draft));
        json.put("is_scheduled", String.valueOf(!post.draft && post.scheduledAt > 0));
        if (post.voiceUrl != null)
            json.put("post_voice_url", "https://" + r.exchange.getRequestHeaders().getFirst("Host") + post.voiceUrl);
        return json;
    }

    /** What a user does to a post: acknowledge, archive or take it back, delete it, discard a draft; its podcast's data. */
    private Map<String, Object> change(Request r) {
        Store.User me = r.user();
        Post post = r.ids.isEmpty() ? null : post(r, r.ids.get(0));
        switch (r.key) {
            case "PUT posts/*/archive":
            case "PUT posts/*/unarchive":
                if (r.key.endsWith("/archive"))
                    post.archivedBy.add(me.id);
                else
                    post.archivedBy.remove(me.id);
                return Map.of("success", true, "post", postJson(post, r));
            case "DELETE posts/*":
            case "POST posts/*/discard_draft":
                if (!post.from.equals(me.id) || r.key.endsWith("discard_draft") && !post.draft)
                    throw new Failure(403, "FORBIDDEN", "You cannot delete this post.");
                posts.remove(post.id);
                if (post.feed != null)
                    store.feeds.remove(post.feed.id);
                return Map.of("success", true, "message", "Deleted");
            case "GET posts/*/get_alert_post_details": {
                Map<String, Object> alert = new LinkedHashMap<>();
                alert.put("id", post.id);
                alert.put("title", post.title);
                alert.put("description", post.description);
                alert.put("icon_properties", "");
                alert.put("image_url", post.tile == null ? "" : post.tile);
                alert.put("alert_title_color", "#D32F2F");
                alert.put("is_acked", String.valueOf(post.ackedBy.contains(me.id)));
                return Map.of("post", alert);
            }
            case "PUT posts/*/ack_alert_post":
                post.ackedBy.add(me.id);
                return Map.of("success", true, "message", "Acknowledged");
            case "GET posts/*/audience":
                return audience(post, r);
            case "GET posts/*/get_review_settings":
                if (post.review == null || r.param("feed_id") != null && !post.review.id.equals(r.param("feed_id")) || !store.canSee(me, post.review))
                    throw new Failure(404, "NOT_FOUND", "This post is not in review for you");
                return Map.of("post", postJson(post, r));
            case "GET posts/*/review_history": {
                // the request for review, then each reviewer's answer (its comments), oldest first
                List<Map<String, Object>> history = new ArrayList<>();
                if (post.review != null) {
                    history.add(Map.of("text", store.users.get(post.review.from).name + ": " + post.review.body, "created_at", String.valueOf(post.review.createdAt)));
                    for (Store.Comment c : post.review.comments)
                        history.add(Map.of("text", store.users.get(c.from).name + ": " + c.body, "created_at", String.valueOf(c.createdAt)));
                }
                return Map.of("history", history);
            }
            case "GET posts/*/get_description":
                return Map.of("success", true, "title", post.title, "description", post.description);
            case "GET posts/*/get_post_voice_data": {
                if (post.voiceUrl == null)
                    throw new Failure(404, "NOT_FOUND", "This post has no podcast");
                Map<String, Object> voice = new LinkedHashMap<>();
                voice.put("post_id", post.id);
                voice.put("title", post.title);
                voice.put("voice_url", "https://" + r.exchange.getRequestHeaders().getFirst("Host") + post.voiceUrl);
                voice.put("created_name", store.users.get(post.from).name);
                return voice;
            }
            case "PUT posts/post_acknowledgement": {
                Post acked = post(r, r.param("post_id") == null ? "" : r.param("post_id"));
                if (!acked.ackedBy.add(me.id))
                    return Map.of("status", "POST_ALREADY_ACKNOWLEDGED", "message", "You have already acknowledged this post.");
                return Map.of("success", true, "message", "Acknowledged");
            }
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint: " + r.method + " " + r.key);
        }
    }
}
