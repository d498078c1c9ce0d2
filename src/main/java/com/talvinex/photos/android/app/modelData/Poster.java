/*
 * Gson model of a photo's poster that also round-trips through a Parcel; the Parcel constructor
 * reads the fields in the order writeToParcel writes them. It keeps two picture URLs, a full one
 * and a small one. The badge flags are boxed, so an absent key stays null.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user who posted a photo ("poster").
 */
public class Poster implements Parcelable {

    @SerializedName("userId")
    private String userId;
    @SerializedName("name")
    private String name;
    @SerializedName("userName")
    private String userName;
    @SerializedName("profilePicURL")
    private String profilePicURL;
    @SerializedName("profilePicUrlSmall")
    private String profilePicUrlSmall;
    /**
     * Null when the key is missing. Unboxing a null result from these getters, for example in an
     * if condition, throws NullPointerException.
     */
    @SerializedName("isBrandAmbassador")
    private Boolean isBrandAmbassador;
    @SerializedName("isVerified")
    private Boolean isVerified;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePicURL() {
        return profilePicURL;
    }

    public String getProfilePicUrlSmall() {
        return profilePicUrlSmall;
    }

    public Boolean getBrandAmbassador() {
        return isBrandAmbassador;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Poster(Parcel) reads the same fields in this order. writeValue keeps a null flag null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.userName);
        dest.writeString(this.profilePicURL);
        dest.writeString(this.profilePicUrlSmall);
        // writeValue tags the value with its type, so null is written as a null marker rather than
        // as false.
        dest.writeValue(this.isBrandAmbassador);
        dest.writeValue(this.isVerified);
    }

    public Poster() {
    }

    protected Poster(Parcel in) {
        this.userId = in.readString();
        this.name = in.readString();
        this.userName = in.readString();
        this.profilePicURL = in.readString();
        this.profilePicUrlSmall = in.readString();
        // The cast holds because the matching write stored either a Boolean or null.
        this.isBrandAmbassador = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isVerified = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Static CREATOR field that Android reads to rebuild Poster objects and arrays from a Parcel.
     */
    public static final Creator<Poster> CREATOR = new Creator<Poster>() {
        @Override
        public Poster createFromParcel(Parcel source) {
            return new Poster(source);
        }

        @Override
        public Poster[] newArray(int size) {
            return new Poster[size];
        }
    };
}
