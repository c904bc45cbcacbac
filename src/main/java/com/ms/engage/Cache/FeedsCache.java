/*
 * Keeps every loaded feed in memory: a master table from feed id to one Feed object, plus one
 * static list per screen or tab that holds those same objects. Most add methods pass the incoming
 * feed through cache(), which stores it or merges it into the object already held for that id, and
 * then through insert(), which keeps each list free of duplicates. Edits, push updates (likes,
 * votes, comments, attachments) and flag changes look the feed up in the master table and change
 * it in place, so every list holding it shows the change; unknown ids are ignored. All state is
 * static and survives until init() clears it.
 */
package com.ms.engage.Cache;

import com.ms.engage.Engage;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * The feeds the screens show, by list (tab), and the master table of every cached feed by id.
 * The feed-list answers and the push channel add to it, the screens read and edit it.
 */
public class FeedsCache {

    /**
     * The single object per id that the add methods place into lists; removing an entry here alone
     * (removeFeedFromMaster) leaves the object in whatever lists hold it.
     */
    private static final HashMap<String, Feed> masterFeedsList = new HashMap<>();

    /**
     * addFeed puts a feed into exactly one of these two, by statusType, and also into myFeedsList.
     */
    public static ArrayList<Feed> primaryFeedsList = new ArrayList<>();
    public static ArrayList<Feed> secondaryFeedsList = new ArrayList<>();
    /**
     * Filled by addwhatsNewFeed and emptied by removeWhatsNewFeed and emptyWhatsNewFeeds, which
     * also clear each feed's isUnseen flag.
     */
    public static ArrayList<Feed> unreadPrimaryFeedsList = new ArrayList<>();
    public static ArrayList<Feed> unreadSecondaryFeedsList = new ArrayList<>();
    public static ArrayList<Feed> myFeedsList = new ArrayList<>();
    public static ArrayList<Feed> myUnreadFeedsList = new ArrayList<>();
    public static ArrayList<Feed> myMentionedFeedsList = new ArrayList<>();
    public static ArrayList<Feed> unreadmyMentionedFeedsList = new ArrayList<>();
    public static ArrayList<Feed> myWatchedFeedsList = new ArrayList<>();
    public static ArrayList<Feed> myWallFeedsList = new ArrayList<>();
    public static ArrayList<Feed> colleaguesFeedsList = new ArrayList<>();
    public static ArrayList<Feed> colleagueAwardFeedList = new ArrayList<>();
    public static ArrayList<Feed> recommendedFeedsList = new ArrayList<>();
    public static ArrayList<Feed> companyNewsFeedsList = new ArrayList<>();
    public static ArrayList<Feed> recognitionFeedList = new ArrayList<>();
    public static ArrayList<Feed> hashTagsFeeds = new ArrayList<>();
    public static ArrayList<Feed> allGreetring = new ArrayList<>();
    public static ArrayList<Feed> allQuestions = new ArrayList<>();
    public static ArrayList<Feed> answeredQuestions = new ArrayList<>();
    public static ArrayList<Feed> unansweredQuestions = new ArrayList<>();
    public static ArrayList<Feed> pinnedQuestions = new ArrayList<>();
    public static ArrayList<Feed> postAll = new ArrayList<>();
    public static ArrayList<Feed> postAnnouncement = new ArrayList<>();
    public static ArrayList<Feed> postMustRead = new ArrayList<>();
    public static ArrayList<Feed> postPinned = new ArrayList<>();
    public static ArrayList<Feed> postArchivedList = new ArrayList<>();
    /**
     * Mailbox lists for direct messages; they share the master table with ordinary feeds, keyed by
     * the same id field.
     */
    public static ArrayList<Feed> directMessagesList = new ArrayList<>();
    public static ArrayList<Feed> unreadDirectMessagesList = new ArrayList<>();
    public static ArrayList<Feed> pinnedDirectMessagesList = new ArrayList<>();
    public static ArrayList<Feed> archivedDirectMessagesList = new ArrayList<>();
    public static ArrayList<Feed> draftDirectMessagesList = new ArrayList<>();
    public static ArrayList<Feed> approvalsDirectMessagesList = new ArrayList<>();
    /** Watched feeds by sub-category. */
    public static HashMap<String, ArrayList<Feed>> filterWatchedFeedsList = new HashMap<>();
    /** Feeds marked read on screen, by id, until the server is told (value: the feed or ""). */
    public static HashMap<String, Object> unreadFeedsList = new HashMap<>();
    public static ArrayList<String> unreadFeedIds = new ArrayList<>();
    /** Feed id -> ids of the comments pushed for it. */
    public static HashMap<String, Vector<String>> pushFeedsIdTable = new HashMap<>();
    public static MModelVector<Feed> tempCommentFeed = new MModelVector<>();
    public static Feed tempFeed;

