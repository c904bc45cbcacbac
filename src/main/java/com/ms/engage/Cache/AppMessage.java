package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;

/** A feed posted by an app (recognitions, stories): it names the users it is about. */
public class AppMessage extends Feed {
    public ArrayList<EngageUser> storyUsersList = new ArrayList<>();

    /** As Feed's push constructor, with the recipients' names (comma-separated). */
    public AppMessage(String id, String type, String name, String message, String conversationId, String conversationName,
                      String fromId, String to, String platform, String createdAt, String visibility, String category,
                      String label1, String label2, String label3, String title, String userImageUrl, boolean isUnseen,
                      String likeCount, String myVote, String commentsEnabled, String liked, String mLink, String watched,
                      String toUserNames, int commentCount, String ackRequired) {
        super(id, type, name, message, conversationId, conversationName, fromId, to, platform, createdAt, visibility,
                category, label1, label2, label3, title, userImageUrl, isUnseen, likeCount, myVote, commentsEnabled, liked,
                mLink, watched, commentCount, ackRequired);
        if (toUserNames != null)
            for (String userName : toUserNames.split(","))
                if (!userName.trim().isEmpty())
                    toUserNameList.add(userName.trim());
        setUserIDList(to);
    }

    /** An app feed of a feed-list answer (the keys of Feed, plus "to_users", "to_user_names" and a story collection's tellers, "story_users": id, name). */
    @SuppressWarnings("unchecked")
    public AppMessage(HashMap<String, Object> hm) {
        super(hm);
        setUserIDList(str(hm, "to_users"));
        if (str(hm, "to_user_names") != null)
            for (String userName : str(hm, "to_user_names").split(","))
                if (!userName.trim().isEmpty())
                    toUserNameList.add(userName.trim());
        updateProperties();
        if (hm.get("story_users") instanceof ArrayList) {
            for (Object user : (ArrayList<Object>) hm.get("story_users")) {
                EngageUser teller = MAColleaguesCache.getColleague(str((HashMap<String, Object>) user, "id"));
                storyUsersList.add(teller != null ? teller : new EngageUser(str((HashMap<String, Object>) user, "id"), str((HashMap<String, Object>) user, "name")));
            }
        }
    }

    /** Also fills toUsers from the colleague cache. */
    @Override
    public void updateProperties() {
        super.updateProperties();
        toUsers.clear();
        for (String userId : toUserIDList) {
            EngageUser user = MAColleaguesCache.getColleague(userId);
            toUsers.add(user != null ? user : new EngageUser(userId, ""));
        }
    }
}
