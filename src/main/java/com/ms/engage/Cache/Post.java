/*
 * Represents a feed post stored with Room, extending the page model with announcement, must-read,
 * translation, story, delivery and governance fields. The map constructor turns a parsed server
 * response into a post, normalising the URL, booleans, counts, description markup and attachments.
 * merge refreshes an existing post in place from a newer copy. Room builds instances through the
 * single-argument constructor; the other two are marked Ignore.
 */
package com.ms.engage.Cache;

import android.util.Log;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.ms.engage.model.GovernanceModel;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

@Entity
public class Post extends PostPageBaseModel {

    public static final String TAG = Post.class.getSimpleName();
    /**
     * Boxed so that it stays null when the response has no conversation id.
     */
    public Integer conversation_id;
    public boolean isAnnouncement, isCompanyAnnouncement, isCompanyMustRead, isDepartmentMustRead;
    public String postURL;
    /**
     * merge replaces this list wholesale rather than merging it item by item.
     */
    public transient ArrayList<KeyValue> ccTeams = new ArrayList<>();
    public String teamName;
    public String postTitleLocale = "";
    public String postTitleTranslatedText;
    /**
     * merge copies showTranslatedText from the source, but it only ever switches
     * isShowingTranslatedlText on, never off.
     */
    public boolean showTranslatedText = false, isShowingTranslatedlText = false;
    public boolean isAlertPost;
    public String iconProperties;
    public boolean canSeeViewMembers = true;
    public transient String postCategories = "", featuredImageUrl = "", expiresAfterDays = "";

    public transient boolean createdFromMobile = false,
            isStory = false, showStoryTitle = false;
    public transient String storyTextColor = "", storyUrl = "";
    
    public transient boolean isModerationApplied = false;

    /**
     * The delivery flags hold text and default to "0".
     */
    public transient String deliveryWebPopup = "0", deliveryMobilePopup = "0", deliveryTextSMS = "0", deliveryMobilePushNotif = "0",
            deliveryDesktopPushNotif = "0", deliveryEmail = "0", mobileDelivery = "0", webDelivery = "0", webBanner = "0";
    public transient String alertTextColor =  "", ackTitle = "", ackMessage = "";

    public transient GovernanceModel governanceModel;
    public transient boolean govEnabled;
    public transient ArrayList<HashtagModel> hashtagModelArrayList;
    public transient boolean isInMultipleTeams, isPostContainsVideo;

    /**
     * Room's constructor; unlike the other two, it does not assign id or name here.
     */
    public Post(String postID) {
        super(postID);
        this.postID = postID;
    }

    @Ignore
    public Post(String postID, String name) {
        super(postID);
        this.id = postID;
        this.postID = postID;
        this.name = Utility.decodeTags(name);
        this.shortName = this.name;
    }

