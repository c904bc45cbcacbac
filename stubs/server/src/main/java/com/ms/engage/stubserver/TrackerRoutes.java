package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Trackers (forms) of the stand-in server: the seeded trackers ("trackers" of
 * stub-data.json), who pinned each, the entries submitted to each (with their approval state) and
 * the form page that the tracker's link opens.
 */
final class TrackerRoutes {
    static final class Tracker {
        String id, name, color, team;
        final Set<String> pinnedBy = new LinkedHashSet<>();
        /** The entries: id, user, created_at, status (pending, approved, declined), comment. */
        final List<Map<String, Object>> entries = new ArrayList<>();
    }

    private final Store store;
    final Map<String, Tracker> trackers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    TrackerRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        for (Map<String, Object> t : (List<Map<String, Object>>) data.getOrDefault("trackers", List.of())) {
            Tracker tracker = new Tracker();
            tracker.id = store.seeded(t.get("id"));
            tracker.name = (String) t.get("name");
            tracker.color = (String) t.get("color");
            tracker.team = (String) t.get("team");
            tracker.pinnedBy.addAll((List<String>) t.getOrDefault("pinned_by", List.of()));
            for (Map<String, Object> e : (List<Map<String, Object>>) t.getOrDefault("entries", List.of())) {
                Map<String, Object> entry = new LinkedHashMap<>(e);
                entry.put("activities", new ArrayList<>((List<Object>) e.getOrDefault("activities", List.of())));
                store.seeded(entry.get("id"));
                entry.put("created_at", store.time());
                tracker.entries.add(entry);
            }
            trackers.put(tracker.id, tracker);
        }
    }

    Object answer(Request r) {
        Store.User me = r.user();
        switch (r.key) {
            case "GET v2/trackers": {
                List<Tracker> found = new ArrayList<>();
                for (Tracker t : trackers.values()) {
                    if (visible(me, t) && (!"pinned".equals(r.param("filter")) || t.pinnedBy.contains(me.id))
                            && (r.param("conversation_id") == null || r.param("conversation_id").equals(t.team)))
                        found.add(t);
                }
                Comparator<Tracker> order = "name".equals(r.param("order_by")) ? Comparator.comparing(t -> t.name.toLowerCase())
                        : Comparator.comparingLong(this::lastSubmission);
                found.sort("D".equals(r.param("order")) ? order.reversed() : order);
                Map<String, Object> answer = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (Tracker t : StubServer.page(found, r, answer))
                    list.add(json(t, me, r));
                answer.put("trackers", list);
                return answer;
            }
            case "GET v2/trackers/*":
                return Map.of("tracker", json(tracker(me, r.ids.get(0)), me, r));
            case "PUT v2/trackers/*/pin":
            case "PUT v2/trackers/*/unpin": {
                Tracker t = tracker(me, r.ids.get(0));
                if (r.key.endsWith("/pin"))
                    t.pinnedBy.add(me.id);
                else
                    t.pinnedBy.remove(me.id);
                return Map.of("tracker", json(t, me, r));
            }
            case "GET v2/tracker_views/*/get_submissions": {
                Tracker t = tracker(me, r.ids.get(0));
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> e : t.entries) {
                    if (me.id.equals(e.get("user")))
                        mine.add(0, e);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> e : StubServer.page(mine, r, answer))
                    list.add(Map.of("id", e.get("id"), "created_at", String.valueOf(e.get("created_at")),
                            "mlink", entryUrl(r, e))); // the entry's link, whose row the submission's screen reads
                answer.put("submissions", list);
                return answer;
            }
            case "POST v2/tracker/automations/appove_or_decline": {
                // an entry's approval: user_action approve or decline, feed_id the entry, user_comment the reason
                String action = r.required(r.body, "user_action");
                if (!action.equals("approve") && !action.equals("decline"))
                    throw new Failure(400, "BAD_REQUEST", "user_action is approve or decline");
                Map<String, Object> entry = entry(me, r.required(r.body, "feed_id"));
                if (!"pending".equals(entry.get("status")))
                    throw new Failure(422, "ALREADY_DONE", "This entry was already " + entry.get("status") + ".");
                entry.put("status", action.equals("approve") ? "approved" : "declined");
                entry.put("comment", String.valueOf(r.body.getOrDefault("user_comment", "")));
                entry.put("approver", me.id);
                // the decision and its message show in the entry's activity
                activities(entry).add(new LinkedHashMap<>(Map.of("id", store.newId(), "from", me.id,
                        "body", entry.get("comment").toString().isEmpty() ? entry.get("status") : entry.get("comment"))));
                return Map.of("message", "The entry was " + entry.get("status") + ".", "status", entry.get("status"));
            }
            case "GET v2/tracker_data/*/activities": {
                // an entry's activity (its comments), seen by its submitter and its approver
                Map<String, Object> entry = null;
                for (Tracker t : trackers.values())
                    for (Map<String, Object> e : t.entries)
                        if (e.get("id").equals(r.ids.get(0)) && (me.id.equals(e.get("user")) || me.id.equals(e.get("approver_id"))))
                            entry = e;
                if (entry == null)
                    throw new Failure(404, "NOT_FOUND", "No such entry");
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> a : activities(entry)) {
                    Store.User from = store.users.get((String) a.get("from"));
                    list.add(Map.of("id", a.get("id"), "feed_id", entry.get("id"), "from", from.id, "from_user_name", from.name,
                            "from_user_photo_medium", "", "body", a.get("body"), "comment_type", "", "platform", "1",
                            "created_at", String.valueOf(entry.get("created_at")), "comments", List.of()));
                }
                return Map.of("comments", list, "total_count", String.valueOf(list.size()));
            }
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint");
        }
    }

    /** The form page of a tracker (/mobile/v2/trackers/{id}): its name and fields as the web view shows them; the entry it posts is kept. */
    String page(Request r) {
        Tracker t = tracker(r.user(), r.ids.get(0));
        if (r.method.equals("POST")) {
            t.entries.add(new LinkedHashMap<>(Map.of("id", store.newId(), "user", r.user().id, "created_at", store.time(),
                    "status", "submitted", "value", r.query.getOrDefault("value", ""))));
        }
        return "<html><body><h3>" + t.name + "</h3><form method=\"post\"><input name=\"value\"/><button>Submit</button></form></body></html>";
    }

    private boolean visible(Store.User me, Tracker t) {
        Store.Conversation c = t.team == null ? null : store.conversations.get(t.team);
        return t.team == null || c != null && c.members.contains(me.id);
    }

    private Tracker tracker(Store.User me, String id) {
        Tracker t = trackers.get(id);
        if (t == null || !visible(me, t))
            throw new Failure(404, "NOT_FOUND", "No such tracker");
        return t;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> activities(Map<String, Object> entry) {
        return (List<Map<String, Object>>) entry.computeIfAbsent("activities", k -> new ArrayList<>());
    }

    /** An entry's page (/mobile/v2/tracker/data/{base64 of tracker_datarow_id=ID}) as the entry link's web view opens it. */
    String entryPage(String path) {
        String row = new String(java.util.Base64.getDecoder().decode(path.substring(path.lastIndexOf('/') + 1)), java.nio.charset.StandardCharsets.UTF_8);
        String id = row.substring(row.lastIndexOf('=') + 1);
        for (Tracker t : trackers.values())
            for (Map<String, Object> e : t.entries)
                if (e.get("id").equals(id))
                    return "<html><body><h3>" + t.name + "</h3><p>" + e.get("status") + "</p><p>" + e.getOrDefault("value", "") + "</p></body></html>";
        throw new Failure(404, "NOT_FOUND", "No such entry");
    }

    /** An entry that waits for the user's approval. */
    private Map<String, Object> entry(Store.User me, String id) {
        for (Tracker t : trackers.values()) {
            for (Map<String, Object> e : t.entries) {
                if (e.get("id").equals(id) && me.id.equals(e.get("approver_id")))
                    return e;
            }
        }
        throw new Failure(404, "NOT_FOUND", "No such entry");
    }

    private long lastSubmission(Tracker t) {
        long last = 0;
        for (Map<String, Object> e : t.entries)
            last = Math.max(last, (Long) e.get("created_at"));
        return last;
    }

    /** An entry's link: /user/v2/tracker/data/ and the Base64 of tracker_datarow_id=ID. */
    private static String entryUrl(Request r, Map<String, Object> entry) {
        return r.base().replace("/api/", "/user/v2/tracker/data/")
                + java.util.Base64.getEncoder().encodeToString(("tracker_datarow_id=" + entry.get("id")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String formUrl(Request r, Tracker t) {
        return r.base().replace("/api/", "/mobile/v2/trackers/") + t.id;
    }

    private Map<String, Object> json(Tracker t, Store.User me, Request r) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", t.id);
        json.put("name", t.name);
        json.put("last_submission_date", String.valueOf(lastSubmission(t)));
        json.put("is_pinned", t.pinnedBy.contains(me.id));
        json.put("color_code", t.color);
        json.put("icon_url", "");
        json.put("mlink", formUrl(r, t));
        json.put("conversation_id", t.team == null ? "" : t.team);
        json.put("conversation_name", t.team == null ? "" : store.conversations.get(t.team).name);
        return json;
    }
}
