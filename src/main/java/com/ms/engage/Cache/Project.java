/*
 * Project models a team as a group conversation: it extends MConversation, and every constructor
 * chains to one that marks it as a group. Each instance holds its settings, module flags and seven
 * feed lists. The static fields (the master feed map and the idea and campaign lists) are single
 * caches shared by all teams. merge brings an existing instance up to date from a newer copy, and
 * editProjectFeed pushes an edited feed's text into every list and into the master map. As a
 * Mentionable, a team shows its name as the mention text.
 */
package com.ms.engage.Cache;

import android.graphics.drawable.Drawable;

import com.ms.engage.mentions.Mentionable;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

/** A team (group, project or department): a group conversation with its settings, modules and feed lists. */
public class Project extends MConversation implements Mentionable {
    public boolean isMyGroup;
    public boolean isPrivate;
    public boolean isSecret;
    public boolean hasGuestUsers;
    public String description;
    public boolean isArchived;
    public boolean isCalendarEnabled;
    public boolean isChatEnabled;
    public boolean isIdeaEnabled;
    public int uploadAccess;
    public boolean isGuestEnabled;
    public boolean isPinned;
    public boolean isPostEnabled;
    public ArrayList<Feed> primaryTeamfeeds = new ArrayList<>();
    public String teamHumanMention;
    public boolean isReadOnlyAccessForGuest;
    public boolean isTaskEnabled;
    public boolean isWikiEnabled;
    /**
     * masterTeamFeedsList is static and shared by all teams; editProjectFeed looks it up by feed
     * id.
     */
    public static HashMap<String, Feed> masterTeamFeedsList = new HashMap<>();
    public int notificationSetting;
    public String pageLable;
    /**
     * Like the other static idea lists, this is one list for the whole app and not one per team.
     */
    public static MModelVector<IdeaCampaign> teamIdeaCampaignListLite = new MModelVector<>();
    public boolean canGuestDoChat;
    public boolean canGuestInviteMembers;
    public String emailID;
    public boolean isMentionEnabled;
    public boolean isOpportunity;
    public String landingPage;
    public int landingPageIndex;
    public ArrayList<Feed> mentionTeamfeeds = new ArrayList<>();
    public ArrayList<String> modulePrefs = new ArrayList<>();
    public ArrayList<Feed> pinnedTeamFeeds = new ArrayList<>();
    public ArrayList<Post> posts = new ArrayList<>();
    public Drawable profileImage;
    public ArrayList<Feed> secondaryTeamfeeds = new ArrayList<>();
    public ArrayList<Feed> unreadTeamFeeds = new ArrayList<>();
    public ArrayList<EngageNotification> allTeamNotificationsList = new ArrayList<>();
    public boolean canEdit;
    public boolean canGuestCreateTask;
    public int canPost;
    public boolean canPostAnnouncement;
    public String completionDate;
    public String defalutMembership;
    public boolean isFileEnabled;
    public boolean isMemberEnabled;
    public boolean isOfficeLocationGrp;
    public boolean isPageEnabled;
    public boolean isWallEnabled;
    public String mlink;
    public ArrayList<Feed> myFeedsTeamfeeds = new ArrayList<>();
    public ArrayList<Feed> recommendTeamFeeds = new ArrayList<>();
    public String rewardPoints;
    public String startDate;
    public static MModelVector<IdeaCampaign> teamIdeaCampaignList = new MModelVector<>();
    public static MModelVector<Idea> teamIdeaList = new MModelVector<>();
    public String teamMention;
    public String title;

    public Project(String id) {
        // A team made from an id alone gets an empty name, not null.
        this(id, "");
    }

    public Project(String id, String name) {
        super(id, name, 0);
        // Every constructor chains here, so each Project starts as a group.
        this.isGroup = true;
    }

    /** The team of a group conversation that was cached as a plain conversation: a chat. */
    public Project(MConversation conversation) {
        this(conversation.id, conversation.name);
        // The argument's static type is MConversation, so this call resolves to the inherited
        // merge, not merge(Project); team settings held by a Project argument are not copied.
        merge(conversation);
        this.isChatEnabled = true;
        // The team shares the conversation's convers and members objects by reference, so changes
        // through either object are seen by both.
        this.convers = conversation.convers;
        this.members = conversation.members;
    }

    /** A team of a (legacy) answer, by its two-letter keys. */
    public Project(HashMap map) {
        // Only "OI" (the id) and "ME" (the name) are read. A missing "ME" leaves the name null,
        // unlike the empty name of the id-only constructor.
        this((String) map.get("OI"), (String) map.get("ME"));
    }

