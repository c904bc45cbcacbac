package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Conversation;
import com.ms.engage.stubserver.Store.Notice;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's notifications beyond their list: the domain's special dates,
 * marking notifications read, deleting them, and answering a join request to a team.
 */
final class NotificationRoutes {
    private NotificationRoutes() {
    }

    /** stub-data.json's "important_dates" and its "notices" (announcements, join requests). */
    @SuppressWarnings("unchecked")
    static void seed(Store store, Map<String, Object> data) {
        store.importantDates.addAll((List<Map<String, Object>>) data.getOrDefault("important_dates", List.of()));
        for (Map<String, Object> n : (List<Map<String, Object>>) data.getOrDefault("notices", List.of())) {
            Notice notice = new Notice();
            notice.id = (String) n.get("id");
            notice.to = (String) n.get("to");
            notice.from = (String) n.get("from");
            notice.type = (String) n.get("type");
            notice.text = (String) n.get("message");
            notice.createdAt = store.time();
            store.notices.add(notice);
            notice.conversationId = (String) n.get("conversation_id");
            notice.announcement = Boolean.TRUE.equals(n.get("announcement"));
            notice.mustRead = Boolean.TRUE.equals(n.get("must_read"));
        }
    }

    static Map<String, Object> answer(Store store, StubServer.Request r) {
        User me = r.user();
        List<Notice> mine = new ArrayList<>();
        for (Notice n : store.notices) {
            if (n.to.equals(me.id))
                mine.add(n);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (r.key) {
            case "GET users/notifications/get_important_dates": {
                List<Object> dates = new ArrayList<>();
                for (Map<String, Object> date : store.importantDates) {
                    User user = store.users.get((String) date.get("user"));
                    Map<String, Object> json = new LinkedHashMap<>();
                    json.put("id", date.get("id"));
                    json.put("notification_type", date.get("type"));
                    json.put("from", user.id);
                    json.put("from_user_name", user.name);
                    json.put("from_user_photo", "");
                    json.put("message", date.get("message"));
                    json.put("created_at", String.valueOf(store.time()));
                    dates.add(json);
                }
                answer.put("important_dates", dates);
                return answer;
            }
            case "PUT users/notifications/mark_as_read":
            case "PUT users/notifications/mark_all_as_read": {
                List<String> ids = r.param("ids") == null ? List.of() : Arrays.asList(r.param("ids").split(","));
                for (Notice n : mine)
                    n.read |= r.key.endsWith("all_as_read") || ids.contains(n.id);
                break;
            }
            case "DELETE users/notifications/delete_all":
                store.notices.removeAll(mine);
                break;
            case "DELETE users/notifications/*":
                if (!store.notices.remove(notice(mine, r.ids.get(0))))
                    throw new Failure(404, "NOT_FOUND", "No such notification");
                break;
            default: {
                // PUT v2/conversations/ID/join_request: the team's answer to a request its notification carries
                Map<String, Object> part = r.part("conversation");
                Notice n = notice(mine, r.required(part, "notification_id"));
                Conversation team = store.conversations.get(r.ids.get(0));
                if (n == null || team == null || !team.id.equals(n.conversationId) || n.actionText != null)
                    throw new Failure(404, "NOT_FOUND", "No such join request");
                boolean accept = Boolean.parseBoolean(r.required(part, "is_accept"));
                if (accept && !team.members.contains(n.from))
                    team.members.add(n.from);
                n.actionText = (accept ? "You accepted " : "You declined ") + store.users.get(n.from).name + "'s request to join " + team.name;
                n.read = true;
                answer.put("message", n.actionText);
            }
        }
        int unread = 0;
        for (Notice n : store.notices)
            unread += n.to.equals(me.id) && !n.read ? 1 : 0;
        answer.put("success", true);
        answer.put("unread_count", String.valueOf(unread));
        return answer;
    }

    private static Notice notice(List<Notice> mine, String id) {
        for (Notice n : mine) {
            if (n.id.equals(id))
                return n;
        }
        return null;
    }
}