    /**
     * init() leaves these flags as they are; only the lists and tables are cleared.
     */
    public static boolean directMessagesParsed;
    public static boolean isUnreadDirectMessagesParsed;
    public static boolean isPinnedDirectMessagesParsed;
    public static boolean isArchiveDirectMessagesParsed;
    public static boolean isDraftDirectMessagesParsed;
    public static boolean isActionItemDirectMessagesParsed;
    public static boolean isAllPostParse;
    public static boolean isAnnouncementPostParse;
    public static boolean isMustReadPostParse;
    public static boolean isArchivedPostParse;
    public static boolean isPinnedPostParse;

    /**
     * Created on the first getInstance call; since all data is static, every instance would see
     * the same lists anyway.
     */
    private static FeedsCache _instance;

    public static FeedsCache getInstance() {
        if (_instance == null)
            _instance = new FeedsCache();
        return _instance;
    }

    /**
     * Returns the live map itself, so changes a caller makes to it change the cache.
     */
    public static HashMap<String, Feed> getMasterFeedsList() {
        return masterFeedsList;
    }

    /** Empties every list (sign-out, another user). */
    public void init() {
        masterFeedsList.clear();
        // allLists() also yields the per-sub-category watched lists, so those inner lists are
        // emptied before the map holding them is cleared below.
        for (ArrayList<Feed> list : allLists())
            list.clear();
        filterWatchedFeedsList.clear();
        unreadFeedsList.clear();
        unreadFeedIds.clear();
        pushFeedsIdTable.clear();
        tempCommentFeed.clear();
        tempFeed = null;
    }

    /**
     * Builds a fresh list of references on each call, so sub-category watched lists added to
     * filterWatchedFeedsList later are included on later calls.
     */
    private static ArrayList<ArrayList<Feed>> allLists() {
        ArrayList<ArrayList<Feed>> lists = new ArrayList<>();
        ArrayList<Feed>[] all = new ArrayList[]{primaryFeedsList, secondaryFeedsList, unreadPrimaryFeedsList,
                unreadSecondaryFeedsList, myFeedsList, myUnreadFeedsList, myMentionedFeedsList, unreadmyMentionedFeedsList,
                myWatchedFeedsList, myWallFeedsList, colleaguesFeedsList, colleagueAwardFeedList, recommendedFeedsList,
                companyNewsFeedsList, recognitionFeedList, hashTagsFeeds, allGreetring, allQuestions, answeredQuestions,
                unansweredQuestions, pinnedQuestions, postAll, postAnnouncement, postMustRead, postPinned, postArchivedList,
                directMessagesList, unreadDirectMessagesList, pinnedDirectMessagesList, archivedDirectMessagesList,
                draftDirectMessagesList, approvalsDirectMessagesList};
        for (ArrayList<Feed> list : all)
            lists.add(list);
        lists.addAll(filterWatchedFeedsList.values());
        return lists;
    }

    /**
     * A null id yields null without looking in the table.
     */
    public Feed getFeed(String id) {
        return id == null ? null : masterFeedsList.get(id);
    }

    /**
     * Replaces any entry with the same id outright, without the merge cache() does, so lists still
     * holding the old object keep it.
     */
    public void addFeedToMaster(Feed feed) {
        masterFeedsList.put(feed.id, feed);
    }

    public void removeFeedFromMaster(Feed feed) {
        masterFeedsList.remove(feed.id);
    }

