// Stand-in for ms.imfusion.model.MConversation (the maker's library): a chat or team conversation with its messages and members.
package ms.imfusion.model;

import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

public class MConversation extends MModel {
    public int noOfNewMsgs;
    public byte state;
    public String convSubType;
    public String updatedTime;
    public boolean isGroup;
    public boolean isOpen;
    public String creatorID;
    public String creatorName;
    public boolean isDataStale;
    public MMessage lastMessage;
    public String profileImageUrl;
    public boolean isUnread;
    public long createdAt;
    public String typingString;
    public boolean isHyperRealComing;
    public String folderID;
    public boolean hasDefaultPhoto;
    public int bgColor;
    public boolean isDetailsAvailable;
    public int memberTotalCount;
    public boolean isMute;
    public String muteEndTime;
    public boolean isDefaultTeam;
    public boolean canInviteMembers;
    public boolean invitationSettings;
    public int teamType;
    public String otherUserID;
    public boolean isMsgReceivedInBG;
    public String imPermission;
    public boolean isTeamAdmin;
    public String canViewMember;
    public String importantMsgPermission;
    public int hasImportantMessage;
    public int importantMessageCount;
    public boolean convSpecialType;
    public boolean otherUsersCanJoin;
    public String lastAnimatedMsgId;
    public String iconProperties;
    public boolean isChatPinned;
    public String convId;
    public long lastActiveAt;
    /** The voice-message draft of the compose screen: whether one may be kept, and its file. */
    public boolean canDraft;
    public String audioDraftUrl;

    public MModelVector<MMessage> convers = new MModelVector<>();
    public Vector<MMember> members = new Vector<>();
    /** Sender id -> what that sender is doing (typing, paused). */
    public Hashtable<String, MTypingIndicator> typingTable = new Hashtable<>();

    public MConversation(String id, String name, int noOfNewMsgs) {
        // the kind of model the lists tell apart: 0 a colleague, 1 a conversation
        this.objectType = 1;
        this.id = id;
        this.convId = id;
        this.name = name;
        this.noOfNewMsgs = noOfNewMsgs;
    }

    public MMessage getMessageById(String messageId) {
        return convers.getElement(messageId);
    }

    /** Adds the message unless one with its id is there already; false then. */
    public boolean addMessage(MMessage message) {
        synchronized (convers) {
            if (getMessageById(message.id) != null)
                return false;
            convers.add(message);
            return true;
        }
    }

    public int indexOf(MMessage message) {
        return convers.indexOf(message);
    }

    public void addMember(MMember member) {
        members.add(member);
    }

    /** Removes the member whose user has the given id. */
    public void removeMember(String userId) {
        for (MMember member : new Vector<>(members)) {
            if (member.user != null && userId != null && userId.equals(member.user.id))
                members.remove(member);
        }
    }

    public void setLastActiveAt(long time) {
        lastActiveAt = time;
    }

    public long getTimeOfLastActivity() {
        return lastActiveAt;
    }

    /** Takes over what a newer copy of this conversation (from the server) says. */
    public void merge(MConversation other) {
        if (other == null || other == this)
            return;
        if (other.name != null)
            name = other.name;
        if (other.profileImageUrl != null)
            profileImageUrl = other.profileImageUrl;
        if (other.lastMessage != null)
            lastMessage = other.lastMessage;
        if (other.updatedTime != null)
            updatedTime = other.updatedTime;
        if (other.lastActiveAt > lastActiveAt)
            lastActiveAt = other.lastActiveAt;
        if (other.creatorID != null)
            creatorID = other.creatorID;
        if (other.otherUserID != null)
            otherUserID = other.otherUserID;
        isUnread = other.isUnread;
        hasDefaultPhoto = other.hasDefaultPhoto;
        isMute = other.isMute;
        muteEndTime = other.muteEndTime;
        isChatPinned = other.isChatPinned;
        hasImportantMessage = other.hasImportantMessage;
        importantMessageCount = other.importantMessageCount;
        if (other.memberTotalCount > 0)
            memberTotalCount = other.memberTotalCount;
    }
}
