package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in server's people beyond their lists (issue 24: jobs 42-47): deleting a recent
 * custom status, following a colleague (/follow and /unfollow, beside /api/).
 */
final class PeopleRoutes {
    private PeopleRoutes() {
    }

    static Map<String, Object> answer(Store store, StubServer.Request r) {
        User me = r.user();
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (r.key) {
            case "DELETE v2/custom_status/*": {
                if (!me.statuses.removeIf(s -> r.ids.get(0).equals(String.valueOf(s.get("id")))))
                    throw new Failure(404, "NOT_FOUND", "No such status");
                answer.put("success", true);
                return answer;
            }
            case "GET follow":
            case "GET unfollow": {
                User user = store.users.get(r.param("follower_id"));
                if (user == null || user == me)
                    throw new Failure(404, "NOT_FOUND", "No such colleague");
                if (r.key.equals("GET follow"))
                    me.following.add(user.id);
                else
                    me.following.remove(user.id);
                answer.put("success", true);
                return answer;
            }
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint: " + r.key);
        }
    }
}
