/*
 * Gson model wrapping one interest name. It is nested in Category and parcelled inside it, and its
 * single string field is the whole Parcel content.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One interest (photo category) name, as listed in resultPayload.interestFeedData.
 */
public class InterestValues implements Parcelable {

    @SerializedName("interestName")
    private String interestName;

    public String getInterestName() {
        return interestName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Category's writeParcelable call writes the class name first and then calls this, so this
        // string is the only data in the nested record.
        dest.writeString(this.interestName);
    }

    public InterestValues() {
    }

    /**
     * Reads back the one string; a null name round-trips as null.
     */
    protected InterestValues(Parcel in) {
        this.interestName = in.readString();
    }

    public static final Creator<InterestValues> CREATOR = new Creator<InterestValues>() {
        @Override
        public InterestValues createFromParcel(Parcel source) {
            return new InterestValues(source);
        }

        @Override
        public InterestValues[] newArray(int size) {
            return new InterestValues[size];
        }
    };
}
