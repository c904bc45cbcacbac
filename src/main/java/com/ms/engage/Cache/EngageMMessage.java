/*
 * Holds one chat message with its delivery and reaction state. The constructor sets only identity,
 * content and time. merge folds a server copy into the cached instance and keeps local fields such
 * as play and countdown state. getAckStatus turns a one-letter acknowledgement type into the
 * ackStatus scale the class comment gives.
 */
package com.ms.engage.Cache;

import com.ms.engage.communication.ThreadTask;

import java.util.ArrayList;

import ms.imfusion.model.MMessage;

/**
 * A chat message: sender, time, text (data) and kind, its delivery state (ackStatus: 0 sending,
 * 1 failed, 2 sent, 3 delivered, 4 queued), acknowledgements, reactions and attached file.
 */
public class EngageMMessage extends MMessage {

    /** A file of the user's space that a message points at. */
    public static class SpaceFile {
        public String fileId;
        public String fileName;
        public String extType;
        public String contentType;
    }

    public MFile mfile;
    public String sender;
    public int messageAckType;
    public int ackStatus;
    public boolean haveIAcked;
    public long dateTime;
    public byte type;
    public byte subType;
    public int bubbleUIFileType;
    public String fromUserName;
    public boolean isDeleted;
    public int isPlaying;
    public String anim;
    public IntegrationMessage integrationMessage;
    public int messageAckCount;
    public String senderImageUrl;
    /**
     * transient: left out of Java serialization of this message.
     */
    public transient ThreadTask task;
    public long countDownTime;
    public int playtime;
    public String strDateTime;
    public int viewId;
    public boolean isVideoConversionShow;
    public String mLink;
    public long countDownStoppedAt;
    public int hahaCount;
    public long lastTimeMsgAcked;
    public int likeCount;
    public int sadCount;
    public int superLikeCount;
    public String updatedAt;
    public int wowCount;
    public int yayCount;
    public ArrayList<SpaceFile> fileIdList = new ArrayList<>();
    public int isDataStoredInDB;
    public boolean isHaha;
    public boolean isLiked;
    public boolean isReadShow;
    public boolean isSad;
    public boolean isSuperliked;
    public boolean isWow;
    public boolean isYay;
    public byte platform;

    /**
     * id and data are inherited fields; every other field keeps its Java default until set
     * elsewhere.
     */
    public EngageMMessage(String sender, String id, byte[] data, byte type, byte subType, long dateTime, String fromUserName) {
        this.sender = sender;
        this.id = id;
        this.data = data;
        this.type = type;
        this.subType = subType;
        this.dateTime = dateTime;
        this.fromUserName = fromUserName;
    }

    /** The delivery state an acknowledgement of the given type letter means. */
    public static int getAckStatus(String type) {
        // A null type counts as sending (0), as does any unknown letter; matching ignores case, so
        // "s" gives 2.
        if (type == null)
            return 0;
        switch (type.toUpperCase()) {
            case "S":
                return 2;
            case "D":
            case "R":
            case "F":
            case "A":
                return 3;
            case "E":
                return 1;
            default:
                return 0;
        }
    }

    /** Takes over what the server's copy of this message says; local play and upload state stay. */
    public void merge(EngageMMessage other) {
        // A null copy or the same instance leaves the message unchanged.
        if (other == null || other == this)
            return;
        if (other.data != null)
            this.data = other.data;
        this.type = other.type;
        this.subType = other.subType;
        if (other.dateTime != 0)
            this.dateTime = other.dateTime;
        if (other.fromUserName != null)
            this.fromUserName = other.fromUserName;
        if (other.senderImageUrl != null)
            this.senderImageUrl = other.senderImageUrl;
        if (other.mfile != null)
            this.mfile = other.mfile;
        // Status only rises, except that a queued message (4) takes any sent or later state: 4
        // with a copy of 2 becomes 2, 2 with a copy of 1 stays 2, and 0 with a copy of 1 becomes
        // 1.
        if (other.ackStatus > this.ackStatus || (this.ackStatus == 4 && other.ackStatus >= 2))
            this.ackStatus = other.ackStatus;
        // Acknowledgement and reaction fields are taken as they are, zeros and false included, so
        // the copy's counts replace the local ones.
        this.messageAckType = other.messageAckType;
        this.messageAckCount = other.messageAckCount;
        this.haveIAcked = other.haveIAcked;
        this.isDeleted = other.isDeleted;
        this.likeCount = other.likeCount;
        this.superLikeCount = other.superLikeCount;
        this.hahaCount = other.hahaCount;
        this.yayCount = other.yayCount;
        this.wowCount = other.wowCount;
        this.sadCount = other.sadCount;
        this.isLiked = other.isLiked;
        this.isSuperliked = other.isSuperliked;
        this.isHaha = other.isHaha;
        this.isYay = other.isYay;
        this.isWow = other.isWow;
        this.isSad = other.isSad;
        // Like the text and sender fields above, updatedAt is kept when the copy lacks it.
        if (other.updatedAt != null)
            this.updatedAt = other.updatedAt;
    }

    @Override
    public String toString() {
        // Decodes the text bytes with the platform's default charset; gives empty text when there
        // is no data.
        return data == null ? "" : new String(data);
    }
}