    @Ignore
    @SuppressWarnings("unchecked")
    public Post(HashMap<String, Object> hm, int type) {
        // The "" prefix turns a null id into the text "null" instead of throwing.
        this("" + hm.get("id"), (String) hm.get("title"));
        this.postID         = this.id;
        this.postURL        = (String) hm.get("url");
        Log.d(TAG, "Title " + this.name + "\n" + this.postURL);
        if (this.postURL != null && !this.postURL.startsWith("https:") && !this.postURL.startsWith("http:")) {
            this.postURL = "https://" + this.postURL;
        }
        if (hm.containsKey("is_company_announcement")) {
            this.isCompanyAnnouncement = ("" + hm.get("is_company_announcement")).equals("true");
        }
        if (hm.containsKey("is_announcement")) {
            this.isAnnouncement = ("" + hm.get("is_announcement")).equals("true");
        }
        if (hm.containsKey("is_company_must_read")) {
            this.isCompanyMustRead = ("" + hm.get("is_company_must_read")).equals("true");
        }
        if (hm.containsKey("is_department_must_read")) {
            this.isDepartmentMustRead = ("" + hm.get("is_department_must_read")).equals("true");
        }

        // Inside the HTML, every "font-family" becomes "font2" and every "font-size" becomes
        // "font3", so those inline styles are no longer recognised as CSS properties.
        if (hm.containsKey("description") && hm.get("description") != null) {
            this.description = "" + hm.get("description");
            if (this.description.contains("font-family")) {
                this.description = this.description.replaceAll("font-family", "font2");
            }
            if (this.description.contains("font-size")) {
                this.description = this.description.replaceAll("font-size", "font3");
            }
        }

        // A key that is present with a null value stores the text "null", as do the other
        // containsKey checks that concatenate.
        if (hm.containsKey("stripped_description")) {
            this.stripDesc = "" + hm.get("stripped_description");
        }

        if (hm.get("created_by") != null) {
            this.creatorID = "" + hm.get("created_by");
        }

        if (hm.get("created_name") != null) {
            this.creatorName = "" + hm.get("created_name");
        }

        if (hm.containsKey("created_at")) {
            this.createdAt = "" + hm.get("created_at");
        }
        if (hm.containsKey("creator_id_profile_url") && hm.get("creator_id_profile_url") != null) {
            this.creatorImgUrl = Utility.convertToHDImage("" + hm.get("creator_id_profile_url"));
        }
        if (hm.containsKey("conversation_id") && hm.get("conversation_id") != null) {
            // Non-numeric text such as "12.0" throws NumberFormatException out of the constructor;
            // like_count and comment_count behave the same way.
            this.conversation_id = Integer.parseInt(("" + hm.get("conversation_id")));
        }

        if (hm.containsKey("can_edit")) {
            this.canEdit = ("" + hm.get("can_edit")).equals("true");
        }

        // assocFeedID must be set before the attachment loop below, which passes it to every
        // attachment it creates.
        if (hm.containsKey("associated_feed_id")) {
            this.assocFeedID = "" + hm.get("associated_feed_id");
        }
        if (hm.containsKey("can_comment")) {
            this.canComment = ("" + hm.get("can_comment")).equals("true");
        }
        if (hm.get("like_count") != null) {
            this.likeCount = Integer.parseInt("" + hm.get("like_count"));
        }
        if (hm.get("comment_count") != null) {
            this.commentCount = Integer.parseInt("" + hm.get("comment_count"));
        }
        if (hm.containsKey("liked")) {
            this.isLiked = ("" + hm.get("liked")).equals("true");
        }
        if(hm.containsKey("mlink")) {
            this.mLink = "" + hm.get("mlink");
        }
        if(hm.containsKey("tile")) {
            HashMap tiledata = (HashMap) hm.get("tile");
            if (tiledata != null && tiledata.get("tile_image") != null)
            this.tile_image = Utility.convertToHDImage("" + tiledata.get("tile_image"));
        }

        if (hm.containsKey("is_post_acked")) {
            this.isAcknowledge = ("" + hm.get("is_post_acked")).equals("true");
        }
        if (hm.containsKey("is_post_ack_required")) {
            this.isAckRequired = ("" + hm.get("is_post_ack_required")).equals("true");
        }

        // Attachments are appended in response order; a missing or empty array adds none.
        ArrayList<HashMap> attachArray = (ArrayList<HashMap>) hm.get("attachments");
        if (attachArray != null && !attachArray.isEmpty()) {
            for (int i = 0; i < attachArray.size(); i++) {
                Attachment attachment = Utility.createAttachment(attachArray.get(i), this.assocFeedID);
                this.attachments.add(attachment);
            }
        }


        ArrayList<HashMap> attachmentReferences = (ArrayList<HashMap>) hm.get("attachment_references");
        // Referenced attachments use the same list and feed id, so any they add come after the
        // direct attachments.
        Utility.processReferencedAttachments(attachmentReferences, this.attachments, this.assocFeedID, false);

        this.type = type;


        if (hm.containsKey("updated_by")) {
            this.updatedByID = "" + hm.get("updated_by");
        }
        if (hm.containsKey("updated_name")) {
            this.updatedByName = "" + hm.get("updated_name");
        }
        // A missing or null updated_at becomes "0" rather than null.
        this.updatedAt = hm.get("updated_at")!=null ? "" + hm.get("updated_at") : "0";
        if (hm.containsKey("updator_id_profile_url") && hm.get("updator_id_profile_url") != null) {
            this.updatedByImgUrl = Utility.convertToHDImage("" + hm.get("updator_id_profile_url"));
        }

    }

