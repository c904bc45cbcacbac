/*
 * Models one feed comment and its replies as a tree. The map constructor reads a server answer,
 * decodes the body and sender name, and recurses into each entry of "comments", so replies nest
 * under their parent in childCommentList. The two field constructors set the shared core (id,
 * text, sender, times), which the map constructor then extends with reactions, attachments and
 * poll votes. As a ParentListItem, a comment offers its replies as the child rows of an expandable
 * list, expanded from the start.
 */
package com.ms.engage.Cache;

import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/** A comment on a feed (or a reply: parentID is then the comment it answers, else "-1"). */
public class Comment extends MModel implements ParentListItem {
    /**
     * "-1" marks a top-level comment; the map constructor replaces it only when the answer carries
     * parent_id.
     */
    public String parentID = "-1";
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public int likeCount;
    public String fromUserId;
    public ArrayList<String> gifList = new ArrayList<>();
    public int hahaCount;
    public int sadCount;
    public int superlikeCount;
    public int wowCount;
    public int yayCount;
    public MModelVector<Comment> childCommentList = new MModelVector<>();
    public int commentType;
    public String senderImgURL;
    public String senderName;
    public String msgContentType;
    public boolean isShowingTranslatedlText;
    public String fullMessage;
    public boolean iLiked;
    public String message;
    public String commentTranslatedText;
    public String createdAt;
    public String updatedAt;
    public boolean isEdited;
    public String platform;
    public boolean isSystem;
    public String optionID;
    public LinkedHashMap<String, String> extraPropertiesMap = new LinkedHashMap<>();
    public String commentMsgLocale;
    public String commentTitle;
    public boolean isAcceptedAnswer;
    public boolean isContainsHashTag;
    public String msgContentUrl;
    public boolean showTranslatedText;
    public String titleForFeed;
    public Feed.ViewProperty viewProperty = new Feed.ViewProperty();
    public int disLikeCount;
    public boolean iDisLiked;
    public boolean isHaha;
    public boolean isSad;
    public boolean isSuperliked;
    public boolean isWow;
    public boolean isYay;
    public boolean postedToZendesk;

    /**
     * createdAt starts equal to updatedAt, so a comment built without a creation time still has
     * one; fullMessage is derived from message here, and the next constructor can overwrite it.
     */
    public Comment(String id, String message, String senderName, String platform, String updatedAt, String fromUserId) {
        this.id = id;
        this.message = message;
        this.senderName = senderName;
        this.platform = platform;
        this.updatedAt = updatedAt;
        this.createdAt = updatedAt;
        this.fromUserId = fromUserId;
        this.fullMessage = getFullMessage(fromUserId, senderName, message);
        this.commentTitle = UiUtility.formatFromUser(fromUserId, senderName);
    }

    /**
     * Takes fromUserId third and senderName sixth, the reverse of the constructor it calls, and
     * passes them on in that one's order; the given fullMessage then replaces the one derived from
     * message.
     */
    public Comment(String id, String message, String fromUserId, String platform, String updatedAt, String senderName, String fullMessage) {
        this(id, message, senderName, platform, updatedAt, fromUserId);
        this.fullMessage = fullMessage;
    }

    /** A comment of a server answer; replies come in "comments" under their parent. */
    @SuppressWarnings("unchecked")
    public Comment(HashMap<String, Object> hm, String feedId) {
        // Arguments follow the first constructor's order: id, the tag-decoded body as message, the
        // decoded sender name, platform, updated_at, and the sender id from "from".
        this(Feed.str(hm, "id"), Utility.decodeTags(Feed.str(hm, "body")), Utility.decodeUnicode(Feed.str(hm, "from_user_name")),
                Feed.str(hm, "platform"), Feed.str(hm, "updated_at"), Feed.str(hm, "from"));
        // Only when present does created_at replace the updated_at copy that the delegated
        // constructor set.
        if (hm.get("created_at") != null)
            this.createdAt = Feed.str(hm, "created_at");
        if (hm.get("parent_id") != null)
            this.parentID = Feed.str(hm, "parent_id");
        this.senderImgURL = Feed.str(hm, "from_user_photo_medium");
        this.likeCount = Feed.toInt(Feed.str(hm, "like_count"));
        this.iLiked = Feed.isYes(Feed.str(hm, "liked"));
        // the other reactions' counts, and the reader's own reaction
        this.superlikeCount = Feed.toInt(Feed.str(hm, "superlike_count"));
        this.hahaCount = Feed.toInt(Feed.str(hm, "haha_count"));
        this.yayCount = Feed.toInt(Feed.str(hm, "yay_count"));
        this.wowCount = Feed.toInt(Feed.str(hm, "wow_count"));
        this.sadCount = Feed.toInt(Feed.str(hm, "sad_count"));
        // Each name is compared with equals on the literal, so a missing reaction leaves all five
        // flags false, and at most one of them can be true; iLiked comes from "liked" instead.
        String reaction = Feed.str(hm, "reaction");
        this.isSuperliked = "SuperLike".equals(reaction);
        this.isHaha = "Haha".equals(reaction);
        this.isYay = "Yay".equals(reaction);
        this.isWow = "Wow".equals(reaction);
        this.isSad = "Sad".equals(reaction);
        this.commentType = Feed.toInt(Feed.str(hm, "comment_type"));
        this.msgContentType = Feed.str(hm, "msg_content_type"); // PLAIN or RICH, as an edit sends it back
        this.optionID = Feed.str(hm, "response"); // a poll's vote: the options it chose
        // Runs after the delegated constructor has set fromUserId and senderName, which it reads.
        this.titleForFeed = UiUtility.getCommentTitle(this, this.fromUserId, this.senderName);
        // With no "attachments" entry the list stays empty; each entry becomes an Attachment tied
        // to feedId.
        ArrayList<HashMap> attachmentList = (ArrayList<HashMap>) hm.get("attachments");
        if (attachmentList != null) {
            for (HashMap attachment : attachmentList)
                this.attachments.add(Utility.createAttachment(attachment, feedId));
        }
        // Each reply is built by this same constructor with the same feedId, so nested "comments"
        // entries become a tree of any depth.
        ArrayList<HashMap<String, Object>> replies = (ArrayList<HashMap<String, Object>>) hm.get("comments");
        if (replies != null) {
            for (HashMap<String, Object> reply : replies)
                this.childCommentList.add(new Comment(reply, feedId));
        }
    }

    /** The text as a comment row shows it: line breaks become <br>. */
    public String getFullMessage(String fromUserId, String senderName, String message) {
        // Each newline becomes <br>: "a", a newline, then "b" gives "a<br>b"; a null message gives
        // an empty string instead of null.
        return message == null ? "" : message.replace("\n", "<br>");
    }

    /** The title of a comment that was posted to a help-desk ticket: its sender. */
    public String getTitleForZendesk(String fromUserId, String senderName) {
        return senderName;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so the same comment parsed twice, with different counts or
        // text, counts as one in lists and sets.
        return o instanceof Comment && id != null && id.equals(((Comment) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return id == null ? 0 : id.hashCode();
    }

    /** A comment's replies are listed under it. */
    @Override
    public List<?> getChildItemList() {
        // Returns the live reply list, not a copy, so replies added to childCommentList show up as
        // children.
        return childCommentList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