    /**
     * The cached feed with the feed's id, updated from it, or the feed itself, now cached. Every list
     * holds the one cached object per id.
     */
    private Feed cache(Feed feed) {
        // Example: a list holds object A with id "5" and a new object B with id "5" arrives;
        // A.merge(B) runs and A is returned, so insert finds A already present and the list keeps
        // one entry for the id.
        Feed cached = masterFeedsList.get(feed.id);
        // An unknown id, or the very object already cached, is simply stored and returned
        // unchanged.
        if (cached == null || cached == feed) {
            masterFeedsList.put(feed.id, feed);
            return feed;
        }
        cached.merge(feed);
        return cached;
    }

    /** Puts the feed into the list at index (or at the end when index is beyond it), once. */
    private static void insert(ArrayList<Feed> list, Feed feed, int index) {
        // indexOf compares with equals; a feed already present is replaced at its current position
        // and the requested index is ignored.
        int at = list.indexOf(feed);
        if (at != -1) {
            list.set(at, feed);
            return;
        }
        // The index is clamped into the list: -3 becomes 0, and 10 on a list of 4 becomes 4, the
        // end.
        list.add(Math.max(0, Math.min(index, list.size())), feed);
    }

    /** A feed of the main list (primary or secondary by its statusType, primary when unknown). */
    public void addFeed(Feed feed, int index) {
        feed = cache(feed);
        // statusType 2 selects the secondary list; any other value, including an unset one,
        // selects the primary list.
        insert(feed.statusType == 2 ? secondaryFeedsList : primaryFeedsList, feed, index);
        insert(myFeedsList, feed, index);
    }

    /** A new feed that the user has not seen yet (what's new). */
    public void addwhatsNewFeed(Feed feed, int index) {
        feed = cache(feed);
        insert(feed.statusType == 2 ? unreadSecondaryFeedsList : unreadPrimaryFeedsList, feed, index);
        insert(myUnreadFeedsList, feed, index);
    }

    public void addWallFeed(Feed feed, int index) {
        insert(myWallFeedsList, cache(feed), index);
    }

    public void addNotificationFeed(Feed feed) {
        // Only messages that pass the mention check are cached and listed, always at the top; any
        // other feed is not cached at all.
        if (Utility.checkForMention(feed.feedMessage))
            insert(myMentionedFeedsList, cache(feed), 0);
    }

    /** A feed of a colleague's wall; isMyWall also puts it on the user's own wall. */
    public void addColleaguesFeed(Feed feed, int index, boolean isMyWall) {
        feed = cache(feed);
        insert(colleaguesFeedsList, feed, index);
        // The same cached object goes into both lists at the same requested index.
        if (isMyWall)
            insert(myWallFeedsList, feed, index);
    }

    public void addWatchedFeed(Feed feed, int index) {
        feed = cache(feed);
        // The flag is set on the cached object, so every list showing this feed sees it as
        // watched.
        feed.isWatched = true;
        insert(myWatchedFeedsList, feed, index);
    }

    public void addWatchedDMFeed(Feed feed, int index) {
        // Direct messages go into the same watched list as ordinary feeds.
        addWatchedFeed(feed, index);
    }

    public void addFilteredWatchedFeed(Feed feed, ArrayList<Feed> list, int index) {
        // A null list is created and registered under the feed's watchedSubCategory; a list passed
        // in is used as given, and only other methods reach it if it is one of this map's values.
        if (list == null) {
            list = new ArrayList<>();
            filterWatchedFeedsList.put(feed.watchedSubCategory, list);
        }
        insert(list, cache(feed), index);
    }

    public void removeWatchedFeed(Feed feed) {
        // The flag is cleared on the object passed in; removal from the list compares with equals.
        feed.isWatched = false;
        myWatchedFeedsList.remove(feed);
    }

    public void removeFilteredWatchedFeed(Feed feed) {
        for (ArrayList<Feed> list : filterWatchedFeedsList.values())
            list.remove(feed);
    }

    public void removeMentionFeed(Feed feed) {
        myMentionedFeedsList.remove(feed);
        unreadmyMentionedFeedsList.remove(feed);
    }

    /** Removes the feed with the id from the given list (a read feed leaves an unread list). */
    public void removeFeedFromCollection(String feedId, ArrayList<Feed> list) {
        // An id absent from the master table leaves the list untouched, even if the list holds a
        // feed with that id.
        Feed feed = getFeed(feedId);
        if (feed != null)
            list.remove(feed);
    }

