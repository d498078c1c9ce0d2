/*
 * Holds one winning picture entry as eight string fields and carries it between Android components
 * as a Parcelable. The fields have package access, so code in the same package can set them
 * without the setters. writeToParcel and the protected Parcel constructor share one field order,
 * which is the only thing tying the written values to their fields.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

public class Winner implements Parcelable {
    /**
     * All eight are Strings, votecounter included, so numeric use needs parsing by the caller;
     * each stays null until set.
     */
    String weekPictureId, email, username, userProfileId, photourl, votecounter, userPic, photoDescription;

    public String getEmail() {
        return email;
    }

    public String getPhotoDescription() {
        return photoDescription;
    }

    public String getPhotourl() {
        return photourl;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getUserProfileId() {
        return userProfileId;
    }

    public String getUsername() {
        return username;
    }

    public String getVotecounter() {
        return votecounter;
    }

    public String getWeekPictureId() {
        return weekPictureId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhotoDescription(String photoDescription) {
        this.photoDescription = photoDescription;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public void setUserProfileId(String userProfileId) {
        this.userProfileId = userProfileId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVotecounter(String votecounter) {
        this.votecounter = votecounter;
    }

    public void setWeekPictureId(String weekPictureId) {
        this.weekPictureId = weekPictureId;
    }

    public Winner() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order; Winner(Parcel) must read the same sequence, and a new field
        // has to be added at the same position in both methods.
        dest.writeString(this.weekPictureId);
        dest.writeString(this.email);
        dest.writeString(this.username);
        dest.writeString(this.userProfileId);
        dest.writeString(this.photourl);
        dest.writeString(this.votecounter);
        dest.writeString(this.userPic);
        dest.writeString(this.photoDescription);
    }

    /**
     * Protected so that CREATOR and subclasses can rebuild a Winner; each readString returns null
     * where a null was written.
     */
    protected Winner(Parcel in) {
        this.weekPictureId = in.readString();
        this.email = in.readString();
        this.username = in.readString();
        this.userProfileId = in.readString();
        this.photourl = in.readString();
        this.votecounter = in.readString();
        this.userPic = in.readString();
        this.photoDescription = in.readString();
    }

    /**
     * Android uses this public static CREATOR to unparcel Winner objects, so it must keep this
     * name.
     */
    public static final Creator<Winner> CREATOR = new Creator<Winner>() {
        @Override
        public Winner createFromParcel(Parcel source) {
            return new Winner(source);
        }

        @Override
        public Winner[] newArray(int size) {
            return new Winner[size];
        }
    };
}
