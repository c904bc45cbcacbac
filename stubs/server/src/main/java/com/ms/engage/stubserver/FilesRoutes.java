package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.Store.Doc;
import com.ms.engage.stubserver.Store.Folder;
import com.ms.engage.stubserver.Store.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's file and folder management: a file uploaded to a folder
 * (/dfu, its bytes kept), rename, move and delete of files and folders, pin and unpin, the user's
 * role on a document (user_actions); a file's like is LibraryRoutes' POST likes.
 */
final class FilesRoutes {
    private FilesRoutes() {
    }

    /** A listed file or folder as this user sees it: pinned, liked, his role. */
    static Map<String, Object> mine(Store store, Map<String, Object> json, User me) {
        Doc doc = store.docs.get(json.get("id"));
        Folder folder = store.folders.get(json.get("id"));
        boolean isFolder = "Y".equals(json.get("is_folder"));
        if (isFolder ? folder == null : doc == null) // deleted: answered as it was
            return json;
        json.put("is_pinned", (isFolder ? folder.pinnedBy : doc.pinnedBy).contains(me.id) ? "Y" : "N");
        if (!isFolder) {
            json.put("is_liked", doc.likes.contains(me.id) ? "Y" : "N");
            json.put("likes_count", String.valueOf(doc.likes.size()));
        }
        json.put("role_name", role(store, isFolder ? folder.owner : doc.owner, isFolder ? folder.parentId : doc.folderId, me));
        if (isFolder) { // a user's folder, not a group's ("g"); its owner adds to it
            json.put("folder_rel", "U");
            json.put("can_upload", "owner".equals(json.get("role_name")) ? "Y" : "N");
        }
        return json;
    }

    /** owner: his own, or in a folder of his; viewer: a colleague's. */
    private static String role(Store store, String owner, String parentId, User me) {
        for (String folder = parentId; !me.id.equals(owner) && folder != null && store.folders.containsKey(folder); folder = store.folders.get(folder).parentId)
            owner = store.folders.get(folder).owner;
        return me.id.equals(owner) ? "owner" : "viewer";
    }

    /** A liked file: true if the id is a file's (for LibraryRoutes' POST likes). */
    static Map<String, Object> like(Store store, Object id, User me) {
        Doc doc = store.docs.get(String.valueOf(id));
        if (doc == null)
            return null;
        doc.likes.add(me.id);
        return Map.of("likes_count", doc.likes.size());
    }

    /** An access to a file, for its history. */
    static void accessed(Store store, Doc doc, User me, String type) {
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("access_type", type);
        access.put("access_time", String.valueOf(store.time()));
        access.put("access_str", "by " + me.name);
        doc.accesses.add(0, access);
    }

    static Object answer(Store store, StubServer.Request r) {
        User me = r.user();
        if (r.key.endsWith("access_history")) { // offset counts from 1
            Doc doc = doc(store, r.ids.get(0), me, true);
            int from = Math.max(0, r.number("offset", 1) - 1), to = Math.min(doc.accesses.size(), from + r.number("limit", 20));
            return Map.of("access_history", doc.accesses.subList(Math.min(from, to), to), "total", String.valueOf(doc.accesses.size()));
        }
        boolean isFolder = r.key.contains("folders");
        if (r.key.endsWith("/move")) { // {"files"|"folders":{"source":[ids],"destination":id}}
            Map<String, Object> part = r.part(isFolder ? "folders" : "files");
            String to = String.valueOf(part.get("destination"));
            if (!store.folders.containsKey(to))
                throw new Failure(404, "NOT_FOUND", "No such folder");
            for (Object id : part.get("source") instanceof List ? (List<?>) part.get("source") : List.of()) {
                if (isFolder)
                    folder(store, String.valueOf(id), me, true).parentId = to;
                else
                    doc(store, String.valueOf(id), me, true).folderId = to;
                if (!isFolder)
                    accessed(store, store.docs.get(String.valueOf(id)), me, "moved");
            }
            return Map.of("success", true);
        }
        String id = r.ids.get(0);
        if (isFolder) {
            Folder folder = folder(store, id, me, !r.key.endsWith("user_actions"));
            switch (r.method) {
                case "PUT":
                    folder.name = r.required(r.part("folder"), "name");
                    folder.updatedAt = store.time();
                    break;
                case "DELETE":
                    if (r.key.endsWith("unpin_it"))
                        folder.pinnedBy.remove(me.id);
                    else
                        delete(store, folder);
                    break;
                case "POST":
                    folder.pinnedBy.add(me.id);
                    break;
                default:
                    break;
            }
            Map<String, Object> json = mine(store, store.folderJson(folder), me);
            return r.key.endsWith("user_actions") ? json : Map.of("folder", json);
        }
        Doc doc = doc(store, id, me, !r.key.endsWith("user_actions"));
        switch (r.method) {
            case "PUT":
                doc.name = r.required(r.part("file"), "name");
                doc.updatedAt = store.time();
                accessed(store, doc, me, "renamed");
                break;
            case "DELETE":
                if (r.key.endsWith("unpin_it"))
                    doc.pinnedBy.remove(me.id);
                else
                    store.docs.remove(doc.id);
                break;
            case "POST":
                doc.pinnedBy.add(me.id);
                break;
            default:
                break;
        }
        Map<String, Object> json = mine(store, store.docJson(doc, r.base()), me);
        return r.key.endsWith("user_actions") ? json : Map.of("file", json);
    }

