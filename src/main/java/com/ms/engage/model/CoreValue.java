package com.ms.engage.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recognition core value. color is a hex value without '#'; count is how often it was given,
 * as text. Two values are equal when their ids are, so a selection passed between screens
 * matches the loaded list.
 */
public class CoreValue implements Parcelable {
    public int id;
    public String color;
    public String name;
    public String count;

    public CoreValue(int id, String color, String name, String count) {
        this.id = id;
        this.color = color;
        this.name = name;
        this.count = count;
    }

    protected CoreValue(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<CoreValue> CREATOR = new Creator<CoreValue>() {
        @Override
        public CoreValue createFromParcel(Parcel in) {
            return new CoreValue(in);
        }

        @Override
        public CoreValue[] newArray(int size) {
            return new CoreValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(color);
        dest.writeString(name);
        dest.writeString(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoreValue && ((CoreValue) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