    @Override
    public boolean equals(Object obj) {
        return this.id.equalsIgnoreCase(((Post) obj).id);
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Refreshes this post in place from feedModel after the superclass merge, and returns this for
     * chaining. The large block runs only when this post's own type is 2; for any other type, only
     * ccTeams and a non-empty iconProperties are taken.
     */
    public Post merge(Post feedModel) {
        super.merge(feedModel);
        if (this.type == 2) {
            this.isCompanyAnnouncement = feedModel.isCompanyAnnouncement;
            this.isAnnouncement = feedModel.isAnnouncement;
            this.isCompanyMustRead = feedModel.isCompanyMustRead;
            this.isDepartmentMustRead = feedModel.isDepartmentMustRead;
            this.conversation_id = feedModel.conversation_id;
            this.isPinned = feedModel.isPinned;
            this.likeCount = feedModel.likeCount;
            this.superlikeCount = feedModel.superlikeCount;
            this.yayCount = feedModel.yayCount;
            this.wowCount = feedModel.wowCount;
            this.sadCount = feedModel.sadCount;
            this.hahaCount = feedModel.hahaCount;
            this.isLiked = feedModel.isLiked;
            this.isSuperliked = feedModel.isSuperliked;
            this.isYay = feedModel.isYay;
            this.isWow = feedModel.isWow;
            this.isSad = feedModel.isSad;
            this.isHaha = feedModel.isHaha;
            this.viewsCount = feedModel.viewsCount;
            this.teamName = feedModel.teamName;
            this.postTitleLocale = feedModel.postTitleLocale;
            this.showTranslatedText = feedModel.showTranslatedText;
            this.postCategories = feedModel.postCategories;
            // Once a translation is being shown it stays shown; a source that is not showing one
            // cannot switch it off.
            if (!this.isShowingTranslatedlText)
                this.isShowingTranslatedlText = feedModel.isShowingTranslatedlText;
            // An existing translated title is kept; only a null or empty one is filled from the
            // source.
            if (this.postTitleTranslatedText == null || this.postTitleTranslatedText.isEmpty()) {
                this.postTitleTranslatedText = feedModel.postTitleTranslatedText;
            }
            this.isAlertPost = feedModel.isAlertPost;
            this.iconProperties = feedModel.iconProperties;
            this.ackCount = feedModel.ackCount;
            this.canSeeViewMembers = feedModel.canSeeViewMembers;
            this.featuredImageUrl = feedModel.featuredImageUrl;
            this.expiresAfterDays = feedModel.expiresAfterDays;
            this.createdFromMobile = feedModel.createdFromMobile;
            this.isStory = feedModel.isStory;
            this.showStoryTitle = feedModel.showStoryTitle;
            this.storyTextColor = feedModel.storyTextColor;
            this.storyUrl = feedModel.storyUrl;
            this.isModerationApplied = feedModel.isModerationApplied;
            this.deliveryWebPopup = feedModel.deliveryWebPopup;
            this.deliveryMobilePopup = feedModel.deliveryMobilePopup;
            this.deliveryTextSMS = feedModel.deliveryTextSMS;
            this.deliveryMobilePushNotif = feedModel.deliveryMobilePushNotif;
            this.deliveryDesktopPushNotif = feedModel.deliveryDesktopPushNotif;
            this.deliveryEmail = feedModel.deliveryEmail;
            this.alertTextColor = feedModel.alertTextColor;
            this.ackMessage = feedModel.ackMessage;
            this.ackTitle = feedModel.ackTitle;
            this.governanceModel = feedModel.governanceModel;
            this.govEnabled = feedModel.govEnabled;
            this.hashtagModelArrayList = feedModel.hashtagModelArrayList;
            this.isInMultipleTeams = feedModel.isInMultipleTeams;
            this.isPostContainsVideo = feedModel.isPostContainsVideo;
        }
        // ccTeams is replaced for every type, so an empty source list empties this one.
        this.ccTeams.clear();
        this.ccTeams.addAll(feedModel.ccTeams);
        // For types other than 2, this is the only way iconProperties changes, and only a
        // non-empty source value replaces the current one.
        if (feedModel.iconProperties != null && !feedModel.iconProperties.isEmpty()) {
            this.iconProperties = feedModel.iconProperties;
        }
        return this;
    }
}
