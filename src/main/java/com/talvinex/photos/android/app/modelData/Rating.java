/*
 * Gson model of one rater's star count on a photo, parcelled as the rater id followed by the
 * count.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One user's stars on a photo ("ratings").
 */
public class Rating implements Parcelable {

    @SerializedName("raterId")
    private String raterId;
    /**
     * Primitive, so a rating without starsCount reads as 0 stars.
     */
    @SerializedName("starsCount")
    private int starsCount;

    public String getRaterId() {
        return raterId;
    }

    public int getStarsCount() {
        return starsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.raterId);
        dest.writeInt(this.starsCount);
    }

    public Rating() {
    }

    /**
     * Reads the id and then the count, the order writeToParcel writes them; swapping these two
     * lines would misread the Parcel.
     */
    protected Rating(Parcel in) {
        this.raterId = in.readString();
        this.starsCount = in.readInt();
    }

    /**
     * Static CREATOR that Android reads to rebuild Rating objects from a Parcel.
     */
    public static final Creator<Rating> CREATOR = new Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
