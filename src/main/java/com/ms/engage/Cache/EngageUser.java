/*
 * Represents a colleague or the signed-in user, with identity, contact details and the many
 * profile sections the profile screens read. Phone lookups scan the phone list by type text. merge
 * folds a newer copy into this instance without losing values the copy lacks. Equality and hashing
 * go by id alone. It also serves as a Mentionable, giving its name as the primary text.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import com.ms.engage.mentions.Mentionable;
import com.ms.engage.model.CoreValue;

import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.model.MUser;

/** A colleague (or the signed-in user, Engage.myUser): who they are, how to reach them, their profile. */
public class EngageUser extends MUser implements Mentionable {
    public String imageUrl;
    public boolean hasDefaultPhoto;
    public Drawable profileImage;
    public String userType;
    public String emailId;
    public String conversationId;
    public String userRole;
    public int bgColor;
    public String currentLevel;
    public String customStatus;
    public com.ms.engage.model.CustomStatusModel customStatusModel;
    public boolean isDetailsAvailable;
    public String serverEmailId;
    public String userHumanMentionName;
    public String userMentionName;
    public String IAmFollowing;
    public String TotalPoints;
    public String additionalInfo;
    public Vector<Address> address = new Vector<>();
    public String aka;
    public Vector badges = new Vector();
    public String bannerColor;
    public String bannerUrl;
    public String contactId;
    public String currentPoints;
    public Vector<Fax> fax = new Vector<>();
    public String followerCount;
    public String followingCount;
    public String followingMe;
    public ArrayList<ProfileData> fullProfile = new ArrayList<>();
    public boolean isLastLevel;
    public Vector<Phone> phone = new Vector<>();
    public String platform;
    public String pointsToClearNextLevel;
    public String title;
    public String aboutMe;
    public Vector<KeyValue> aboutMeVector = new Vector<>();
    public Vector<KeyValue> additionalInfoVector = new Vector<>();
    public String badgeImage;
    public Vector<KeyValue> colleagueInfoGroupsVector = new Vector<>();
    public Vector<KeyValue> contactDetailsVector = new Vector<>();
    public ArrayList<CoreValue> coreValues = new ArrayList<>();
    public String currentLevelImgUrl;
    public Vector<KeyValue> educationVector = new Vector<>();
    public Vector<EmailAddress> email = new Vector<>();
    public Vector<KeyValue> experienceVector = new Vector<>();
    public boolean isDeactivated;
    public boolean isOutOfNetwork;
    public boolean isSameLocation;
    public String locationName;
    public int officeCardRequestSent;
    public Vector<KeyValue> overviewVector = new Vector<>();
    public Vector<KeyValue> personalDetailsVector = new Vector<>();
    public Vector<KeyValue> profBioVector = new Vector<>();
    public int rewardPointAllocated;
    public int rewardPointReceived;
    public KeyValue socialMediaHandle;
    public Vector<KeyValue> titleAboutMeVector = new Vector<>();
    public Vector<KeyValue> titleAdditionalInfoVector = new Vector<>();
    public Vector<KeyValue> titleContactDetailsVector = new Vector<>();
    public Vector<KeyValue> titleEducationVector = new Vector<>();
    public Vector<KeyValue> titleExperienceVector = new Vector<>();
    public Vector<KeyValue> titleOverviewVector = new Vector<>();
    public Vector<KeyValue> titlePersonalDetailsVector = new Vector<>();
    public Vector<KeyValue> titleProfBioVector = new Vector<>();
    public String userID;

    private boolean isBlock;
    private boolean isInnerCircle;

    /**
     * userID starts equal to id; merge updates neither.
     */
    public EngageUser(String id, String name) {
        this.id = id;
        this.userID = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPrimaryText() {
        return name;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.PARTIAL_NAME_DELETE;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }

    public boolean isInnerCircle() {
        return isInnerCircle;
    }

    public void setInnerCircle(boolean innerCircle) {
        isInnerCircle = innerCircle;
    }

    /** The number of the first phone whose type names a mobile, or null. */
    public String getWorkMobile() {
        // Matching ignores case and finds the word anywhere in the type, so a phone typed "Work
        // Mobile" is returned here and also by getWorkPhone.
        return phoneOfType("mobile");
    }

    /** The number of the first phone whose type names work or office, or null. */
    public String getWorkPhone() {
        // All phones are scanned for work before any for office: with [Office 111, Work 222] the
        // result is 222, and with neither it is null.
        String number = phoneOfType("work");
        return number != null ? number : phoneOfType("office");
    }

    private String phoneOfType(String type) {
        for (Phone p : phone) {
            // Phones without a type are skipped; the first match in list order wins.
            if (p.type != null && p.type.toLowerCase().contains(type))
                return p.number;
        }
        return null;
    }

    /** Takes over what a newer copy of this user says; values the copy lacks are kept. */
    public void merge(EngageUser other) {
        // A null copy or the same instance changes nothing.
        if (other == null || other == this)
            return;
        if (other.name != null)
            name = other.name;
        if (other.imageUrl != null)
            imageUrl = other.imageUrl;
        if (other.emailId != null)
            emailId = other.emailId;
        if (other.userType != null)
            userType = other.userType;
        if (other.userRole != null)
            userRole = other.userRole;
        if (other.conversationId != null)
            conversationId = other.conversationId;
        if (other.userMentionName != null)
            userMentionName = other.userMentionName;
        if (other.userHumanMentionName != null)
            userHumanMentionName = other.userHumanMentionName;
        if (other.title != null)
            title = other.title;
        if (other.aboutMe != null)
            aboutMe = other.aboutMe;
        if (other.platform != null)
            platform = other.platform;
        // presence goes with presenceStr: both are taken only when the copy has a presence text.
        if (other.presenceStr != null) {
            presence = other.presence;
            presenceStr = other.presenceStr;
        }
        if (other.customStatus != null)
            customStatus = other.customStatus;
        if (other.customStatusModel != null)
            customStatusModel = other.customStatusModel;
        if (other.followingMe != null)
            followingMe = other.followingMe;
        if (other.IAmFollowing != null)
            IAmFollowing = other.IAmFollowing;
        if (other.bannerUrl != null)
            bannerUrl = other.bannerUrl;
        if (other.bannerColor != null)
            bannerColor = other.bannerColor;
        // A non-empty list is taken as the copy's own instance, so both users then share it; an
        // empty list keeps the current one.
        if (!other.phone.isEmpty())
            phone = other.phone;
        if (!other.fax.isEmpty())
            fax = other.fax;
        if (!other.address.isEmpty())
            address = other.address;
        if (!other.email.isEmpty())
            email = other.email;
        if (!other.fullProfile.isEmpty())
            fullProfile = other.fullProfile;
        if (!other.badges.isEmpty())
            badges = other.badges;
        // These two are taken as they are, so a copy's false clears them.
        hasDefaultPhoto = other.hasDefaultPhoto;
        isDeactivated = other.isDeactivated;
        // Only ever turns on: a copy without details does not clear it.
        if (other.isDetailsAvailable)
            isDetailsAvailable = true;
        // An activeAt of 0 counts as unknown, and this user's value is kept.
        if (other.activeAt != 0)
            activeAt = other.activeAt;
    }

    @Override
    public boolean equals(Object o) {
        // Only id counts, so two instances with the same id are equal; a user whose id is null
        // equals no user.
        return o instanceof EngageUser && id != null && id.equals(((EngageUser) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id's hash, or 0 for a null id.
        return id == null ? 0 : id.hashCode();
    }
}
