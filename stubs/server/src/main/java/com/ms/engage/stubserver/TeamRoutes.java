package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Conversation;
import com.ms.engage.stubserver.Store.Feed;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's teams beyond their lists: a new team, its form
 * and its modules; joining a team; team categories and the
 * lists' filters; a team wall's tabs; each member's notification level for a team. A team's members (search=) are answered in StubServer.
 */
final class TeamRoutes {
    private final Store store;
    /** Each member's notification level ("teamId:userId"): -1 none, else the option's index; 0 when not set. */
    private final Map<String, String> notifications = new HashMap<>();

    /** stub-data.json's "team_categories": id, name, the kind of team (conv_sub_type) and its teams. */
    private final List<Map<String, Object>> categories;

    @SuppressWarnings("unchecked")
    TeamRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        categories = (List<Map<String, Object>>) data.getOrDefault("team_categories", List.of());
    }

    /** Whether a team list's filters keep the team: its category (category_id) and its kind (a search's team_type: P, G or D). */
    boolean listed(Conversation team, StubServer.Request r) {
        String category = r.param("category_id"), type = r.param("team_type");
        boolean inCategory = category == null || category.equals("0");
        for (Map<String, Object> c : categories)
            inCategory |= c.get("id").equals(category) && ((List<?>) c.get("teams")).contains(team.id);
        return inCategory && (type == null || type.equals(team.subType.substring(0, 1).toUpperCase()));
    }

    /** Each member's role in a members answer: C its creator, G an admin, B a member. */
    @SuppressWarnings("unchecked")
    void roles(Conversation team, Map<String, Object> answer) {
        for (Object member : (List<Object>) answer.get("members")) {
            Map<String, Object> json = (Map<String, Object>) member;
            String id = String.valueOf(json.get("id"));
            json.put("role", team.creatorId.equals(id) ? "C" : team.admins.contains(id) ? "G" : "B");
        }
    }

    /** A team wall's tab: its unread feeds, or the user's (posted or commented on). */
    Map<String, Object> wall(StubServer.Request r) {
        User me = r.user();
        String tab = r.key.substring(r.key.lastIndexOf('/') + 1);
        List<Feed> found = new ArrayList<>();
        for (Feed f : store.feeds.values()) {
            if (f.to != null || f.extra.containsKey("post_id") || !r.ids.get(0).equals(f.conversationId) || !store.canSee(me, f) || !FeedRoutes.shown(f, r))
                continue;
            if (tab.equals("unread") ? f.unreadBy.contains(me.id) : f.from.equals(me.id) || f.comments.stream().anyMatch(c -> c.from.equals(me.id)))
                found.add(0, f);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Feed f : StubServer.page(found, r, answer))
            list.add(store.feedJson(f, me, false));
        answer.put("feeds", list);
        return answer;
    }

    /** A kind of team's categories. */
    private Map<String, Object> categories(String subType) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            if (subType.equals(c.get("conv_sub_type")))
                list.add(Map.of("id", c.get("id"), "name", c.get("name"), "parent_id", ""));
        }
        return Map.of("categories", list);
    }

    /** What a team's answer carries for the viewer. */
    void viewerState(Conversation c, User viewer, Map<String, Object> json) {
        json.put("notification_setting", notifications.getOrDefault(c.id + ":" + viewer.id, "0"));
    }

    /** The modules a team may have, as its module list offers them: key, name, description. */
    private static final String[][] MODULES = {{"feeds", "Feeds", "The team's updates and conversations"}, {"chat", "Chat", "A chat of the team's members"},
            {"files", "Files", "The team's documents"}, {"wiki", "Wikis", "The team's wiki pages"}, {"tasks", "Tasks", "The team's tasks"},
            {"ideas", "Ideas", "The team's idea campaigns"}, {"calendar", "Calendar", "The team's events"}, {"members", "Members", "Who is in the team"}};

    /** The body's object of a team's kind: group, project or department (from the path's first part). */
    private static String kind(StubServer.Request r) {
        String path = r.key.substring(r.key.indexOf(' ') + 1).split("/")[0];
        return path.equals("departments") ? "department" : path.substring(0, path.length() - 1);
    }

    /** A team its creator and its admins may change. */
    private static Conversation managed(Conversation team, User me) {
        if (!team.creatorId.equals(me.id) && !team.admins.contains(me.id))
            throw new Failure(403, "FORBIDDEN", "Only the team's admins may change it");
        return team;
    }

    /** Name, description, privacy and new members' role of a team's form; a team without a name is refused. */
    private static void fill(Conversation team, StubServer.Request r) {
        Map<String, Object> part = r.part(kind(r));
        team.name = r.required(part, "name");
        team.description = String.valueOf(part.getOrDefault("description", ""));
        Object privacy = part.get("privacy_type");
        if (privacy != null && privacy.toString().matches("[PRS]"))
            team.privacy = privacy.toString();
        Object role = part.get("default_member_role");
        if (role != null && role.toString().matches("[MA]"))
            team.defaultRole = role.toString();
    }

    Map<String, Object> answer(StubServer.Request r) {
        User me = r.user();
        if (r.key.endsWith("_categories"))
            return categories(r.key.contains("groups") ? "groups" : r.key.contains("departments") ? "depts" : "projects");
        if (r.ids.isEmpty()) { // a new team: its creator its first member, with the wall
            Conversation team = new Conversation();
            fill(team, r);
            team.id = store.newId();
            team.subType = kind(r).equals("department") ? "depts" : kind(r) + "s";
            team.creatorId = me.id;
            team.group = team.team = true;
            team.updatedAt = store.time();
            team.members.add(me.id);
            team.modules.add("feeds");
            store.conversations.put(team.id, team);
            return Map.of("team", store.teamJson(team, me, true));
        }
        Conversation team = store.conversations.get(r.ids.get(0));
        if (team == null || !team.team)
            throw new Failure(404, "NOT_FOUND", "No such team");
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (r.key) {
            case "PUT groups/*":
            case "PUT projects/*":
            case "PUT departments/*":
                fill(managed(team, me), r);
                return Map.of("team", store.teamJson(team, me, true));
            case "POST groups/*/members":
            case "POST projects/*/members":
            case "POST departments/*/members": { // join: a public team at once; a private one's admins get a join request
                if (team.members.contains(me.id))
                    throw new Failure(400, "BAD_REQUEST", "You are already a member");
                if ("P".equals(team.privacy)) {
                    team.members.add(me.id);
                    return Map.of("team", store.teamJson(team, me, true), "message", "You have joined " + team.name + ".");
                }
                Set<String> admins = new LinkedHashSet<>(team.admins);
                admins.add(team.creatorId);
                for (String admin : admins) {
                    Store.Notice notice = new Store.Notice();
                    notice.id = store.newId();
                    notice.to = admin;
                    notice.from = me.id;
                    notice.type = "join_request";
                    notice.conversationId = team.id;
                    notice.text = me.name + " asked to join " + team.name;
                    notice.createdAt = store.time();
                    store.notices.add(notice);
                }
                answer.put("message", "Your request to join " + team.name + " has been sent to its admins.");
                return answer;
            }
            case "PUT groups/*/members/manage":
            case "PUT projects/*/members/manage":
            case "PUT departments/*/members/manage": { // its admins add (by id or e-mail) and remove members
                Map<String, Object> part = r.part(r.body.isEmpty() ? kind(r) : r.body.keySet().iterator().next()); // "group" or "project"
                List<String> added = new ArrayList<>(), removed = new ArrayList<>();
                for (String key : List.of("add_member_ids", "add_member_emails", "remove_member_ids")) {
                    Object ids = part.get(key);
                    for (Object id : ids instanceof List ? (List<?>) ids : List.of(String.valueOf(ids == null ? "" : ids).split(","))) {
                        boolean known = false;
                        for (User user : store.users.values()) {
                            if (user.id.equals(id.toString().trim()) || key.contains("email") && user.email.equalsIgnoreCase(id.toString().trim())) {
                                (key.startsWith("remove") ? removed : added).add(user.id);
                                known = true;
                            }
                        }
                        if (!known && key.contains("email") && !id.toString().isBlank()) // a guest invited by e-mail becomes a guest user
                            added.add(PeopleRoutes.invite(store, id.toString().trim(), "G").id);
                    }
                }
                if (!added.isEmpty() || !removed.isEmpty())
                    managed(team, me);
                for (String id : added) {
                    if (!team.members.contains(id))
                        team.members.add(id);
                }
                for (String id : removed) {
                    if (id.equals(team.creatorId))
                        throw new Failure(400, "BAD_REQUEST", "The team's creator stays a member");
                    team.members.remove(id);
                    team.admins.remove(id);
                }
                return Map.of("team", store.teamJson(team, me, true));
            }
            case "GET groups/*/modules":
            case "GET projects/*/modules":
            case "GET departments/*/modules": {
                List<Object> modules = new ArrayList<>();
                for (String[] m : MODULES)
                    modules.add(Map.of("module_key", m[0], "name", m[1], "description", m[2], "enabled_at_domain_level", "true",
                            "enabled_at_team_level", String.valueOf(team.modules.contains(m[0]))));
                answer.put("modules", modules);
                return answer;
            }
            case "PUT groups/*/manage_modules":
            case "PUT projects/*/manage_modules":
            case "PUT departments/*/manage_modules": {
                managed(team, me).modules.clear();
                for (Object m : r.body.get("module") instanceof List ? (List<?>) r.body.get("module") : List.of()) {
                    Map<?, ?> module = (Map<?, ?>) m;
                    if ("true".equals(String.valueOf(module.get("enabled_at_team_level"))))
                        team.modules.add(String.valueOf(module.get("module_key")));
                }
                return Map.of("team", store.teamJson(team, me, true));
            }
            case "POST teams/*/create_notification_setting_for_user": {
                if (!team.members.contains(me.id))
                    throw new Failure(404, "NOT_FOUND", "No such team");
                String level = r.required(r.part("team"), "notify_on_mobile");
                if (!level.matches("-1|[0-4]"))
                    throw new Failure(400, "BAD_REQUEST", "notify_on_mobile is not a level");
                notifications.put(team.id + ":" + me.id, level);
                answer.put("success", true);
                return answer;
            }
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint: " + r.key);
        }
    }
}
