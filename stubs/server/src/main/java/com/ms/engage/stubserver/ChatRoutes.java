package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Conversation;
import com.ms.engage.stubserver.Store.Feed;
import com.ms.engage.stubserver.Store.Message;
import com.ms.engage.stubserver.Store.User;
import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chats and direct messages beyond listing and sending: each user's pinned, unread and muted
 * chats. The seed's "chats" are conversations of two or more users with their messages.
 */
final class ChatRoutes {
    private final StubServer server;

    ChatRoutes(StubServer server) {
        this.server = server;
    }

    private Store store() {
        return server.store;
    }

    @SuppressWarnings("unchecked")
    static void seed(Store store, Map<String, Object> data) {
        for (Map<String, Object> seed : (List<Map<String, Object>>) data.getOrDefault("chats", List.of())) {
            List<String> members = (List<String>) seed.get("members");
            Conversation c = new Conversation();
            c.id = store.seeded(seed.get("id"));
            c.group = seed.get("name") != null;
            c.name = (String) seed.get("name");
            c.creatorId = members.get(0);
            c.members.addAll(members);
            c.updatedAt = store.time();
            store.conversations.put(c.id, c);
            for (Map<String, Object> m : (List<Map<String, Object>>) seed.getOrDefault("messages", List.of()))
                store.addMessage(c, store.users.get((String) m.get("from")), (String) m.get("body")).ackType = (String) m.getOrDefault("ack_type", "");
        }
    }

    /** A new message is unread for the other members. */
    static void received(Conversation c, Message m) {
        for (String member : c.members) {
            if (!member.equals(m.from))
                c.unreadBy.add(member);
        }
    }

    /** The viewer's own state of a conversation in its answer. */
    static void viewerState(Conversation c, User viewer, Map<String, Object> json) {
        String[] mute = c.mutedBy.get(viewer.id);
        json.put("unread", c.unreadBy.contains(viewer.id) ? "Y" : "N");
        json.put("is_pinned", c.pinnedBy.contains(viewer.id) ? "Y" : "N");
        json.put("is_muted", mute != null ? "Y" : "N");
        json.put("mute_end_time", mute != null ? mute[0] : "");
        json.put("time_zone_offset", mute != null ? mute[1] : "");
        // a message of another member's that asks the viewer for acknowledgement, not yet acknowledged
        boolean important = false;
        for (Message m : c.messages)
            important |= !m.ackType.isEmpty() && !m.from.equals(viewer.id) && !m.ackedBy.contains(viewer.id);
        json.put("has_important_message", important ? "Y" : "N");
    }

    /** A direct message in the folder (filter) the viewer asks for: P pinned, D own drafts, R archived, AR asking for acknowledgement; else the inbox. */
    static boolean inFolder(Feed f, User viewer, String filter) {
        if ("D".equals(filter))
            return f.draft && f.from.equals(viewer.id);
        if (f.draft)
            return false;
        if ("P".equals(filter))
            return f.pinnedBy.contains(viewer.id);
        if ("R".equals(filter))
            return f.archivedBy.contains(viewer.id);
        if ("AR".equals(filter))
            return f.ackRequired && f.to.contains(viewer.id);
        return !f.archivedBy.contains(viewer.id);
    }

    /** A direct message sent (or saved as a draft, dm_status "Draft") with the request's subject; unread for its recipients. */
    static void sent(Feed f, Map<String, Object> part) {
        f.draft = "Draft".equalsIgnoreCase(String.valueOf(part.get("dm_status")));
        f.subject = part.get("dm_subject") == null ? "" : part.get("dm_subject").toString();
        f.ackRequired = "true".equals(String.valueOf(part.get("is_ack")));
        if (!f.draft)
            f.unreadBy.addAll(f.to);
        f.unreadBy.remove(f.from);
    }

    static void directMessageState(Feed f, User viewer, Map<String, Object> json) {
        json.put("subject", f.subject);
        json.put("is_draft", f.draft ? "Y" : "N");
        json.put("is_post_ack_required", f.ackRequired ? "Y" : "N");
        json.put("watched", f.pinnedBy.contains(viewer.id) ? "Y" : "N");
        json.put("is_archived", f.archivedBy.contains(viewer.id) ? "Y" : "N");
        json.put("is_muted", f.mutedBy.contains(viewer.id) ? "Y" : "N");
        json.put("unseen", f.unreadBy.contains(viewer.id) ? "Y" : "N");
    }

