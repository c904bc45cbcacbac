package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Comment;
import com.ms.engage.stubserver.Store.Doc;
import com.ms.engage.stubserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A file's details on the stand-in server: its metadata (description, hashtags
 * and the domain's file fields with the file's values; files/{id}?with_subfield=true), saved by its
 * owner (v2/files/{id}/save_metedata), and its comments (files/{id}/comments; comments/{id}: one
 * edited, deleted or liked).
 */
final class DocDetailsRoutes {
    private DocDetailsRoutes() {
    }

    /** The file with its metadata; its owner may edit it. */
    static Map<String, Object> metadata(Store store, StubServer.Request r, Doc doc) {
        Map<String, Object> json = FilesRoutes.mine(store, store.docJson(doc, r.base()), r.user());
        json.put("description", doc.description);
        json.put("can_edit", "owner".equals(json.get("role_name")) ? "Y" : "N");
        List<Object> tags = new ArrayList<>();
        for (HashtagRoutes.Hashtag tag : store.hashtags.tags.values()) {
            if (doc.tags.contains(tag.name))
                tags.add(store.hashtags.json(tag, r.user()));
        }
        json.put("hashtags", tags);
        List<Object> fields = new ArrayList<>();
        for (Map<String, Object> field : store.fileFields) {
            Map<String, Object> value = new LinkedHashMap<>(field);
            value.put("value", doc.fields.getOrDefault(String.valueOf(field.get("id")), ""));
            fields.add(value);
        }
        json.put("subfields", fields);
        return Map.of("file", json);
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
        Doc doc = store.docs.get(r.ids.get(0));
        if (doc == null)
            throw new StubServer.Failure(404, "NOT_FOUND", "No such file");
        if (r.key.startsWith("PUT")) { // {"attachment":{"description","tags":"name,…","dimensions":[{"fieldId":"value"}]}}
            if (!me.id.equals(doc.owner))
                throw new StubServer.Failure(403, "FORBIDDEN", "Only the file's owner can change its details");
            Map<String, Object> part = r.part("attachment");
            doc.description = String.valueOf(part.getOrDefault("description", ""));
            doc.tags.clear();
            for (String tag : String.valueOf(part.getOrDefault("tags", "")).split(","))
                if (!tag.isBlank())
                    doc.tags.add(tag.trim().replaceFirst("^#", ""));
            for (Object values : part.get("dimensions") instanceof List ? (List<?>) part.get("dimensions") : List.of()) {
                for (Map.Entry<?, ?> value : values instanceof Map ? ((Map<?, ?>) values).entrySet() : Map.of().entrySet())
                    doc.fields.put(String.valueOf(value.getKey()), String.valueOf(value.getValue()));
            }
            doc.updatedAt = store.time();
            return Map.of("success_msg", "The file's details were saved.");
        }
        if (r.key.startsWith("POST")) {
            Comment comment = new Comment();
            comment.id = store.newId();
            comment.feedId = doc.id;
            comment.from = me.id;
            comment.body = r.required(r.part("comment"), "body");
            comment.commentType = "C";
            comment.createdAt = store.time();
            doc.comments.add(comment);
            return Map.of("comment", store.commentJson(comment, me));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Comment comment : StubServer.page(doc.comments, r, answer))
            list.add(store.commentJson(comment, me));
        answer.put("comments", list);
        answer.put("total_count", String.valueOf(doc.comments.size()));
        return answer;
    }

    /** The file comment with this id, or null (a post's comment). */
    static Comment fileComment(Store store, String id) {
        for (Doc doc : store.docs.values()) {
            for (Comment comment : doc.comments) {
                if (comment.id.equals(id))
                    return comment;
            }
        }
        return null;
    }

    /** A file comment liked (reaction in "type") or its like taken back; edited ("comment") or deleted by its author. */
    static Object comment(Store store, StubServer.Request r) {
        User me = r.user();
        Comment comment = fileComment(store, r.ids.get(0));
        if (r.method.equals("POST")) {
            boolean like = r.key.endsWith("/like");
            if (like)
                comment.likes.add(me.id);
            else
                comment.likes.remove(me.id);
            FeedRoutes.reacted(comment.reactions, me, like ? String.valueOf(r.param("type")) : null);
            return Map.of("like_count", String.valueOf(comment.likes.size()), "liked", like ? "Y" : "N");
        }
        if (!comment.from.equals(me.id))
            throw new StubServer.Failure(403, "FORBIDDEN", "Only its author may change this comment.");
        if (r.method.equals("PUT")) {
            comment.body = r.required(r.part("comment"), "comment");
            comment.edited = true;
            return Map.of("comment", store.commentJson(comment, me));
        }
        Doc doc = store.docs.get(comment.feedId);
        doc.comments.remove(comment);
        return Map.of("success", true, "comment_count", String.valueOf(doc.comments.size()));
    }
}
