/*
 * Turns one XML push payload from a stream into a single flat HashMap of strings, nested maps and
 * lists. parse walks the pull-parser events, and at each start tag it copies attributes or element
 * text into one shared table, mostly through collectAttributes or collectNameValuePair. It also
 * sets a numeric push type from which tags and flag attributes it sees. The type is written under
 * "pushType" at end tags. Attachment and attachment-reference attributes go into separate maps
 * that are gathered in a list stored under "attachmentsList".
 */
package com.ms.engage.communication;

import android.util.Log;
import android.util.Xml;

import com.ms.engage.utils.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PushParser {

    /**
     * Copies every attribute of the parser's current tag into the table as name to value. Keys
     * already in the table are overwritten, so when several elements share an attribute name the
     * last one read wins. With zero attributes, or when the parser is not on a start tag
     * (XmlPullParser then reports -1), nothing is added.
     */
    private static void collectAttributes(final XmlPullParser parser, final HashMap serverTable) {
        String key;
        String value;
        final int attributeCount = parser.getAttributeCount();
        int i = 0;
        while (true) {
            if (i >= attributeCount) {

                break;
            }
            // get attribute key
            key = parser.getAttributeName(i);
            // get attribute value
            value = parser.getAttributeValue(i);

            serverTable.put(key, value);
            i++;
        }
    }

    /**
     * Reads a param element's "name" and "value" attributes into one table entry, checking after
     * each attribute, so it works in either attribute order. An empty or missing name or value
     * stores nothing.
     */
    private static void collectNameValuePair(final XmlPullParser parser, final HashMap serverTable) {
        String name = "";
        String value = "";
        final int attributeCount = parser.getAttributeCount();
        for (int j = 0; j < attributeCount; j++) {
            if (parser.getAttributeName(j).equals("name")) {
                name = parser.getAttributeValue(j);
            } else if (parser.getAttributeName(j).equals("value")) {
                value = parser.getAttributeValue(j);

            }
            // an already present platform entry is not overwritten
            if(name.equals("platform") && serverTable.get("platform") != null)
                continue;

            // Example: name="a" then value="1". After index 0 the value is still empty, so nothing
            // is put. After index 1, a=1 is stored and value is cleared, so later attributes can't
            // store the same pair again.
            if(name.length() > 0 && value.length() > 0){
                serverTable.put(name, value);
                value = "";
            }
        }
    }

    /**
     * Never returns null. Any exception ends the walk, and the table is returned with whatever was
     * collected up to that point.
     */
    public static HashMap parse(final InputStream inputStream) {
        boolean isNestedElement = false;
        final HashMap serverTable = new HashMap();
        // Shared by attachment and attachment_reference elements. This same list object is what
        // gets stored under "attachmentsList".
        ArrayList list = new ArrayList();
        // -1 means no recognised push kind. Later tags overwrite it, so the last matching tag
        // before an end tag decides the stored value.
        int pushType = -1;
        final XmlPullParser pullparser = Xml.newPullParser();
        try {
            // A null encoding lets the parser detect the encoding from the stream itself.
            pullparser.setInput(inputStream, null);

            int eventType = pullparser.getEventType();
            while (true) {
                // 1 is XmlPullParser.END_DOCUMENT.
                if(eventType == 1)
                    break;
                // This is null for text events, which is why it is only read in the start-tag and
                // end-tag branches.
                final String name = pullparser.getName();
                switch (eventType) {
                    // 2 is START_TAG.
                    case 2:
                        // only text directly following a message start tag is kept as message text
                        isNestedElement = false;
                        if (name.equalsIgnoreCase("iq")) {
                            collectAttributes(pullparser, serverTable);
                        } else if (name.equalsIgnoreCase("data")) {
                            pushType = 11;
                            collectAttributes(pullparser, serverTable);
                        } else if (name.equalsIgnoreCase("notification")) {
                            collectAttributes(pullparser, serverTable);
                            // These keys are looked up in the whole table, so attributes left by
                            // earlier elements also count. Matching payloads get type 15;
                            // otherwise the element's text is kept under "notification".
                            if (serverTable.containsKey("note_id") || serverTable.containsKey("notification_for") || (serverTable.containsKey("feed_comment_id") && serverTable.containsKey("poll_id"))) {
                                pushType = 15;
                            } else {
                                try {
                                    // If nextText fails, the exception is swallowed and
                                    // "notification" stays unset.
                                    serverTable.put("notification", Utility.encodeTags(pullparser.nextText()));
                                } catch (Exception ignored) {
                                }
                            }
                        } else if (name.equalsIgnoreCase("feedMessage")) {
                            collectAttributes(pullparser, serverTable);
                            // Y/N gives 13 and N/Y gives 14. Any other pair resets the type to -1.
                            // If either flag is absent, the type is left as it was.
                            if (serverTable.containsKey("isMarkAsRead") && serverTable.containsKey("isMarkAllAsRead")) {
                                final String isRead = (String) serverTable.get("isMarkAsRead");
                                final String isReadAll = (String) serverTable.get("isMarkAllAsRead");
                                if (isRead.equalsIgnoreCase("Y") && isReadAll.equalsIgnoreCase("N")) {
                                    pushType = 13;
                                } else if (isRead.equalsIgnoreCase("N") && isReadAll.equalsIgnoreCase("Y")) {
                                    pushType = 14;
                                } else {
                                    pushType = -1;
                                }
                            }
                        } else if (name.equalsIgnoreCase("message")) {
                            collectAttributes(pullparser, serverTable);
                            Log.d("", "finalTable  " + serverTable);
                            // Both flags must be present for types 1 to 4. Values other than Y or
                            // N leave the type unchanged.
                            if (serverTable.containsKey("isreply") && serverTable.containsKey("isDelete")) {
                                final String isReply = (String) serverTable.get("isreply");
                                final String isDelete = (String) serverTable.get("isDelete");
                                if (isReply.equalsIgnoreCase("N") && isDelete.equalsIgnoreCase("N")) {
                                    pushType = 1;
                                } else if (isReply.equalsIgnoreCase("N") && isDelete.equalsIgnoreCase("Y")) {
                                    pushType = 2;
                                } else if (isReply.equalsIgnoreCase("Y") && isDelete.equalsIgnoreCase("N")) {
                                    pushType = 3;
                                } else if (isReply.equalsIgnoreCase("Y") && isDelete.equalsIgnoreCase("Y")) {
                                    pushType = 4;
                                }
                            } else {
                                // Without both flags, the type attribute is required. If it is
                                // absent, the lookup returns null and the call throws, which the
                                // outer catch turns into an early return.
                                if (((String) serverTable.get("type")).equalsIgnoreCase("chat") || ((String) serverTable.get("type")).equalsIgnoreCase("groupchat")) {
                                    pushType = 7;
                                }
                            }
                            // Set last, so the next TEXT event (the message's own text) is stored
                            // as "msgText".
                            isNestedElement = true;
                        } else if (name.equalsIgnoreCase("liked")) {
                            collectAttributes(pullparser, serverTable);
                            try {
                                // A value of Y gives type 5. Any other non-blank value gives 6.
                                // Blank or unreadable text leaves the type unchanged.
                                serverTable.put("likedValue", pullparser.nextText());
                            } catch (Exception ignored) {
                            }
                            String liked = (String) serverTable.get("likedValue");
                            if (liked != null && liked.trim().length() > 0) {
                                if (liked.equalsIgnoreCase("Y")) {
                                    pushType = 5;
                                } else {
                                    pushType = 6;
                                }
                            }
                        } else if (name.equalsIgnoreCase("attachment")) {
                            // A separate map keeps each attachment's attributes from mixing with
                            // the main table and from overwriting the other attachments.
                            HashMap hashMap = new HashMap();
                            collectAttributes(pullparser, hashMap);
                            list.add(hashMap);
                        } else if (name.equalsIgnoreCase("error")) {
                            collectAttributes(pullparser,serverTable);
                        } else if (name.equalsIgnoreCase("code")) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag.
                            serverTable.put("code", pullparser.nextText());
                        }
                        else if (name.equalsIgnoreCase("text")) {
                            serverTable.put("text", pullparser.nextText());
                        }
                        else if (name.equalsIgnoreCase("mstag")) {
                            collectAttributes(pullparser, serverTable);
                        } else if (name.equalsIgnoreCase("body")) {
                            // XML decoding has already run, so this turns only entities that were
                            // escaped twice into real brackets. For example, "&amp;lt;b&amp;gt;"
                            // decodes to "&lt;b&gt;", which becomes "<b>".
                            serverTable.put("body", pullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                        } else if (name.equalsIgnoreCase("presence")) {
                            collectAttributes(pullparser, serverTable);
                            // Presence gets type 8, set after its attributes are copied.
                            pushType = 8;
                        } else if (name.equalsIgnoreCase("active_at")) {
                            serverTable.put("active_at", pullparser.nextText());
                        } else if (name.equalsIgnoreCase("show")) {
                            serverTable.put("show", pullparser.nextText());
                        } else if (name.equalsIgnoreCase("status")) {
                            serverTable.put("status", pullparser.nextText());
                        } else if (name.equalsIgnoreCase("custom-status")) {
                            serverTable.put("custom-status", pullparser.nextText());
                        } else if (name.equalsIgnoreCase("custom-statuses")) {
                            collectAttributes(pullparser, serverTable);
                        } else if (name.equalsIgnoreCase("customparams")) {
                            // container element, its params are read one by one
                        } else if (name.equalsIgnoreCase("param")) {
                            // Each param adds at most one name/value entry to the main table.
                            collectNameValuePair(pullparser, serverTable);
                        } else if (name.equalsIgnoreCase("ackMessage")) {
                            pushType = 9;
                            collectAttributes(pullparser, serverTable);
                        } else if (name.equalsIgnoreCase("mark-msg-as-acked")) {
                            pushType = 12;
                            collectAttributes(pullparser, serverTable);
                        } else if (name.equalsIgnoreCase("heartbeat-message")) {
                            pushType = 64;
                            collectAttributes(pullparser, serverTable);
                            // The heartbeat processor receives the table as built so far, before
                            // parsing finishes.
                            PushListener.getInstance().heartbeatProcessor.gotHeartbeat(serverTable);
                        } else if (name.equalsIgnoreCase("system")) {
                            collectAttributes(pullparser, serverTable);
                            // Same type 7 as chat and groupchat messages.
                            pushType = 7;
                        } else if (name.equalsIgnoreCase("attachment_references")) {
                            // container element, each reference is collected separately
                        } else if (name.equalsIgnoreCase("attachment_reference")) {
                            HashMap hashMap = new HashMap();
                            collectAttributes(pullparser, hashMap);
                            list.add(hashMap);

                        } else if (name.equalsIgnoreCase("desc")) {
                            // Stored under "body" like a body element, so whichever of the two is
                            // read later wins.
                            serverTable.put("body", pullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                        }
                        //chat
                        else if(name.equalsIgnoreCase("composing")){
                            serverTable.put("composing", pullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                        }

                        else if(name.equalsIgnoreCase("paused")){
                            serverTable.put("paused", pullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                        }

                        else if(name.equalsIgnoreCase("inactive")){
                            serverTable.put("inactive", pullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                        }
                        else if(name.equalsIgnoreCase("mark-as-read")){
                            // Stored as a nested map under "mark-as-read" instead of being merged
                            // into the table.
                            HashMap hashMap = new HashMap();
                            collectAttributes(pullparser, hashMap);
                            serverTable.put("mark-as-read", hashMap);
                            pushType = 10;
                        }else if(name.equalsIgnoreCase("reaction-msg")){
                            pushType = 16;
                            collectAttributes(pullparser, serverTable);
                        }
                        break;
                    // 3 is END_TAG. The current type is stored at every end tag the loop sees, and
                    // nested message text stops being captured.
                    case 3:
                        // The whole shared list is stored again at each closing tag. Because it is
                        // the same object, later additions also appear in the stored list.
                        if (name.equalsIgnoreCase("attachments") || name.equalsIgnoreCase("attachment_reference")) {
                            serverTable.put("attachmentsList", list);
                        }
                        serverTable.put("pushType", pushType);
                        isNestedElement = false;
                        break;
                    // 4 is TEXT. Only text right after a message start tag is kept.
                    case 4:
                        if (isNestedElement) {
                            try {
                                // Example: the text "a &lt;b" becomes "a <b".
                                serverTable.put("msgText", pullparser.getText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // After a nextText call the parser already sits on that element's end tag. This
                // next() steps past it, so the end-tag branch does not run for those elements.
                eventType = pullparser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Entries hold Strings, Integers, maps or lists depending on the key, so callers cast by
        // key.
        return serverTable;
    }
}
