package com.ms.engage.Cache;

import java.util.HashMap;

/** An entry of the notifications list (extra holds the raw details, e.g. "conversation_id"). */
public class EngageNotification {
    public String id;
    public boolean isRead;
    public HashMap<String, Object> extra = new HashMap<>();
    public String notifType;
    public String senderID;
    public String actionText;
    public boolean isAnnouncement;
    public boolean isMustRead;
    public String senderImageURL;
    public String text;
    public String uniueUserID;
    public String updatedAt;
    public String userName;
}
