package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Conversation;
import com.ms.engage.stubserver.Store.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's teams beyond their lists (issue 24: jobs 48-53): each member's
 * notification level for a team. A team's members (search=) are answered in StubServer.
 */
final class TeamRoutes {
    private final Store store;
    /** Each member's notification level ("teamId:userId"): -1 none, else the option's index; 0 when not set. */
    private final Map<String, String> notifications = new HashMap<>();

    TeamRoutes(Store store, Map<String, Object> data) {
        this.store = store;
    }

    /** What a team's answer carries for the viewer. */
    void viewerState(Conversation c, User viewer, Map<String, Object> json) {
        json.put("notification_setting", notifications.getOrDefault(c.id + ":" + viewer.id, "0"));
    }

    Map<String, Object> answer(StubServer.Request r) {
        User me = r.user();
        Conversation team = store.conversations.get(r.ids.get(0));
        if (team == null || !team.team)
            throw new Failure(404, "NOT_FOUND", "No such team");
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (r.key) {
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
