package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recognitions of the stand-in server: the seeded award categories with their awards
 * ("award_categories" of stub-data.json), the core values ("core_values"), each user's reward
 * points ("reward_points") and the awards given (seeded "recognitions", then those the app sends),
 * each a feed of category RC to colleagues or to a team. An award that costs more reward points
 * than the giver has needs a manager's approval; such requests are kept apart.
 */
final class RecognitionRoutes {
    static final class Award {
        String id, categoryId, name, description, imageUrl, points, rewardPoints;
    }

    /** A recognition: its feed and award. */
    static final class Recognition {
        Store.Feed feed;
        Award award;
    }

    private final Store store;
    /** Each category's name and whom its awards go to (PEOPLE, TEAM or BOTH), by id. */
    final Map<String, String[]> categories = new LinkedHashMap<>();
    final Map<String, Award> awards = new LinkedHashMap<>();
    final Map<String, String[]> coreValues = new LinkedHashMap<>();
    final Map<String, Integer> rewardPoints = new HashMap<>();
    /** The awards given, oldest first. */
    final List<Recognition> recognitions = new ArrayList<>();
    /** The awards waiting for a manager's approval (their would-be recognitions). */
    final List<Recognition> approvals = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RecognitionRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        for (Map<String, Object> c : (List<Map<String, Object>>) data.getOrDefault("award_categories", List.of())) {
            String id = store.seeded(c.get("id"));
            categories.put(id, new String[] {(String) c.get("name"), (String) c.get("recipients")});
            for (Map<String, Object> a : (List<Map<String, Object>>) c.get("awards")) {
                Award award = new Award();
                award.id = store.seeded(a.get("id"));
                award.categoryId = id;
                award.name = (String) a.get("name");
                award.description = (String) a.get("description");
                award.imageUrl = (String) a.getOrDefault("image_url", "");
                award.points = (String) a.getOrDefault("points", "");
                award.rewardPoints = (String) a.getOrDefault("reward_points", "");
                awards.put(award.id, award);
            }
        }
        for (Map<String, Object> v : (List<Map<String, Object>>) data.getOrDefault("core_values", List.of()))
            coreValues.put(store.seeded(v.get("id")), new String[] {(String) v.get("name"), (String) v.get("color")});
        for (Map.Entry<String, Object> e : ((Map<String, Object>) data.getOrDefault("reward_points", Map.of())).entrySet())
            rewardPoints.put(e.getKey(), ((Number) e.getValue()).intValue());
        for (Map<String, Object> g : (List<Map<String, Object>>) data.getOrDefault("recognitions", List.of())) {
            Recognition rec = recognition(store.seeded(g.get("id")), store.users.get((String) g.get("from")), (String) g.get("message"),
                    awards.get((String) g.get("award")), (List<String>) g.get("to"), null);
            setCoreValues(rec, (List<String>) g.getOrDefault("core_values", List.of()));
            recognitions.add(rec);
        }
    }

    /** A recognition: a feed of category RC with its award's name (label1, label2), description, image and points. */
    private Recognition recognition(String id, Store.User from, String message, Award award, List<String> to, String team) {
        Recognition rec = new Recognition();
        rec.feed = new Store.Feed();
        rec.feed.id = id;
        rec.feed.from = from.id;
        rec.feed.body = message;
        rec.feed.to = to;
        rec.feed.conversationId = team;
        rec.feed.createdAt = store.time();
        rec.feed.extra.put("category", "RC");
        rec.feed.extra.put("title", from.name + " gave " + store.names(to, team) + " the " + award.name + " award");
        rec.feed.extra.put("label1", award.name);
        rec.feed.extra.put("label2", award.name);
        rec.feed.extra.put("description", award.description);
        rec.feed.extra.put("imageUrl", award.imageUrl);
        rec.feed.extra.put("recognition_points", award.points);
        rec.feed.extra.put("recognition_reward_points", award.rewardPoints);
        rec.award = award;
        return rec;
    }

    /** The recognition's core values (ids) and their answer ("core_values"). */
    private void setCoreValues(Recognition rec, List<String> ids) {
        List<Object> values = new ArrayList<>();
        for (String id : ids) {
            if (coreValues.containsKey(id))
                values.add(coreValueJson(id));
        }
        rec.feed.extra.put("core_values", values);
    }

    private Map<String, Object> coreValueJson(String id) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", id);
        json.put("name", coreValues.get(id)[0]);
        json.put("color", coreValues.get(id)[1]);
        return json;
    }

    /** get_award_categories, get_awards_list?category_id= (its id's digits), get_core_value_tags. */
    Map<String, Object> lists(Request r) {
        r.user();
        List<Object> list = new ArrayList<>();
        if (r.key.endsWith("get_core_value_tags")) {
            for (String id : coreValues.keySet())
                list.add(coreValueJson(id));
            return Map.of("core_values", list);
        }
        if (r.key.endsWith("get_award_categories")) {
            for (Map.Entry<String, String[]> c : categories.entrySet())
                list.add(Map.of("id", c.getKey(), "name", c.getValue()[0], "recipient_permission", c.getValue()[1]));
            return Map.of("categories", list);
        }
        // the app puts ".json" after the query: category_id=ID.json
        String category = r.param("category_id") == null ? "" : r.param("category_id").replaceAll("\\D.*", "");
        if (!categories.containsKey(category))
            throw new Failure(404, "NOT_FOUND", "No such award category");
        for (Award a : awards.values()) {
            if (a.categoryId.equals(category)) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("id", a.id);
                json.put("name", a.name);
                json.put("description", a.description);
                json.put("attachment_url", a.imageUrl);
                json.put("points", a.points);
                json.put("reward_points", a.rewardPoints);
                list.add(json);
            }
        }
        return Map.of("awards", list);
    }

    /** The recognition an award request describes (award {for, recognition_id, conversation_id, colleagues, tags, message}), not yet kept. */
    private Recognition requested(Request r, Map<String, Object> award) {
        Store.User me = r.user();
        Award a = awards.get(String.valueOf(award.get("recognition_id")));
        if (a == null)
            throw new Failure(404, "NOT_FOUND", "No such award");
        String team = null;
        List<String> to = null;
        if ("T".equals(award.get("for"))) {
            team = r.required(award, "conversation_id");
            Store.Conversation c = store.conversations.get(team);
            if (c == null || !c.team || !c.members.contains(me.id))
                throw new Failure(404, "NOT_FOUND", "No such team");
        } else {
            to = List.of(r.required(award, "colleagues").split(","));
            if (!store.users.keySet().containsAll(to) || to.contains(me.id))
                throw new Failure(404, "NOT_FOUND", "No such colleague");
        }
        Recognition rec = recognition(store.newId(), me, r.required(award, "message"), a, to, team);
        setCoreValues(rec, List.of(String.valueOf(award.getOrDefault("tags", "")).split(",")));
        return rec;
    }

    /** The reward points an award costs its giver: its points for each colleague (or once for a team). */
    private int cost(Recognition rec) {
        int points = rec.award.rewardPoints.isEmpty() ? 0 : Integer.parseInt(rec.award.rewardPoints);
        return points * (rec.feed.to == null ? 1 : rec.feed.to.size());
    }

    /** POST recognitions: keeps the award (its reward points leave the giver's balance); sufficient_rewards_points_available: whether the balance covers it. */
    Map<String, Object> give(Request r) {
        Recognition rec = requested(r, r.part("award"));
        int balance = rewardPoints.getOrDefault(rec.feed.from, 0);
        if (r.key.endsWith("sufficient_rewards_points_available")) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("success", cost(rec) <= balance);
            if (cost(rec) > balance) {
                answer.put("status", "APPROVAL_REQUIRED");
                answer.put("message", "This award needs " + cost(rec) + " reward points and you have " + balance
                        + ". Your manager can approve it.");
            }
            return answer;
        }
        if (cost(rec) > balance)
            throw new Failure(422, "INSUFFICIENT_POINTS", "You do not have enough reward points for this award.");
        rewardPoints.put(rec.feed.from, balance - cost(rec));
        recognitions.add(rec);
        return Map.of("feed", store.feedJson(rec.feed, r.user(), false));
    }

    /** POST send_approval_request_to_manager: form_json {award {...}} waits for approval; the answer holds its would-be feed ("feed"). */
    Map<String, Object> askApproval(Request r) {
        Object form = r.body.get("form_json");
        Object award = form instanceof Map ? ((Map<?, ?>) form).get("award") : null;
        if (!(award instanceof Map))
            throw new Failure(400, "BAD_REQUEST", "award is missing");
        @SuppressWarnings("unchecked")
        Recognition rec = requested(r, (Map<String, Object>) award);
        approvals.add(rec);
        return Map.of("success", true, "message", "Your request was sent to your manager.", "feed", store.feedJson(rec.feed, r.user(), false));
    }

    /** get_award_feeds: the awards the user may see; get_profile_awards?user_id=: those user_id received; newest first. */
    Map<String, Object> feeds(Request r) {
        Store.User me = r.user();
        String user = r.param("user_id");
        if (user != null && !store.users.containsKey(user))
            throw new Failure(404, "NOT_FOUND", "No such user");
        List<Recognition> found = new ArrayList<>();
        for (Recognition rec : recognitions) {
            // an award to colleagues is everyone's to see, one to a team its members'
            boolean visible = rec.feed.conversationId == null || store.conversations.get(rec.feed.conversationId).members.contains(me.id);
            if (visible && (user == null || rec.feed.to != null && rec.feed.to.contains(user)))
                found.add(0, rec);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Recognition rec : StubServer.page(found, r, answer))
            list.add(store.feedJson(rec.feed, me, false));
        answer.put("feeds", list);
        return answer;
    }

    /** get_leaderboard_info: the users (type=user), teams (type=team) or both, by awards received, most first. */
    Map<String, Object> leaderboard(Request r) {
        r.user();
        Map<String, Integer> users = new LinkedHashMap<>();
        Map<String, Integer> teams = new LinkedHashMap<>();
        for (Recognition rec : recognitions) {
            for (String id : rec.feed.to == null ? List.<String>of() : rec.feed.to)
                users.merge(id, 1, Integer::sum);
            if (rec.feed.conversationId != null)
                teams.merge(rec.feed.conversationId, 1, Integer::sum);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!"team".equals(r.param("type")))
            answer.put("user_info", ranks(users, "user"));
        if (!"user".equals(r.param("type")))
            answer.put("team_info", ranks(teams, "team"));
        return answer;
    }

    private List<Object> ranks(Map<String, Integer> counts, String type) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : entries) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", e.getKey());
            json.put("name", type.equals("user") ? store.users.get(e.getKey()).name : store.conversations.get(e.getKey()).name);
            json.put("rank", String.valueOf(list.size() + 1));
            json.put("type", type);
            json.put("award_count", String.valueOf(e.getValue()));
            json.put("image", "");
            list.add(json);
        }
        return list;
    }
}
