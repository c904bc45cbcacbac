/*
 * Models a direct-message mailbox entry as a Feed with mailbox flags and one correspondent to
 * show. Both constructors let Feed fill the shared fields, then fill the recipient id and name
 * lists, and finally call setDirectMessageHeaderName, which picks the other party from those lists
 * and the colleague cache. merge and updateProperties extend Feed's versions, so the header is
 * worked out again whenever Feed refreshes its derived properties.
 */
package com.ms.engage.Cache;

import com.ms.engage.Engage;
import com.ms.engage.model.FeedActions;

import java.util.HashMap;

/**
 * A message of the direct-message mailbox (a feed sent to chosen users). The row shows one
 * correspondent: directMsgItemUser / directMsgItemName.
 */
public class DirectMessage extends Feed {
    /**
     * Stays empty, not null, when a server answer has no "subject" key.
     */
    public String dmSubject = "";
    public boolean isMute;
    public boolean isArchived;
    public boolean isDraft;
    public boolean isBoostPostDm;
    public String directMsgItemName;
    public EngageUser directMsgItemUser;
    public String huddleSessionID;

    public DirectMessage() {
    }

    /** As Feed's push constructor, with the recipients' names (comma-separated). */
    public DirectMessage(String id, String type, String name, String message, String conversationId, String conversationName,
                         String fromId, String to, String platform, String createdAt, String visibility, String category,
                         String label1, String label2, String label3, String title, String userImageUrl, boolean isUnseen,
                         String likeCount, String myVote, String commentsEnabled, String liked, String mLink, String watched,
                         String toUserNames, int commentCount, String ackRequired) {
        super(id, type, name, message, conversationId, conversationName, fromId, to, platform, createdAt, visibility,
                category, label1, label2, label3, title, userImageUrl, isUnseen, likeCount, myVote, commentsEnabled, liked,
                mLink, watched, commentCount, ackRequired);
        // Names are trimmed and empty pieces are dropped, so "Ann, ,Bob" gives ["Ann", "Bob"].
        if (toUserNames != null)
            for (String userName : toUserNames.split(","))
                addUserNameToList(userName.trim());
        setUserIDList(to);
        // Must run after both lists are filled. Feed's constructor already called the overriding
        // updateProperties while they were still empty, so the header it set then is overwritten
        // here.
        setDirectMessageHeaderName();
    }

    /** A direct message of a mailbox answer (the keys of Feed, plus "subject", "to_users", "to_user_names"). */
    public DirectMessage(HashMap<String, Object> hm) {
        super(hm);
        if (hm.get("subject") != null)
            this.dmSubject = str(hm, "subject");
        this.isArchived = isYes(str(hm, "is_archived"));
        this.isDraft = isYes(str(hm, "is_draft"));
        this.isMute = isYes(str(hm, "is_muted"));
        if (hm.get("feed_action") != null) { // an approval's or a story collection request's action, as PushHandler reads it
            this.isApprovalDM = true;
            this.feedAction = new FeedActions(str(hm, "feed_action"));
        }
        // Replaces any ids, while names are only added; the header later takes the first id and
        // the first name together.
        setUserIDList(str(hm, "to_users"));
        if (str(hm, "to_user_names") != null)
            for (String userName : str(hm, "to_user_names").split(","))
                addUserNameToList(userName.trim());
        setDirectMessageHeaderName();
    }

    public void addUserNameToList(String userName) {
        // Empty or null names are skipped; duplicates are kept.
        if (userName != null && !userName.isEmpty())
            toUserNameList.add(userName);
    }

    public void removeIdFromUserIDList(String userId) {
        // Removes only the first equal entry, as ArrayList.remove(Object) does; the name list is
        // not touched.
        toUserIDList.remove(userId);
    }

    public void removeNameFromUserNameList(String userName) {
        toUserNameList.remove(userName);
    }

    public void setHuddleSessionID(String sessionId) {
        this.huddleSessionID = sessionId;
    }

    /** The correspondent: the sender, or the first recipient for a message the user sent. */
    public void setDirectMessageHeaderName() {
        String userId = fromUserId;
        directMsgItemName = name;
        // Example: with fromUserId "u1" equal to Engage.felixId and recipients ["u7", "u9"] named
        // ["Ann"], the header becomes u7 and "Ann". With no names, the name is taken from u7's
        // cached colleague.
        if (Engage.felixId != null && Engage.felixId.equals(fromUserId) && !toUserIDList.isEmpty()) {
            userId = toUserIDList.get(0);
            directMsgItemName = toUserNameList.isEmpty() ? null : toUserNameList.get(0);
        }
        // If the lookup gives null, the name stays as set above, which can be null.
        directMsgItemUser = userId == null ? null : MAColleaguesCache.getColleague(userId);
        if (directMsgItemUser != null && (directMsgItemName == null || directMsgItemName.isEmpty()))
            directMsgItemName = directMsgItemUser.name;
    }

    /** Takes the mailbox state of a newer copy too. */
    @Override
    public void merge(Feed other) {
        // Feed.merge ends in updateProperties, which here recomputes the header from this object's
        // own recipient lists, since merge does not copy them.
        super.merge(other);
        if (other instanceof DirectMessage) {
            DirectMessage message = (DirectMessage) other;
            dmSubject = message.dmSubject;
            isMute = message.isMute;
            isArchived = message.isArchived;
            isDraft = message.isDraft;
        }
    }

    @Override
    public void updateProperties() {
        super.updateProperties();
        setDirectMessageHeaderName();
    }
}