    /** A feed the user may see: of the path's first id, or of the feed_id parameter. */
    private Feed feed(Request r) {
        Feed f = store().feeds.get(r.ids.isEmpty() ? r.param("feed_id") : r.ids.get(0));
        if (f == null || !store().canSee(r.user(), f))
            throw new Failure(404, "NOT_FOUND", "No such message");
        return f;
    }

    /** Adds the user to the set, or (on) takes the user out. */
    private static void mark(Set<String> set, String userId, boolean on) {
        if (on)
            set.add(userId);
        else
            set.remove(userId);
    }

    /** A conversation the user belongs to, of the path's first id or the given id. */
    private Conversation conversation(Request r, String id) {
        Conversation c = id == null ? null : store().conversations.get(id);
        if (c == null || !c.members.contains(r.user().id))
            throw new Failure(404, "NOT_FOUND", "No such conversation");
        return c;
    }

    /** A group chat the user may manage: its creator or an admin. */
    private Conversation managed(Request r, User me) {
        Conversation c = conversation(r, r.ids.get(0));
        if (!c.creatorId.equals(me.id) && !c.admins.contains(me.id))
            throw new Failure(403, "FORBIDDEN", "Only the chat's admins may change it");
        return c;
    }

    /** Adds (add_member_ids: any member when others may invite), removes (remove_member_ids) members, or makes (G) or unmakes an admin (team_admin_action). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> manage(Request r, User me) {
        Map<String, Object> part = r.part("conversation");
        Conversation c = conversation(r, r.ids.get(0));
        boolean admin = c.creatorId.equals(me.id) || c.admins.contains(me.id);
        Object add = part.get("add_member_ids");
        if (add instanceof List && !((List<?>) add).isEmpty() && !admin && !c.othersInvite)
            throw new Failure(403, "FORBIDDEN", "Only the chat's admins may add people");
        for (Object id : add instanceof List ? (List<?>) add : List.of()) {
            if (store().users.containsKey(id.toString()) && !c.members.contains(id.toString()))
                c.members.add(id.toString());
        }
        Object remove = part.get("remove_member_ids");
        Object action = part.get("team_admin_action");
        if ((remove instanceof List && !((List<?>) remove).isEmpty() || action instanceof Map) && !admin)
            throw new Failure(403, "FORBIDDEN", "Only the chat's admins may do that");
        for (Object id : remove instanceof List ? (List<?>) remove : List.of()) {
            c.members.remove(id.toString());
            c.admins.remove(id.toString());
        }
        if (action instanceof Map) {
            String user = String.valueOf(((Map<String, Object>) action).get("user_id"));
            if (!c.members.contains(user))
                throw new Failure(404, "NOT_FOUND", "No such member");
            mark(c.admins, user, "G".equals(((Map<String, Object>) action).get("user_type")));
        }
        return Map.of("conversation", store().conversationJson(c, me));
    }

    private static Message message(Conversation c, String id) {
        for (Message m : c.messages) {
            if (m.id.equals(id))
                return m;
        }
        throw new Failure(404, "NOT_FOUND", "No such message");
    }

    /** Requests for acknowledgement from others, and others' reactions to the user's messages, in the user's chats; newest first. */
    private Map<String, Object> chatNotifications(Request r, User me) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Conversation c : store().conversations.values()) {
            if (!c.members.contains(me.id))
                continue;
            for (Message m : c.messages) {
                User from = store().users.get(m.from);
                if (!m.from.equals(me.id) && m.ackType.equals("T"))
                    items.add(notice(c, m, from, me, null, null));
                for (Map.Entry<String, String> reaction : m.from.equals(me.id) ? m.reactions.entrySet() : Map.<String, String>of().entrySet())
                    items.add(notice(c, m, from, me, store().users.get(reaction.getKey()), reaction.getValue()));
            }
        }
        items.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("created_at")), Long.parseLong((String) a.get("created_at"))));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("notifications", StubServer.page(items, r, answer));
        return answer;
    }

    private Map<String, Object> notice(Conversation c, Message m, User from, User me, User reacting, String reaction) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("team_id", c.id);
        json.put("team_name", c.group ? c.name : from.name);
        json.put("is_team_chat", c.group ? "Y" : "N");
        json.put("user_id", from.id);
        json.put("user_name", from.name);
        json.put("user_photo", "");
        json.put("message", m.body);
        json.put("created_at", m.id);
        json.put("ack_type", m.ackType);
        json.put("is_acked", m.ackedBy.contains(me.id) ? "Y" : "N");
        json.put("reaction_user_id", reacting == null ? "" : reacting.id);
        json.put("reaction_user_name", reacting == null ? "" : reacting.name);
        json.put("reaction", reaction == null ? "" : reaction);
        for (String type : new String[] {"like", "superlike", "haha", "yay", "wow", "sad"})
            json.put(type + "_count", String.valueOf(java.util.Collections.frequency(m.reactions.values(), type)));
        return json;
    }

    Object route(Request r) {
        User me = r.user();
        switch (r.key) {
            case "POST v2/chats/pin_unpin_chat": {
                Conversation c = conversation(r, r.required(r.body, "source_id"));
                if (!c.pinnedBy.remove(me.id))
                    c.pinnedBy.add(me.id);
                return Map.of("is_pinned", c.pinnedBy.contains(me.id));
            }
            case "POST conversations/*/mute": {
                Conversation c = conversation(r, r.ids.get(0));
                Map<String, Object> part = r.part("conversation");
                c.mutedBy.put(me.id, new String[] {String.valueOf(part.getOrDefault("mute_end_time", "")), String.valueOf(part.getOrDefault("time_zone_offset", ""))});
                return Map.of("conversation", store().conversationJson(c, me));
            }
            case "POST conversations/*/unmute": {
                Conversation c = conversation(r, r.ids.get(0));
                c.mutedBy.remove(me.id);
                return Map.of("conversation", store().conversationJson(c, me));
            }
            case "PUT feeds/direct_messages/*/send_or_draft_msg": {
                // a draft of the user's, sent or saved again
                Feed f = feed(r);
                Map<String, Object> part = r.part("feed");
                if (!f.draft || !f.from.equals(me.id))
                    throw new Failure(404, "NOT_FOUND", "No such draft");
                f.body = r.required(part, "body");
                if (part.get("users") instanceof List && !((List<?>) part.get("users")).isEmpty()) {
                    f.to.clear();
                    for (Object id : (List<?>) part.get("users"))
                        f.to.add(id.toString());
                }
                f.createdAt = store().time();
                sent(f, part);
                return Map.of("feed", store().feedJson(f, me, true));
            }
            case "PUT feeds/direct_messages/archived_msg":
                mark(feed(r).archivedBy, me.id, "Archived".equals(r.param("archive_me")));
                return Map.of("success", true);
            case "PUT feeds/direct_messages/mute_my_msg":
                mark(feed(r).mutedBy, me.id, "Mute".equals(r.param("mute_me")));
                return Map.of("success", true);
            case "PUT feeds/direct_messages/mark_as_unread":
                mark(feed(r).unreadBy, me.id, "Unread".equals(r.param("mark_as")));
                return Map.of("success", true);
            case "GET feeds/mark_as_read":
                for (String id : String.valueOf(r.param("feed_ids")).split(",")) {
                    Feed f = store().feeds.get(id.trim());
                    if (f != null)
                        f.unreadBy.remove(me.id);
                }
                return Map.of("success", true);
            case "POST feeds/*/bookmark_feed":
            case "POST feeds/*/bookmark": // a post pinned from the reader
            case "DELETE feeds/*/bookmark":
                mark(feed(r).pinnedBy, me.id, r.method.equals("POST"));
                return Map.of("success", true);
            case "GET conversations/*/settings": {
                Conversation c = conversation(r, r.ids.get(0));
                return Map.of("other_member_invite", c.othersInvite ? "Y" : "N", "conversation", store().conversationJson(c, me));
            }
            case "PUT conversations/*": {
                Conversation c = managed(r, me);
                Object invite = r.part("conversation").get("other_member_invite");
                if (invite != null)
                    c.othersInvite = "Y".equalsIgnoreCase(invite.toString());
                return Map.of("conversation", store().conversationJson(c, me));
            }
            case "POST groups/rename": {
                Map<String, Object> part = r.part("group");
                Conversation c = conversation(r, r.required(part, "convId"));
                if (!c.group || c.team)
                    throw new Failure(404, "NOT_FOUND", "No such group chat");
                c.name = r.required(part, "name");
                // the rename's system message (CRN, with the new name) goes to the members' open chats
                for (String member : c.members)
                    r.push().sendTo(member, PushServer.element("message", me.name + " renamed the chat to " + c.name, "type", "groupchat", "from", me.id,
                            "to", c.id, "msgID", String.valueOf(store().time()), "userName", me.name, "userId", me.id, "platform", "1", "msgSubType", "CRN", "convName", c.name));
                return Map.of("success", Map.of("message", "The chat is now called " + c.name + "."), "conversation", store().conversationJson(c, me));
            }
            case "POST conversations/*/manage":
                return manage(r, me);
            case "DELETE conversations/*/leave": {
                Conversation c = conversation(r, r.ids.get(0));
                c.members.remove(me.id);
                c.admins.remove(me.id);
                return Map.of("success", true);
            }
            case "DELETE teams/*": {
                Conversation c = conversation(r, r.ids.get(0));
                if (!c.creatorId.equals(me.id))
                    throw new Failure(403, "FORBIDDEN", "Only its creator may delete it");
                store().conversations.remove(c.id);
                return Map.of("success", true);
            }
            case "GET conversations/*/message/get_important_messages": {
                // the messages asking the user for acknowledgement that the user has not acknowledged
                Conversation c = conversation(r, r.ids.get(0));
                List<Object> messages = new ArrayList<>();
                for (Message m : c.messages) {
                    if (!m.ackType.isEmpty() && !m.from.equals(me.id) && !m.ackedBy.contains(me.id))
                        messages.add(store().messageJson(m, c));
                }
                return Map.of("messages", messages, "conversation_id", c.id);
            }
            case "GET workflows/get_acknowledge_report": {
                Conversation c = null;
                Message m = null;
                for (Conversation each : store().conversations.values()) {
                    for (Message message : each.members.contains(me.id) ? each.messages : List.<Message>of()) {
                        if (message.id.equals(r.param("conversation_msg_id"))) {
                            c = each;
                            m = message;
                        }
                    }
                }
                if (m == null || m.ackType.isEmpty())
                    throw new Failure(200, "INVALID_MESSAGE", "The message asks for no acknowledgement");
                List<Object> acked = new ArrayList<>(), pending = new ArrayList<>();
                for (String member : c.members) {
                    if (!member.equals(m.from))
                        (m.ackedBy.contains(member) ? acked : pending).add(store().userJson(store().users.get(member), me));
                }
                return Map.of("acknowledge_users", acked, "not_acknowledge_users", pending);
            }
            case "GET conversations/get_teams_colleagues": {
                // whom the user may write to: every colleague, and the user's teams and group chats
                List<User> colleagues = new ArrayList<>(store().users.values());
                colleagues.remove(me);
                Map<String, Object> answer = new LinkedHashMap<>(server.users(r, colleagues));
                List<Object> teams = new ArrayList<>();
                for (Conversation c : store().conversations.values()) {
                    if (c.group && c.members.contains(me.id)) {
                        Map<String, Object> team = store().teamJson(c, me, false);
                        team.put("im_permission", "A");
                        teams.add(team);
                    }
                }
                answer.put("teams", teams);
                return answer;
            }
            case "GET chats/list":
                return chatNotifications(r, me);
            case "GET v2/chats/*/reactions": {
                // who reacted to a message of the user's chats, in the list of each reaction (like: liked_list)
                Message m = null;
                for (Conversation c : store().conversations.values()) {
                    for (Message each : c.members.contains(me.id) ? c.messages : List.<Message>of())
                        m = each.id.equals(r.ids.get(0)) ? each : m;
                }
                if (m == null)
                    throw new Failure(404, "NOT_FOUND", "No such message");
                Map<String, List<Object>> answer = new LinkedHashMap<>();
                for (Map.Entry<String, String> reaction : m.reactions.entrySet())
                    answer.computeIfAbsent(("like".equals(reaction.getValue()) ? "liked" : reaction.getValue()) + "_list", k -> new ArrayList<>())
                            .add(store().userJson(store().users.get(reaction.getKey()), me));
                return answer;
            }
            case "POST conversations/*/delete_conv_msg": {
                // one of the user's own messages, taken out of the chat
                Conversation c = conversation(r, r.ids.get(0));
                Message m = message(c, r.required(r.part("conversation"), "msg_id"));
                if (!m.from.equals(me.id))
                    throw new Failure(403, "FORBIDDEN", "Only its sender may delete a message");
                c.messages.remove(m);
                return Map.of("success", true);
            }
            case "POST workflows/acknowledge_message": {
                Conversation c = conversation(r, r.required(r.body, "conversation_id"));
                Message m = message(c, r.required(r.body, "conversation_msg_id"));
                if (m.from.equals(me.id) || m.ackType.isEmpty())
                    throw new Failure(404, "NOT_FOUND", "The message asks you for no acknowledgement");
                m.ackedBy.add(me.id);
                return Map.of("success", true, "ack_count", String.valueOf(m.ackedBy.size()));
            }
            default:
                throw new Failure(404, "NOT_FOUND", "No such endpoint: " + r.key);
        }
    }
}
