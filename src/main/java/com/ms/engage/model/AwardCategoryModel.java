package com.ms.engage.model;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/**
 * An award category with its awards. recipientPermission is "PEOPLE", "TEAM" or "BOTH".
 */
public class AwardCategoryModel extends MModel {
    public String recipientPermission = "";
    public MModelVector<AwardSubCategoryModel> subAwards = new MModelVector<>();

    public AwardCategoryModel(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
