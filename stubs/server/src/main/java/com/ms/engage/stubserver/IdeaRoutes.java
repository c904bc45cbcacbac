package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ideas of the stand-in server: idea campaigns (seeded "idea_campaigns" of stub-data.json,
 * then those the app creates) and the ideas submitted to them. An idea is a feed of category I (so
 * the feed routes keep its comments) with its title, campaign and up and down votes.
 */
final class IdeaRoutes {
    static final class Campaign {
        String id, title, description, creator, team, status;
        long createdAt;
    }

    private final Store store;
    final Map<String, Campaign> campaigns = new LinkedHashMap<>();
    /** Each idea's voters, by idea (feed) id. */
    private final Map<String, Set<String>> up = new LinkedHashMap<>(), down = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    IdeaRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        for (Map<String, Object> c : (List<Map<String, Object>>) data.getOrDefault("idea_campaigns", List.of())) {
            Campaign campaign = new Campaign();
            campaign.id = store.seeded(c.get("id"));
            campaign.title = (String) c.get("title");
            campaign.description = (String) c.get("description");
            campaign.creator = (String) c.get("creator");
            campaign.team = (String) c.get("team");
            campaign.status = (String) c.getOrDefault("status", "Active");
            campaign.createdAt = store.time();
            campaigns.put(campaign.id, campaign);
        }
    }

    Object answer(Request r) throws IOException {
        Store.User me = r.user();
        switch (r.key) {
            case "GET campaigns": {
                List<Campaign> found = new ArrayList<>();
                for (Campaign c : campaigns.values()) {
                    if (visible(me, c.team) && (r.param("conversation_id") == null || r.param("conversation_id").equals(c.team))
                            && (r.param("query") == null || Store.matches(c.title, r.param("query"))))
                        found.add(0, c);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (Campaign c : StubServer.page(found, r, answer))
                    list.add(campaignJson(c, me));
                answer.put("campaigns", list);
                return answer;
            }
            case "POST campaigns": {
                Map<String, Object> part = r.part("campaign");
                Campaign c = new Campaign();
                c.id = store.newId();
                c.title = r.required(part, "title");
                c.description = String.valueOf(part.getOrDefault("description", ""));
                c.creator = me.id;
                Object team = part.get("conversation_id");
                c.team = team == null || team.toString().isEmpty() ? null : team.toString();
                if (c.team != null && !visible(me, c.team))
                    throw new Failure(404, "NOT_FOUND", "No such team");
                c.status = "Active";
                c.createdAt = store.time();
                campaigns.put(c.id, c);
                return Map.of("campaign", campaignJson(c, me));
            }
            case "GET campaigns/*":
                return Map.of("campaign", campaignJson(campaign(me, r.ids.get(0)), me));
            case "GET campaigns/*/ideas":
            case "GET ideas/get_ideas": {
                String campaignId = r.ids.isEmpty() ? null : campaign(me, r.ids.get(0)).id;
                List<Store.Feed> found = new ArrayList<>();
                for (Store.Feed feed : ideas(me)) {
                    if ((campaignId == null || campaignId.equals(feed.extra.get("campaign_id")))
                            && (r.param("conversation_id") == null || r.param("conversation_id").equals(feed.conversationId)))
                        found.add(0, feed);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (Store.Feed feed : StubServer.page(found, r, answer))
                    list.add(ideaJson(feed, me, r));
                answer.put("ideas", list);
                return answer;
            }
            case "POST ideas": {
                Map<String, Object> part = r.part("idea");
                String title = r.required(part, "title");
                Campaign c = part.get("idea_campaign_id") == null ? null : campaign(me, part.get("idea_campaign_id").toString());
                Object group = part.get("group_id");
                String team = group != null ? group.toString() : c == null ? null : c.team;
                if (team != null && !visible(me, team))
                    throw new Failure(404, "NOT_FOUND", "No such team");
                Store.Feed feed = store.addFeed(me, String.valueOf(part.getOrDefault("description", "")), team, null);
                feed.extra.put("category", "I");
                feed.extra.put("title", title);
                feed.extra.put("idea_title", title);
                feed.extra.put("status", "New");
                if (c != null) {
                    feed.extra.put("campaign_id", c.id);
                    feed.extra.put("campaign_name", c.title);
                }
                up.put(feed.id, new LinkedHashSet<>());
                down.put(feed.id, new LinkedHashSet<>());
                Map<String, Object> json = store.feedJson(feed, me, false);
                json.put("idea", ideaJson(feed, me, r));
                return Map.of("feed", json, "idea", ideaJson(feed, me, r));
            }
            case "GET ideas/*":
                return Map.of("idea", ideaJson(idea(me, r.ids.get(0)), me, r));
            case "PUT ideas/*/upvote_idea":
            case "PUT ideas/*/downvote_idea": {
                Store.Feed feed = idea(me, r.ids.get(0));
                boolean isUp = r.key.endsWith("upvote_idea");
                if (campaignClosed(feed))
                    throw new Failure(422, "CAMPAIGN_CLOSED", "This campaign no longer takes votes.");
                (isUp ? up : down).get(feed.id).add(me.id);
                (isUp ? down : up).get(feed.id).remove(me.id);
                return Map.of("idea", ideaJson(feed, me, r));
            }
            case "GET ideas/get_idea_votes": {
                // who voted the idea (id) up (yes_votes) and down (no_votes), each list that has voters
                Store.Feed feed = idea(me, r.param("id"));
                Map<String, Object> answer = new LinkedHashMap<>();
                for (String list : new String[] {"yes_votes", "no_votes"}) {
                    List<Object> users = new ArrayList<>();
                    for (String voter : (list.equals("yes_votes") ? up : down).get(feed.id))
                        users.add(store.userJson(store.users.get(voter), me));
                    if (!users.isEmpty())
                        answer.put(list, users);
                }
                return answer;
            }
            case "GET ideas/*/page": {
                // the idea's page, as the detail screen's web view shows it
                Store.Feed feed = idea(me, r.ids.get(0));
                byte[] page = ("<html><body><h3>" + escape((String) feed.extra.get("title")) + "</h3><div>" + feed.body + "</div></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                r.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                r.exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = r.exchange.getResponseBody()) {
                    out.write(page);
                }
                return null;
            }
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint");
        }
    }

    /** An idea campaign's page (/mobile/idea_campaign/{id}), as the campaign screen's web view shows it: its title and description. */
    String page(Request r) {
        Campaign c = campaign(r.user(), r.ids.get(0));
        return "<html><head><title>" + escape(c.title) + "</title></head><body><h1>" + escape(c.title) + "</h1><div>" + c.description + "</div></body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private boolean visible(Store.User me, String team) {
        Store.Conversation c = team == null ? null : store.conversations.get(team);
        return team == null || c != null && c.members.contains(me.id);
    }

    private Campaign campaign(Store.User me, String id) {
        Campaign c = campaigns.get(id);
        if (c == null || !visible(me, c.team))
            throw new Failure(404, "NOT_FOUND", "No such campaign");
        return c;
    }

    /** The ideas the user may see, oldest first. */
    private List<Store.Feed> ideas(Store.User me) {
        List<Store.Feed> list = new ArrayList<>();
        for (Store.Feed feed : store.feeds.values()) {
            if ("I".equals(feed.extra.get("category")) && store.canSee(me, feed))
                list.add(feed);
        }
        return list;
    }

    private Store.Feed idea(Store.User me, String id) {
        Store.Feed feed = store.feeds.get(id);
        if (feed == null || !"I".equals(feed.extra.get("category")) || !store.canSee(me, feed))
            throw new Failure(404, "NOT_FOUND", "No such idea");
        return feed;
    }

    private boolean campaignClosed(Store.Feed feed) {
        Campaign c = campaigns.get((String) feed.extra.get("campaign_id"));
        return c != null && "Closed".equalsIgnoreCase(c.status);
    }

    private Map<String, Object> campaignJson(Campaign c, Store.User me) {
        int ideas = 0;
        for (Store.Feed feed : ideas(me))
            ideas += c.id.equals(feed.extra.get("campaign_id")) ? 1 : 0;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", c.id);
        json.put("title", c.title);
        json.put("description", c.description);
        json.put("status", c.status);
        json.put("conversation_id", c.team == null ? "" : c.team);
        json.put("conversation_name", c.team == null ? "" : store.conversations.get(c.team).name);
        json.put("from_user_name", store.users.get(c.creator).name);
        json.put("from_user_photo", "");
        json.put("created_at", String.valueOf(c.createdAt));
        json.put("ideas_count", ideas);
        json.put("comment_count", 0);
        return json;
    }

    private Map<String, Object> ideaJson(Store.Feed feed, Store.User me, Request r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", feed.id);
        json.put("title", feed.extra.get("title"));
        json.put("description", feed.body);
        json.put("status", feed.extra.get("status"));
        json.put("campaign_id", feed.extra.getOrDefault("campaign_id", ""));
        json.put("campaign_name", feed.extra.getOrDefault("campaign_name", ""));
        json.put("is_campaign_closed", campaignClosed(feed));
        json.put("conversation_name", feed.conversationId == null ? "" : store.conversations.get(feed.conversationId).name);
        json.put("from_user_name", store.users.get(feed.from).name);
        json.put("from_user_photo", "");
        json.put("upvote_count", up.get(feed.id).size());
        json.put("downvote_count", down.get(feed.id).size());
        json.put("upvoted", up.get(feed.id).contains(me.id));
        json.put("downvoted", down.get(feed.id).contains(me.id));
        json.put("comment_count", feed.comments.size());
        json.put("updated_at", String.valueOf(feed.createdAt));
        json.put("mobile_url", r.base() + "ideas/" + feed.id + "/page");
        return json;
    }
}