    /** Removes the feed from every list and from the master table. */
    public void deleteFeed(String feedId) {
        // Removal from the master table comes first; if the id is not there, no list is searched.
        Feed feed = masterFeedsList.remove(feedId);
        if (feed == null)
            return;
        // Covers the screen lists and the watched sub-category lists; the unread-id tables and
        // pushFeedsIdTable are not touched.
        for (ArrayList<Feed> list : allLists())
            list.remove(feed);
    }

    /**
     * Only the archived list changes; the master table and other lists keep the feed.
     */
    public void deleteArchiveFeed(Feed feed) {
        postArchivedList.remove(feed);
    }

    /**
     * An unknown id reads as not updating.
     */
    public boolean isUpdating(String feedId) {
        Feed feed = getFeed(feedId);
        return feed != null && feed.isUpdating;
    }

    public void updateIsUpdatingFlag(String feedId, boolean isUpdating) {
        Feed feed = getFeed(feedId);
        if (feed != null)
            feed.isUpdating = isUpdating;
    }

    public void updateIsUnseenFlag(String feedId, boolean isUnseen) {
        Feed feed = getFeed(feedId);
        if (feed != null)
            feed.isUnseen = isUnseen;
    }

    /** A pushed removal from what's new: the feed leaves the unread lists. */
    public void removeWhatsNewFeed(String feedId, HashMap hm) {
        Feed feed = getFeed(feedId);
        if (feed == null)
            return;
        // The flag is cleared on the shared object first, so any other list still holding it shows
        // the feed as seen.
        feed.isUnseen = false;
        unreadPrimaryFeedsList.remove(feed);
        unreadSecondaryFeedsList.remove(feed);
        myUnreadFeedsList.remove(feed);
        unreadmyMentionedFeedsList.remove(feed);
    }

    /** A pushed "what's new cleared": every unread list is emptied. */
    public void emptyWhatsNewFeeds(HashMap hm) {
        // A feed in several of these lists has its flag cleared once per list, which leaves the
        // same result.
        for (ArrayList<Feed> list : new ArrayList[]{unreadPrimaryFeedsList, unreadSecondaryFeedsList, myUnreadFeedsList, unreadmyMentionedFeedsList}) {
            for (Feed feed : list)
                feed.isUnseen = false;
            list.clear();
        }
    }

    public boolean checkIfWhatsNewFeed(String feedId) {
        Feed feed = getFeed(feedId);
        return feed != null && (unreadPrimaryFeedsList.contains(feed) || unreadSecondaryFeedsList.contains(feed) || myUnreadFeedsList.contains(feed));
    }

    /** The feed's text after an edit, and the edited mark. */
    public void editFeed(Feed feed, boolean isEdited, String message) {
        // When the feed is not cached, the edit lands on the object passed in and nothing is
        // cached.
        Feed cached = getFeed(feed.id);
        if (cached == null)
            cached = feed;
        // Both the short and the full message take the same new text.
        cached.feedMessage = message;
        cached.fullFeedMessage = message;
        cached.isEdited = isEdited;
    }

    /**
     * These variants all edit the one cached object through editFeed, so every list holding it
     * shows the new text.
     */
    public void editWallFeed(Feed feed, boolean isEdited, String message) {
        editFeed(feed, isEdited, message);
    }

    public void editColleaguesFeed(Feed feed, boolean isEdited, boolean isMyWall, String message) {
        editFeed(feed, isEdited, message);
    }

    public void editDirectMessage(DirectMessage message, boolean isEdited, String text) {
        editFeed(message, isEdited, text);
    }

    public void approvalMessageEdit(DirectMessage message, boolean isEdited, String text) {
        editFeed(message, isEdited, text);
    }

    /** Every feed of the user gets their new photo. */
    public void updateFeedImageUrl(EngageUser user) {
        // Scans the whole master table; a user with a null id changes nothing.
        for (Feed feed : masterFeedsList.values()) {
            if (user.id != null && user.id.equals(feed.fromUserId))
                feed.imgUrl = user.imageUrl;
        }
    }

    /** Every feed of the user gets their new name. */
    public void updateFeedTitle(EngageUser user) {
        for (Feed feed : masterFeedsList.values()) {
            if (user.id != null && user.id.equals(feed.fromUserId))
                feed.name = user.name;
        }
    }

