/*
 * Gson model of a tagged user, which can also be built directly through its three-argument
 * constructor. It travels in Parcels as part of Comment's tag list. It has no no-arg constructor,
 * so Gson creates instances without running any constructor.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user tagged in a description, comment or reply ("taggedUsersBlock"). A blocked tag is shown
 * as plain text, not as a link.
 */
public class Tag implements Parcelable {

    @SerializedName("userId")
    private String userId;
    @SerializedName("userName")
    private String userName;
    /**
     * Primitive, so a missing isBlocked key means not blocked.
     */
    @SerializedName("isBlocked")
    private boolean isBlocked;

    public Tag(String userId, String userName, boolean isBlocked) {
        this.userId = userId;
        this.userName = userName;
        this.isBlocked = isBlocked;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.userName);
        // Stored as one byte, 1 for true and 0 for false. The Parcel constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.isBlocked ? 1 : 0));
    }

    protected Tag(Parcel in) {
        this.userId = in.readString();
        this.userName = in.readString();
        this.isBlocked = in.readByte() != 0;
    }

    /**
     * Comment's writeTypedList and createTypedArrayList calls use this CREATOR for each tag.
     */
    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