    public String getId() {
        return id;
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

    /** Replaces the text of the team's copy of an edited feed in each of its feed lists. */
    public void editProjectFeed(Feed feed, boolean isEdited, String message) {
        // Matching is by id, so feeds with a null id are skipped, and a feed that appears in
        // several lists is updated in each of them. For example, a feed in both the pinned and the
        // unread lists gets the new message twice, once per list entry.
        for (ArrayList<Feed> list : feedLists()) {
            for (Feed f : list) {
                if (f.id != null && f.id.equals(feed.id)) {
                    f.feedMessage = message;
                    f.isEdited = isEdited;
                }
            }
        }
        // The master entry is updated only if it exists; an unknown feed is not added to the map.
        Feed cached = masterTeamFeedsList.get(feed.id);
        if (cached != null) {
            cached.feedMessage = message;
            cached.isEdited = isEdited;
        }
    }

    private ArrayList<ArrayList<Feed>> feedLists() {
        // The method returns the live list fields, so edits change the team's own lists. A new
        // feed list that is not added here will not receive edits.
        ArrayList<ArrayList<Feed>> lists = new ArrayList<>();
        lists.add(primaryTeamfeeds);
        lists.add(secondaryTeamfeeds);
        lists.add(mentionTeamfeeds);
        lists.add(pinnedTeamFeeds);
        lists.add(unreadTeamFeeds);
        lists.add(myFeedsTeamfeeds);
        lists.add(recommendTeamFeeds);
        return lists;
    }

    /** Takes over what a newer copy of this team says (its settings and modules). */
    public void merge(Project other) {
        // super.merge runs even when other is this; the guard below skips only the team fields.
        super.merge(other);
        if (other == this)
            return;
        // isGroup is set again after super.merge, so the merged object stays a group.
        this.isGroup = true;
        this.teamType = other.teamType;
        this.isMyGroup = other.isMyGroup;
        this.isPrivate = other.isPrivate;
        this.isSecret = other.isSecret;
        this.isArchived = other.isArchived;
        this.isOpportunity = other.isOpportunity;
        this.isPinned = other.isPinned;
        this.isTeamAdmin = other.isTeamAdmin;
        this.hasGuestUsers = other.hasGuestUsers;
        this.convSubType = other.convSubType;
        // A null in the newer copy keeps the old value, but an empty string overwrites it.
        if (other.description != null)
            this.description = other.description;
        if (other.emailID != null)
            this.emailID = other.emailID;
        if (other.mlink != null)
            this.mlink = other.mlink;
        if (other.pageLable != null)
            this.pageLable = other.pageLable;
        // landingPageIndex is only taken together with landingPage, so the pair always comes from
        // the same copy.
        if (other.landingPage != null) {
            this.landingPage = other.landingPage;
            this.landingPageIndex = other.landingPageIndex;
        }
        // An empty list keeps the old prefs, and a non-empty one is shared by reference rather
        // than copied.
        if (!other.modulePrefs.isEmpty())
            this.modulePrefs = other.modulePrefs;
        // a team list's copy (parseTeam: its kind and modules) fills an entry without details, as the chat list makes one
        if (other.isDetailsAvailable || !isDetailsAvailable && other.convSubType != null && !other.convSubType.isEmpty()) {
            // For example, if this team already has details and the newer copy has
            // isDetailsAvailable false but a convSubType, the block is skipped and the detailed
            // module flags survive.
            this.isDetailsAvailable = other.isDetailsAvailable;
            this.isPostEnabled = other.isPostEnabled;
            this.isMentionEnabled = other.isMentionEnabled;
            this.isChatEnabled = other.isChatEnabled;
            this.isIdeaEnabled = other.isIdeaEnabled;
            this.isCalendarEnabled = other.isCalendarEnabled;
            this.isWikiEnabled = other.isWikiEnabled;
            this.isTaskEnabled = other.isTaskEnabled;
            this.isFileEnabled = other.isFileEnabled;
            this.isMemberEnabled = other.isMemberEnabled;
            this.isPageEnabled = other.isPageEnabled;
            this.isWallEnabled = other.isWallEnabled;
            this.isGuestEnabled = other.isGuestEnabled;
            this.uploadAccess = other.uploadAccess;
            this.notificationSetting = other.notificationSetting;
            this.canPost = other.canPost;
            this.canEdit = other.canEdit;
            this.canInviteMembers = other.canInviteMembers;
            this.otherUsersCanJoin = other.otherUsersCanJoin;
        }
    }

    @Override
    public boolean equals(Object o) {
        // A Project equals any MConversation with the same non-null id, including a plain
        // conversation of that team.
        return o instanceof MConversation && id != null && id.equals(((MConversation) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
