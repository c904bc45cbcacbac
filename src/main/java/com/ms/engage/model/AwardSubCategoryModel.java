package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * An award of an award category. rewardPoints and gamificationPoints are numbers as text, empty
 * when the award gives none.
 */
public class AwardSubCategoryModel extends MModel {
    public String description = "";
    public String attachment_url = "";
    public String rewardPoints = "";
    public String gamificationPoints = "";

    public AwardSubCategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getAttachment_url() {
        return attachment_url;
    }

    public String getPoints() {
        return gamificationPoints;
    }
}