    private static Doc doc(Store store, String id, User me, boolean change) {
        Doc doc = store.docs.get(id);
        if (doc == null)
            throw new Failure(404, "NOT_FOUND", "No such file");
        if (change && !"owner".equals(role(store, doc.owner, doc.folderId, me)))
            throw new Failure(403, "FORBIDDEN", "Only the file's owner can change it");
        return doc;
    }

    private static Folder folder(Store store, String id, User me, boolean change) {
        Folder folder = store.folders.get(id);
        if (folder == null)
            throw new Failure(404, "NOT_FOUND", "No such folder");
        if (change && !"owner".equals(role(store, folder.owner, folder.parentId, me)))
            throw new Failure(403, "FORBIDDEN", "Only the folder's owner can change it");
        return folder;
    }

    /** A folder with its files and folders. */
    private static void delete(Store store, Folder folder) {
        store.folders.remove(folder.id);
        store.docs.values().removeIf(d -> folder.id.equals(d.folderId));
        for (Folder f : new ArrayList<>(store.folders.values())) {
            if (folder.id.equals(f.parentId))
                delete(store, f);
        }
    }

    /**
     * dfu?attachment_type=FA&folder_id=ID: a file (the userfile part of a multipart body) uploaded
     * to a folder of the signed-in user's; answers its id, name, type and address.
     */
    static void upload(HttpExchange exchange, Store store) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (store) {
            User user = store.session(cookie.replaceAll(".*_felix_session_id=([0-9a-f]+).*", "$1"));
            Folder folder = store.folders.get(query.get("folder_id"));
            boolean attachment = !query.containsKey("folder_id"); // a post's, comment's or task's, in no folder
            if (user == null || !"FA".equals(query.get("attachment_type")) || !attachment && (folder == null
                    || !"owner".equals(role(store, folder.owner, folder.parentId, user)))) {
                answer.put("status", "403");
                answer.put("info", user == null ? "Your session has ended." : "You can't upload to this folder.");
            } else {
                String text = new String(body, StandardCharsets.ISO_8859_1);
                String boundary = text.substring(0, Math.max(0, text.indexOf("\r\n")));
                String name = text.replaceAll("(?s).*?filename=\"([^\"]*)\".*", "$1");
                int start = text.indexOf("\r\n\r\n") + 4, end = text.indexOf("\r\n" + boundary, start);
                Doc doc = new Doc();
                doc.id = store.newId();
                doc.name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                doc.folderId = attachment ? null : folder.id;
                doc.owner = user.id;
                doc.contentType = contentType(name);
                doc.content = Arrays.copyOfRange(body, start, end < start ? body.length : end);
                doc.updatedAt = store.time();
                store.docs.put(doc.id, doc);
                accessed(store, doc, user, "uploaded");
                String host = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";
                answer.put("status", "200");
                answer.put("id", doc.id);
                answer.put("fileName", doc.name);
                answer.put("contentType", doc.contentType);
                answer.put("mlink", "mangoapps://doc?id=" + doc.id);
                answer.put("shortURL", host + "files/" + doc.id + "/download.json");
                answer.put("previewURL2", "");
            }
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The type of a file by its name's extension. */
    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
            case "gif":
                return "image/" + ext;
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "pdf":
                return "application/pdf";
            case "mp4":
                return "video/mp4";
            case "mp3":
                return "audio/mpeg";
            case "txt":
                return "text/plain";
            default:
                return "application/octet-stream";
        }
    }
}
