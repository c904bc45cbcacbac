package com.ms.engage.model;

import com.ms.engage.Cache.Attachment;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

/**
 * An idea. iUpvoted and iDownVoted tell how the user voted; isParentCampaignClose stops voting
 * once the idea's campaign is closed. timeOfLastActivity is epoch milliseconds, 0 when unknown.
 */
public class Idea extends MModel {
    public String title;
    public String status;
    public String teamName;
    public String parentCampaignId;
    public String parentCampaignName;
    public String creatorName;
    public String creatorImgUrl;
    public String mobileUrl;
    public int upvoteCount;
    public int downVoteCount;
    public int commentCount;
    public boolean iUpvoted;
    public boolean iDownVoted;
    public boolean isParentCampaignClose;
    public long timeOfLastActivity;
    public ArrayList<Attachment> attachments = new ArrayList<>();

    public Idea(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getTimeOfLastActivity() {
        return timeOfLastActivity;
    }
}
