package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Doc;
import com.ms.engage.stubserver.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Attachments of the stand-in server: a file uploaded without a folder
 * (FilesRoutes.upload, /dfu?attachment_type=FA) is kept with its bytes; a post, comment or task then
 * names it among its attachments by id, and it downloads as files/{id}/download.
 * /fu?attachment_type=IM keeps a chat's file the same way, as a message of the chat,
 * and /cp forwards kept files to other chats. /fu{id} keeps a file of the user's own (his
 * drawn signature) the same way.
 */
final class UploadRoutes {
    private UploadRoutes() {
    }

    static void pages(HttpServer server, Store store, PushServer push) {
        server.createContext("/fu", exchange -> upload(exchange, store, push)); // a chat's file; /fu{id}: the user's own
        server.createContext("/cp", exchange -> copy(exchange, store)); // files forwarded to chats
    }

    private static void upload(HttpExchange exchange, Store store, PushServer push) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, Math.max(0, text.indexOf("\r\n")));
        int name = text.indexOf("filename=\""), start = text.indexOf("\r\n\r\n") + 4, end = text.indexOf("\r\n" + boundary, start);
        String owner = exchange.getRequestURI().getPath().substring("/fu".length()); // /fu{id}: a file of that user's own
        synchronized (store) {
            User user = store.session(cookie.replaceAll(".*_felix_session_id=([0-9a-f]+).*", "$1"));
            if (user == null || !(owner.isEmpty() ? "IM".equals(query.get("attachment_type")) : owner.equals(user.id)) || name < 0 || start < 4) {
                send(exchange, 403, Map.of("status", "403", "info", "The file was not uploaded."));
                return;
            }
            Doc doc = new Doc();
            doc.id = store.newId();
            doc.name = new String(text.substring(name + 10, text.indexOf('"', name + 10)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            doc.contentType = FilesRoutes.contentType(doc.name);
            doc.owner = user.id;
            doc.content = text.substring(start, end < start ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
            doc.updatedAt = store.time();
            store.docs.put(doc.id, doc);
            send(exchange, 200, owner.isEmpty() ? chatUpload(store, push, user, doc, query.get("conversation_id")) : ownUpload(exchange, doc));
        }
    }

    /** A file of the user's own (/fu{id}): uploaded, its address and its id, as SignaturePadActivity reads them (and a post's featured image, storageURL). */
    private static Map<String, Object> ownUpload(HttpExchange exchange, Doc doc) {
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/api/files/" + doc.id + "/download.json";
        return Map.of("uploaded", true, "status", 200, "url", url, "info", List.of(Map.of("id", doc.id, "fileName", doc.name, "storageURL", url)));
    }

    /**
     * A chat's file (/fu?attachment_type=IM): with a conversation_id it is a message of that chat,
     * sent by the uploader and pushed to the other members; without one the app sends the caption naming it afterwards.
     */
    private static Map<String, Object> chatUpload(Store store, PushServer push, User user, Doc doc, String conversationId) {
        Store.Conversation c = conversationId == null ? null : store.conversations.get(conversationId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("CONTENT_ID", doc.id);
        if (c != null && c.members.contains(user.id)) {
            Store.Message m = store.addMessage(c, user, "");
            m.fileId = doc.id;
            answer.put("msgID", m.id);
            push.received(user, c, m);
        }
        answer.put("info", List.of(chatFile(doc)));
        return answer;
    }

    /** A chat message's file, as the app's chat decoders read it. */
    static Map<String, Object> chatFile(Doc doc) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", doc.id);
        json.put("fileName", doc.name);
        json.put("contentType", doc.contentType);
        json.put("size", String.valueOf(doc.content.length));
        json.put("mlink", "mangoapps://doc?id=" + doc.id);
        json.put("previewURL2", "");
        json.put("shortUrl", "/api/files/" + doc.id + "/download.json");
        return json;
    }

    /** A plain placeholder image: one grey 64-pixel square, as PNG (a video's thumbnail). */
    static byte[] placeholder() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, 0x9e9e9e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * Chat files forwarded (/cp?attachment_type=IM): a list of {id, isText, conversationId,
     * clientMsgId}; each file becomes a message of the forwarder's in that conversation.
     */
    private static void copy(HttpExchange exchange, Store store) throws IOException {
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        Object body = Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        synchronized (store) {
            User user = store.session(cookie.replaceAll(".*_felix_session_id=([0-9a-f]+).*", "$1"));
            List<Object> copied = new ArrayList<>();
            for (Object item : body instanceof List && user != null ? (List<?>) body : List.of()) {
                Map<?, ?> copy = item instanceof Map ? (Map<?, ?>) item : Map.of();
                Store.Conversation c = store.conversations.get(String.valueOf(copy.get("conversationId")));
                Doc doc = store.docs.get(String.valueOf(copy.get("id")));
                if (c == null || doc == null || !c.members.contains(user.id))
                    continue;
                Store.Message m = store.addMessage(c, user, "");
                m.fileId = doc.id;
                copied.add(Map.of("clientMsgId", String.valueOf(copy.get("clientMsgId")), "msgID", m.id));
            }
            if (user == null || copied.isEmpty())
                send(exchange, 403, Map.of("status", "403", "info", "Nothing was forwarded."));
            else
                send(exchange, 200, Map.of("status", "200", "messages", copied));
        }
    }

    /** The attachments that a post names by id, as the files they are (ids of no file are left out). */
    static List<Object> files(Store store, StubServer.Request r, List<?> ids) {
        List<Object> files = new ArrayList<>();
        for (Object id : ids) {
            Doc doc = id instanceof Map ? null : store.docs.get(String.valueOf(id));
            if (id instanceof Map)
                files.add(id);
            else if (doc != null)
                files.add(store.docJson(doc, r.base()));
        }
        return files;
    }

    private static void send(HttpExchange exchange, int status, Map<String, Object> answer) throws IOException {
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