    /** A pushed like: the count of the reaction (Like when none is named) goes up. */
    public void addFeedLike(String feedId, String fromUserId, String reactionType) {
        Feed feed = getFeed(feedId);
        if (feed == null)
            return;
        // A reaction counts as the user's own only when its sender id equals Engage.felixId.
        boolean mine = Engage.felixId != null && Engage.felixId.equals(fromUserId);
        // Any reaction name not matched below, and a missing one, is counted as a Like.
        String type = reactionType == null ? "Like" : reactionType;
        switch (type) {
            case "SuperLike":
                feed.superlikeCount++;
                // The |= sets the user's flag but never clears one already set; example: a Haha
                // from someone else raises hahaCount from 3 to 4 and leaves isHaha as it was.
                feed.isSuperliked |= mine;
                break;
            case "Haha":
                feed.hahaCount++;
                feed.isHaha |= mine;
                break;
            case "Yay":
                feed.yayCount++;
                feed.isYay |= mine;
                break;
            case "Wow":
                feed.wowCount++;
                feed.isWow |= mine;
                break;
            case "Sad":
                feed.sadCount++;
                feed.isSad |= mine;
                break;
            default:
                feed.likeCount++;
                feed.isLiked |= mine;
        }
    }

    /** A pushed poll vote: the option's tally goes up, and the user's own vote is kept. */
    public void updatePoll(String feedId, String response, boolean isMine) {
        Feed feed = getFeed(feedId);
        if (feed == null || response == null)
            return;
        // The option key is the response converted by Feed.toInt; an option with no tally yet
        // starts at 1, one at 4 becomes 5.
        int option = Feed.toInt(response);
        Integer count = feed.pollOptionsValuesMap.get(option);
        feed.pollOptionsValuesMap.put(option, count == null ? 1 : count + 1);
        // The user's vote is stored as the raw response text, not the converted key.
        if (isMine)
            feed.yourVote = response;
    }

    /** A pushed comment (keys feedId, id, parent_id, fromUser, body, ...) goes into its feed at index. */
    public void insertComment(HashMap hm, String name, int index) {
        // Comments for a feed not in the master table are dropped.
        Feed feed = getFeed((String) hm.get("feedId"));
        if (feed == null)
            return;
        Comment comment = pushedComment(hm, name, feed.id);
        // A parentID of "-1" marks a top-level comment; a reply whose parent is not found goes
        // into the top-level list instead.
        Comment parent = comment.parentID.equals("-1") ? null : feed.getComment(comment.parentID);
        MModelVector<Comment> list = parent != null ? parent.childCommentList : feed.comments;
        // A comment id already in the target list is ignored, so a repeated push neither
        // duplicates it nor raises the count.
        if (list.getElement(comment.id) != null)
            return;
        // An index past the end is clamped to it: index 5 on a list of 2 inserts at position 2.
        list.insertElementAt(comment, Math.min(index, list.size()));
        // The count rises for replies as well as top-level comments.
        feed.commentCount++;
        feed.updateProperties();
    }

    /** A pushed comment on the given feed (an event reply, for example), added at the top. */
    public void addComment(HashMap hm, Feed feed, String name) {
        // Unlike insertComment, parent_id is not used to find a parent here; the comment always
        // goes at the top of the feed's own list.
        Comment comment = pushedComment(hm, name, feed.id);
        if (feed.comments.getElement(comment.id) == null) {
            feed.comments.insertElementAt(comment, 0);
            feed.commentCount++;
        }
        // Runs even when the comment was a duplicate and nothing was added.
        feed.updateProperties();
    }

    private static Comment pushedComment(HashMap hm, String name, String feedId) {
        // The timestamp is the device clock at the time of the push, in milliseconds as text, and
        // the body passes through Utility.decodeTags.
        Comment comment = new Comment((String) hm.get("id"), Utility.decodeTags((String) hm.get("body")), name, (String) hm.get("platform"),
                "" + System.currentTimeMillis(), (String) hm.get("fromUser"));
        // Concatenating with "" turns a numeric parent_id into text so it can be compared with
        // comment ids.
        if (hm.get("parent_id") != null)
            comment.parentID = "" + hm.get("parent_id");
        if (hm.get("from_user_photo_medium") != null)
            comment.senderImgURL = (String) hm.get("from_user_photo_medium");
        // Only "Y" in either case marks a system comment; a missing key gives false.
        comment.isSystem = "Y".equalsIgnoreCase((String) hm.get("isSystem"));
        return comment;
    }

