package com.ms.engage.stubserver;

import com.ms.engage.stubserver.Store.Conversation;
import com.ms.engage.stubserver.Store.Message;
import com.ms.engage.stubserver.Store.User;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The push channel (plain WebSocket on 127.0.0.1): the app subscribes with its session, then
 * sends chat messages and acks as XML stanzas. A chat message is stored in its conversation and
 * goes to the other members' sockets; the sender gets an ackMessage. Stanzas the server sends end
 * with NUL, as the app's PushParser reads them. The same handling serves POST httpsMessaging.
 */
final class PushServer extends WebSocketServer {
    private final Store store;
    /** Open sockets of each subscribed user. */
    private final Map<String, Set<WebSocket>> sockets = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    /** A socket (or an HTTP caller, socket null): its user once subscribed, and the host it reached. */
    static final class Client {
        final String host;
        final WebSocket socket;
        String userId;

        Client(String host, WebSocket socket, String userId) {
            this.host = host;
            this.socket = socket;
            this.userId = userId;
        }
    }

    PushServer(Store store, int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.store = store;
        setReuseAddr(true);
        setDaemon(true);
    }

    void awaitStart() throws IOException {
        try {
            if (!started.await(10, TimeUnit.SECONDS))
                throw new IOException("push server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        socket.setAttachment(new Client(StubServer.hostOf(handshake.getFieldValue("Host")), socket, null));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        String reply;
        synchronized (store) {
            reply = handle(socket.getAttachment(), text);
        }
        if (!reply.isEmpty())
            socket.send(reply);
    }

    @Override
    public void onMessage(WebSocket socket, ByteBuffer bytes) {
        onMessage(socket, StandardCharsets.UTF_8.decode(bytes).toString());
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        synchronized (store) {
            unsubscribe(socket.getAttachment());
        }
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        System.err.println("stub-server push: " + e);
    }

    /** Handles each stanza of the text (NUL-separated or one alone); gives the replies to the sender. */
    String handle(Client client, String text) {
        StringBuilder reply = new StringBuilder();
        for (String stanza : text.split("\0")) {
            if (!stanza.isBlank())
                stanza(client, stanza.trim(), reply);
        }
        return reply.toString();
    }

    private void stanza(Client client, String xml, StringBuilder reply) {
        Element e;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            e = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception ex) {
            System.err.println("stub-server push: not a stanza: " + xml);
            return;
        }
        if (e.getTagName().equals("iq")) {
            if (!e.getAttribute("type").equals("subscribe")) {
                unsubscribe(client);
                return;
            }
            User user = store.session(e.getAttribute("session"));
            if (user == null || !user.id.equals(e.getAttribute("user"))) {
                reply.append(error("MSSUB_001", "The session is not valid."));
                return;
            }
            subscribe(client, user);
            reply.append(element("iq", null, "type", "result", "connect_uri", client.host + ":" + getPort()));
            return;
        }
        User user = client.userId == null ? null : store.users.get(client.userId);
        if (user == null) {
            reply.append(error("MSSUB_002", "Not subscribed."));
        } else if (e.getTagName().equals("message")) {
            message(user, e, reply);
        } else if (e.getTagName().equals("ackMessage")) {
            ack(user, e);
        } else if (e.getTagName().equals("data")) {
            typing(user, e);
        } else if (e.getTagName().equals("reaction-msg")) {
            reaction(user, e);
        } else {
            System.err.println("stub-server push: ignored " + xml);
        }
    }

    private void subscribe(Client client, User user) {
        unsubscribe(client);
        client.userId = user.id;
        if (client.socket != null) {
            sockets.computeIfAbsent(user.id, id -> new LinkedHashSet<>()).add(client.socket);
            store.online.add(user.id);
        }
    }

    private void unsubscribe(Client client) {
        if (client == null || client.userId == null)
            return;
        Set<WebSocket> open = sockets.get(client.userId);
        if (open != null && open.remove(client.socket) && open.isEmpty()) {
            sockets.remove(client.userId);
            store.online.remove(client.userId);
        }
        client.userId = null;
    }

    /** A chat message to a conversation the sender belongs to: stored, delivered, acknowledged. */
    private void message(User user, Element e, StringBuilder reply) {
        Conversation c = store.conversations.get(e.getAttribute("to"));
        if (c == null || !c.members.contains(user.id)) {
            System.err.println("stub-server push: " + user.id + " may not write to conversation " + e.getAttribute("to"));
            return;
        }
        Message m = store.addMessage(c, user, e.getTextContent());
        if ("true".equals(e.getAttribute("is_ack_required")))
            m.ackType = e.getAttribute("ack_type");
        reply.append(element("ackMessage", null, "id", e.getAttribute("id"), "message_id", m.id, "type", "S",
                "conversation_id", c.id));
        received(user, c, m);
    }

    /** A new message of the conversation goes to its other members; a file message (a chat's upload) carries its file. */
    void received(User user, Conversation c, Message m) {
        String stanza = element("message", m.body, "type", c.group ? "groupchat" : "chat", "from", user.id, "to", c.id,
                "msgID", m.id, "userName", user.name, "userId", user.id, "platform", "1",
                "convName", c.group ? c.name : user.name, "otherUserId", user.id,
                "is_ack_required", String.valueOf(!m.ackType.isEmpty()), "ack_type", m.ackType);
        if (m.fileId != null && store.docs.containsKey(m.fileId)) {
            StringBuilder attachment = new StringBuilder("</body><attachments><attachment");
            for (Map.Entry<String, Object> a : UploadRoutes.chatFile(store.docs.get(m.fileId)).entrySet())
                attachment.append(' ').append(a.getKey()).append("='").append(escape(String.valueOf(a.getValue()))).append('\'');
            stanza = stanza.replaceFirst("<message ", "<message msgSubType='UFO' ").replace("</body>", attachment + "/></attachments>");
        }
        for (String member : c.members) {
            if (!member.equals(user.id))
                send(member, stanza);
        }
    }

    /** A member's reaction to a message (action "a" adds it, "r" takes it off) is kept on the message and goes to the other members. */
    private void reaction(User user, Element e) {
        Conversation c = store.conversations.get(e.getAttribute("to"));
        if (c == null || !c.members.contains(user.id))
            return;
        for (Message m : c.messages) {
            if (!m.id.equals(e.getAttribute("messageId")))
                continue;
            if ("r".equals(e.getAttribute("action")))
                m.reactions.remove(user.id);
            else
                m.reactions.put(user.id, e.getAttribute("message"));
            String stanza = element("reaction-msg", null, "messageId", m.id, "to", c.id, "from", user.id,
                    "action", e.getAttribute("action"), "message", e.getAttribute("message"));
            for (String member : c.members) {
                if (!member.equals(user.id))
                    send(member, stanza);
            }
        }
    }

    /** A member's delivery or read ack of a message goes on to the message's sender. */
    private void ack(User user, Element e) {
        Conversation c = store.conversations.get(e.getAttribute("conversation_id"));
        if (c == null || !c.members.contains(user.id))
            return;
        // read ("F"): the conversation is no longer unread for the member
        if ("F".equals(e.getAttribute("type")))
            c.unreadBy.remove(user.id);
        for (Message m : c.messages) {
            if (m.id.equals(e.getAttribute("message_id")) && !m.from.equals(user.id))
                send(m.from, element("ackMessage", null, "message_id", m.id, "type", e.getAttribute("type"), "conversation_id", c.id));
        }
    }

    /** What a member is doing in a conversation (its data stanza's state: composing, paused, inactive) goes to the other members. */
    private void typing(User user, Element e) {
        Conversation c = store.conversations.get(e.getAttribute("to"));
        if (c == null || !c.members.contains(user.id))
            return;
        String state = e.getAttribute("state").isEmpty() ? "composing" : e.getAttribute("state");
        // a message without body, as the app reads a typing state
        String stanza = "<message type='" + (c.group ? "groupchat" : "chat") + "' from='" + user.id + "' to='" + c.id + "' msgID='" + store.time()
                + "' platform='1' userName='" + escape(user.name) + "' userId='" + user.id + "'><" + escape(state) + "/></message>\0";
        for (String member : c.members) {
            if (!member.equals(user.id))
                send(member, stanza);
        }
    }

    private void send(String userId, String stanza) {
        for (WebSocket socket : sockets.getOrDefault(userId, Set.of())) {
            if (socket.isOpen())
                socket.send(stanza);
        }
    }

    /** A stanza to each open connection of the user (an alert post's push). */
    void sendTo(String userId, String stanza) {
        send(userId, stanza);
    }

    /** An element with single-quoted attributes (name, value pairs) and, if body is given, a body child; NUL-ended. */
    static String element(String name, String body, String... attributes) {
        StringBuilder xml = new StringBuilder("<").append(name);
        for (int i = 0; i + 1 < attributes.length; i += 2)
            xml.append(' ').append(attributes[i]).append("='").append(escape(attributes[i + 1])).append('\'');
        if (body == null)
            return xml.append("/>\0").toString();
        return xml.append("><body>").append(escape(body)).append("</body></").append(name).append(">\0").toString();
    }

    private static String error(String code, String text) {
        return "<error><code>" + code + "</code><text>" + escape(text) + "</text></error>\0";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
