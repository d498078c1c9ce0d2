/*
 * Gson model of one edited version of a photo, parcelable so it can be passed between components.
 * The like and dislike totals and the viewer's own votes are the only fields with setters, so
 * counts can be changed in place. The other fields are read-only once parsed.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Someone's edited version of a photo ("editPhotos"). The like and dislike totals are kept as
 * text; myLikesCount and myDislikesCount are the viewer's own 0 or 1.
 */
public class EditedPicture implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("userId")
    private String userId;
    @SerializedName("username")
    private String username;
    /**
     * The JSON key itself is getProfilePictureThumb, which is why the getter is named
     * getGetProfilePictureThumb.
     */
    @SerializedName("getProfilePictureThumb")
    private String getProfilePictureThumb;
    @SerializedName("editPicUrl")
    private String editPicUrl;
    @SerializedName("editPicUrlSmall")
    private String editPicUrlSmall;
    /**
     * The totals are strings, so changing one means parsing and formatting text, for example from
     * "4" to "5". Gson reads either a JSON number or a JSON string into these fields.
     */
    @SerializedName("likesCount")
    private String likesCount;
    @SerializedName("disLikesCount")
    private String disLikesCount;
    /**
     * Primitive, so a missing key reads as 0.
     */
    @SerializedName("myLikesCount")
    private int myLikesCount;
    @SerializedName("myDislikesCount")
    private int myDislikesCount;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getGetProfilePictureThumb() {
        return getProfilePictureThumb;
    }

    public String getEditPicUrl() {
        return editPicUrl;
    }

    public String getEditPicUrlSmall() {
        return editPicUrlSmall;
    }

    public String getLikesCount() {
        return likesCount;
    }

    /**
     * Stores the text as given, without checking that it is a number.
     */
    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getDisLikesCount() {
        return disLikesCount;
    }

    public void setDisLikesCount(String disLikesCount) {
        this.disLikesCount = disLikesCount;
    }

    public int getMyLikesCount() {
        return myLikesCount;
    }

    public void setMyLikesCount(int myLikesCount) {
        this.myLikesCount = myLikesCount;
    }

    public int getMyDislikesCount() {
        return myDislikesCount;
    }

    public void setMyDislikesCount(int myDislikesCount) {
        this.myDislikesCount = myDislikesCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * EditedPicture(Parcel) reads the same fields in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added at the same position here and in the Parcel constructor, or
        // every later field is read shifted.
        dest.writeInt(this.id);
        dest.writeString(this.userId);
        dest.writeString(this.username);
        dest.writeString(this.getProfilePictureThumb);
        dest.writeString(this.editPicUrl);
        dest.writeString(this.editPicUrlSmall);
        dest.writeString(this.likesCount);
        dest.writeString(this.disLikesCount);
        dest.writeInt(this.myLikesCount);
        dest.writeInt(this.myDislikesCount);
    }

    /**
     * No-arg constructor that Gson uses to create instances.
     */
    public EditedPicture() {
    }

    protected EditedPicture(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readString();
        this.username = in.readString();
        this.getProfilePictureThumb = in.readString();
        this.editPicUrl = in.readString();
        this.editPicUrlSmall = in.readString();
        this.likesCount = in.readString();
        this.disLikesCount = in.readString();
        this.myLikesCount = in.readInt();
        this.myDislikesCount = in.readInt();
    }

    /**
     * Static CREATOR that Android reads to rebuild EditedPicture objects and arrays from a Parcel.
     */
    public static final Creator<EditedPicture> CREATOR = new Creator<EditedPicture>() {
        @Override
        public EditedPicture createFromParcel(Parcel source) {
            return new EditedPicture(source);
        }

        @Override
        public EditedPicture[] newArray(int size) {
            return new EditedPicture[size];
        }
    };
}
