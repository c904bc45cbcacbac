package com.ms.engage.model;

import android.os.Parcel;
import android.os.Parcelable;

import ms.imfusion.model.MModel;

/**
 * A skill picked on the profile. Two skills are equal when their ids are, so a selection made
 * from stored values matches the entries the picker loads.
 */
public class SkillModel extends MModel implements Parcelable {

    public SkillModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected SkillModel(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<SkillModel> CREATOR = new Creator<SkillModel>() {
        @Override
        public SkillModel createFromParcel(Parcel in) {
            return new SkillModel(in);
        }

        @Override
        public SkillModel[] newArray(int size) {
            return new SkillModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkillModel && java.util.Objects.equals(id, ((SkillModel) o).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