    public void deleteComment(Feed feed, String commentId) {
        // The count drops only when remove returns a comment, and never below zero.
        if (feed.comments.remove(commentId) != null && feed.commentCount > 0)
            feed.commentCount--;
        feed.updateProperties();
    }

    public void addAttachmentToFeed(Attachment attachment, String feedId) {
        Feed feed = getFeed(feedId);
        // contains compares with equals, so an attachment already on the feed is not added twice.
        if (feed != null && !feed.attachments.contains(attachment))
            feed.attachments.add(attachment);
    }

    public void addAttachmentToComment(Attachment attachment, String feedId, String commentId) {
        Feed feed = getFeed(feedId);
        Comment comment = feed == null ? null : feed.getComment(commentId);
        if (comment != null && !comment.attachments.contains(attachment))
            comment.attachments.add(attachment);
    }

    /** Removes the attachment from the comment, or from the feed when commentId is "-1". */
    public void deleteAttachment(String feedId, String commentId, String attachmentId) {
        Feed feed = getFeed(feedId);
        if (feed == null)
            return;
        ArrayList<Attachment> list = feed.attachments;
        // "-1" targets the feed's own attachments; an unknown comment id changes nothing.
        if (!"-1".equals(commentId)) {
            Comment comment = feed.getComment(commentId);
            if (comment == null)
                return;
            list = comment.attachments;
        }
        // Walking backwards lets removal proceed without skipping the next element; every
        // attachment with the id goes, e.g. ids [a, b, b] minus b leaves [a].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).id != null && list.get(i).id.equals(attachmentId))
                list.remove(i);
        }
    }

    public void addDirectMessage(DirectMessage message, int index) {
        insert(directMessagesList, cache(message), index);
    }

    public void addUnreadDirectMessage(DirectMessage message, int index) {
        insert(unreadDirectMessagesList, cache(message), index);
    }

    public void addDirectMessagetoDraft(DirectMessage message, int index) {
        // Only this add method ignores a null message.
        if (message != null)
            insert(draftDirectMessagesList, cache(message), index);
    }

    public void addApprovalDM(DirectMessage message, int index) {
        insert(approvalsDirectMessagesList, cache(message), index);
    }

    /** An edited or sent message replaces the cached copy in each mailbox list. */
    public void mergeDirectMessageList(DirectMessage message) {
        // The merge into the cached object is what updates each list, since they share it; a
        // message not yet cached is stored but added to no list.
        cache(message);
    }

    public void removeUnreadDirectMessage(String feedId) {
        Feed feed = getFeed(feedId);
        if (feed != null)
            removeUnreadDirectMessage(feed);
    }

    public void removeUnreadDirectMessage(Feed feed) {
        // The flag is cleared on the object passed in; removal from the list compares with equals.
        feed.isUnseen = false;
        unreadDirectMessagesList.remove(feed);
    }

    public boolean checkIfUnreadDirectMessage(String feedId) {
        Feed feed = getFeed(feedId);
        return feed != null && unreadDirectMessagesList.contains(feed);
    }

    /** Whether the id is a draft's on the server (a local placeholder's id, negative, is not). */
    public static boolean isDraftFeedID(String feedId) {
        for (Feed feed : draftDirectMessagesList) {
            // The id must match a draft in the list and must not start with "-"; a null feedId
            // never matches.
            if (feed.id != null && feed.id.equals(feedId) && !feedId.startsWith("-"))
                return true;
        }
        return false;
    }

    /** Newest first, by the time of the last update. */
    public Comparator<Feed> FeedListComparer() {
        // Comparing rhs before lhs puts larger times first: updatedAt "200" sorts before "100".
        return (lhs, rhs) -> Long.compare(time(rhs.updatedAt), time(lhs.updatedAt));
    }

    private static long time(String value) {
        try {
            // Surrounding spaces are trimmed; a null or unparsable value counts as 0, so such
            // feeds sort last.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
