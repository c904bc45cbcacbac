package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Greetings of the stand-in server: the seeded greeting categories and their cards
 * ("greeting_categories" of stub-data.json), the greetings sent (seeded "greetings", then those
 * the app sends), each a feed of category GR to colleagues or to a team, with its card.
 */
final class GreetingRoutes {
    static final class Card {
        String id, name, description, imageUrl;
    }

    private final Store store;
    /** Each category's name and cards, by category id. */
    final Map<String, String> categories = new LinkedHashMap<>();
    final Map<String, List<Card>> cards = new LinkedHashMap<>();
    /** The greetings, oldest first. */
    final List<Store.Feed> greetings = new ArrayList<>();

    @SuppressWarnings("unchecked")
    GreetingRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        Map<String, Card> all = new HashMap<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) data.getOrDefault("greeting_categories", List.of())) {
            String id = store.seeded(c.get("id"));
            categories.put(id, (String) c.get("name"));
            List<Card> list = new ArrayList<>();
            for (Map<String, Object> k : (List<Map<String, Object>>) c.get("cards")) {
                Card card = new Card();
                card.id = store.seeded(k.get("id"));
                card.name = (String) k.get("name");
                card.description = (String) k.get("description");
                card.imageUrl = (String) k.getOrDefault("image_url", "");
                list.add(card);
                all.put(card.id, card);
            }
            cards.put(id, list);
        }
        for (Map<String, Object> g : (List<Map<String, Object>>) data.getOrDefault("greetings", List.of())) {
            greeting(store.seeded(g.get("id")), store.users.get((String) g.get("from")), (String) g.get("message"), all.get((String) g.get("card")),
                    (List<String>) g.get("to"), null);
        }
    }

    /** A greeting to colleagues or a team: a feed of category GR with its card's name (label1, label2), description and image. */
    private Store.Feed greeting(String id, Store.User from, String message, Card card, List<String> to, String team) {
        Store.Feed feed = new Store.Feed();
        feed.id = id;
        feed.from = from.id;
        feed.body = message;
        feed.to = to;
        feed.conversationId = team;
        feed.createdAt = store.time();
        feed.extra.put("category", "GR");
        feed.extra.put("title", from.name + " sent a greeting to " + store.names(to, team));
        feed.extra.put("label1", card.name);
        feed.extra.put("label2", card.name);
        feed.extra.put("description", card.description);
        feed.extra.put("imageUrl", card.imageUrl);
        greetings.add(feed);
        return feed;
    }

    private static Map<String, Object> cardJson(Card card) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", card.id);
        json.put("name", card.name);
        json.put("description", card.description);
        json.put("attachment_url", card.imageUrl);
        return json;
    }

    /** get_greeting_categories: the categories; get_greetings_list?category_id=: a category's cards. */
    Map<String, Object> categories(Request r) {
        r.user();
        if (r.key.endsWith("get_greeting_categories")) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, String> c : categories.entrySet())
                list.add(Map.of("id", c.getKey(), "name", c.getValue()));
            return Map.of("categories", list);
        }
        List<Card> found = cards.get(r.param("category_id"));
        if (found == null)
            throw new Failure(404, "NOT_FOUND", "No such greeting category");
        List<Object> list = new ArrayList<>();
        for (Card card : found)
            list.add(cardJson(card));
        return Map.of("greetings", list);
    }

    /** get_greeting_feeds: every greeting the user may see, newest first. */
    Map<String, Object> feeds(Request r) {
        Store.User me = r.user();
        List<Store.Feed> visible = new ArrayList<>();
        for (Store.Feed feed : greetings) {
            if (store.canSee(me, feed))
                visible.add(0, feed);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Store.Feed feed : StubServer.page(visible, r, answer))
            list.add(store.feedJson(feed, me, false));
        answer.put("feeds", list);
        return answer;
    }

    /** POST greetings: greeting {greeting_id (a card), for (C colleagues, T a team), colleagues, conversation_id, message}. */
    Map<String, Object> send(Request r) {
        Store.User me = r.user();
        Map<String, Object> part = r.part("greeting");
        Card card = null;
        for (List<Card> list : cards.values()) {
            for (Card c : list) {
                if (c.id.equals(String.valueOf(part.get("greeting_id"))))
                    card = c;
            }
        }
        if (card == null)
            throw new Failure(404, "NOT_FOUND", "No such greeting card");
        String message = r.required(part, "message");
        String team = null;
        List<String> to = null;
        if ("T".equals(part.get("for"))) {
            team = r.required(part, "conversation_id");
            Store.Conversation c = store.conversations.get(team);
            if (c == null || !c.team || !c.members.contains(me.id))
                throw new Failure(404, "NOT_FOUND", "No such team");
        } else {
            to = List.of(r.required(part, "colleagues").split(","));
            if (!store.users.keySet().containsAll(to))
                throw new Failure(404, "NOT_FOUND", "No such colleague");
        }
        Store.Feed feed = greeting(store.newId(), me, message, card, to, team);
        return Map.of("feed", store.feedJson(feed, me, false));
    }
}
