package com.ms.engage.model;

import com.ms.engage.Cache.Attachment;

import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/**
 * An idea campaign. createdAt, startDate and endDate are epoch milliseconds as text; status is
 * "closed" once the campaign no longer takes ideas.
 */
public class IdeaCampaign extends MModel {
    public String title;
    public String status;
    public String teamId;
    public String teamName;
    public String assocFeedID;
    public String creatorName;
    public String creatorImgUrl;
    public String createdAt;
    public String startDate;
    public String endDate;
    public int ideasCount;
    public int commentCount;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public MModelVector<Idea> ideas = new MModelVector<>();

    public IdeaCampaign(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
