package com.ms.engage.communication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the XML stanzas the app sends over the push socket, and inside "xml" of httpsMessaging
 * requests: one element per request type, the parameters as attributes in their calling order
 * (a "body" parameter becomes the element's text). Attributes are single-quoted and every quote,
 * angle bracket, ampersand, backslash and control character is an XML reference, so the stanza
 * can sit in a JSON string as it is. Types without their own element (the legacy posts) become
 * {@code <request type='N' p0='…' …/>}.
 */
public class RequestEncoder {
    private static RequestEncoder instance;
    private static final Pattern REFERENCE = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]+);");

    private static final String[] SUBSCRIBE = {"user", "session", "name", "device_id", "device_token", "app_id", "typing", "hrt", "version", "new"};
    private static final String[] UNSUBSCRIBE = {"user", "session", "name", "device_id", "device_token", "logout", "app_id", "version", "notifications", "ack"};
    private static final String[] MESSAGE = {"session", "to", "from", "type", "id", "userName", "body", "is_ack_required", "ack_type", "attachmentId", "msgSubType"};
    private static final String[] TYPING = {"session", "to", "from", "type", "userName", "count", "state"};
    private static final String[] TYPING_TEXT = {"to", "from", "session", "edit", "count", "body", "start", "end", "old_count"};
    /** A reaction to a message (its conversation "to", "a" added or "r" removed, the reaction as "message"), as the push channel sends it back. */
    private static final String[] REACTION = {"session", "from", "to", "type", "action", "messageId", "message"};
    private static final String[] ACK = {"session", "to", "id", "type", "from", "conversation_id", "message_id", "ackbasedrequest"};

    public static synchronized RequestEncoder getInstance() {
        if (instance == null)
            instance = new RequestEncoder();
        return instance;
    }

    public String encode(int requestType, String[] params) {
        switch (requestType) {
            case 4:
                return stanza("iq type='subscribe'", SUBSCRIBE, params);
            case 5:
                return stanza("iq type='unsubscribe'", UNSUBSCRIBE, params);
            case 293:
                return stanza("iq type='logout'", UNSUBSCRIBE, params);
            case 12:
            case -210:
                return stanza("message", MESSAGE, params);
            case 264:
                return stanza("data", TYPING, params);
            case 274:
                return stanza("data type='text'", TYPING_TEXT, params);
            case 66:
                return stanza("ackMessage", ACK, params);
            case 688:
                return stanza("reaction-msg", REACTION, params);
            case 214:
                return stanza("custom-status", new String[0], params);
            case 36:
                return stanza("presence", new String[0], params);
            default:
                return stanza("request type='" + requestType + "'", new String[0], params);
        }
    }

    /** head is the element name, maybe with fixed attributes; parameters past the names are p&lt;index&gt;. */
    private static String stanza(String head, String[] names, String[] params) {
        StringBuilder xml = new StringBuilder("<").append(head);
        String body = null;
        for (int i = 0; params != null && i < params.length; i++) {
            String name = i < names.length ? names[i] : "p" + i;
            if (name.equals("body"))
                body = params[i];
            else if (params[i] != null)
                xml.append(' ').append(name).append("='").append(escape(params[i])).append('\'');
        }
        int space = head.indexOf(' ');
        String element = space < 0 ? head : head.substring(0, space);
        return body == null ? xml.append("/>").toString()
                : xml.append('>').append(escape(body)).append("</").append(element).append('>').toString();
    }

    /** An ampersand that already starts a reference (callers send "&amp;") is kept. */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        Matcher reference = REFERENCE.matcher(text);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&' && reference.region(i, text.length()).lookingAt())
                out.append(c);
            else if (c == '&' || c == '<' || c == '>' || c == '\'' || c == '"' || c == '\\' || c < ' ')
                out.append("&#").append((int) c).append(';');
            else
                out.append(c);
        }
        return out.toString();
    }
}
