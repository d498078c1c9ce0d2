/*
 * Models one reply, mapped from JSON by Gson through the @SerializedName keys and passed between
 * Android components as a Parcelable. Gson fills the fields directly, while writeToParcel and the
 * private Parcel constructor must write and read the same fields in the same order, since a Parcel
 * carries no field names. The 14-argument constructor sets every field except tags, which then
 * keeps its empty list.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Reply implements Parcelable {


    @SerializedName("replyId")
    private int replyId;
    @SerializedName("replyTime")
    private String replyTime;
    @SerializedName("replyMessage")
    private String replyMessage;

    /**
     * Returns the static CREATOR declared further down, the same instance Android uses to rebuild
     * Reply objects from a Parcel.
     */
    public static Creator<Reply> getCREATOR() {
        return CREATOR;
    }

    @SerializedName("pictureId")
    private int pictureId;
    @SerializedName("commentId")
    private int commentId;
    @SerializedName("replyUserNameId")
    private String replyUserNameId;
    @SerializedName("profilePicUrl")
    private String profilePicUrl;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("ownUserName")
    private String ownUserName;
    @SerializedName("mentionUserNameId")
    private String mentionUserNameId;
    @SerializedName("mentionUserName")
    private String mentionUserName;
    /**
     * Boxed Boolean, so it stays null when the JSON has no isBrandAmbassador key; callers that
     * unbox it must check for null first.
     */
    @SerializedName("isBrandAmbassador")
    private Boolean isBrandAmbassador;
    @SerializedName("isVerified")
    private Boolean isVerified;

    /**
     * Filled from the JSON key taggedUsersBlock, not tags; it starts as an empty list, but Gson
     * replaces it with null when that key arrives with an explicit null value.
     */
    @SerializedName("taggedUsersBlock")
    public ArrayList<Tag> tags = new ArrayList<>();

    public Boolean getBrandAmbassador() {
        return isBrandAmbassador;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMentionUserName() {
        return mentionUserName;
    }

    public String getMentionUserNameId() {
        return mentionUserNameId;
    }

    public String getOwnUserName() {
        return ownUserName;
    }

    public int getPictureId() {
        return pictureId;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getReplyUserNameId() {
        return replyUserNameId;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    public void setBrandAmbassador(Boolean brandAmbassador) {
        isBrandAmbassador = brandAmbassador;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMentionUserName(String mentionUserName) {
        this.mentionUserName = mentionUserName;
    }

    public void setMentionUserNameId(String mentionUserNameId) {
        this.mentionUserNameId = mentionUserNameId;
    }

    public void setOwnUserName(String ownUserName) {
        this.ownUserName = ownUserName;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setReplyUserNameId(String replyUserNameId) {
        this.replyUserNameId = replyUserNameId;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }

    /**
     * Returns 0 because no field is a file descriptor needing the CONTENTS_FILE_DESCRIPTOR bit.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: replyId, replyTime, replyMessage, pictureId,
        // commentId, then the seven user and mention strings, the tag list, and last the two
        // flags; Reply(Parcel) reads in exactly this sequence, so adding, removing or moving a
        // field means changing both places together.
        dest.writeInt(this.replyId);
        dest.writeString(this.replyTime);
        dest.writeString(this.replyMessage);
        dest.writeInt(this.pictureId);
        dest.writeInt(this.commentId);
        dest.writeString(this.replyUserNameId);
        dest.writeString(this.profilePicUrl);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.ownUserName);
        dest.writeString(this.mentionUserNameId);
        dest.writeString(this.mentionUserName);
        // writeTypedList writes the size and then each Tag through its own writeToParcel; a null
        // tags list is written as -1 and read back as null.
        dest.writeTypedList(this.tags);
        // Parcel.writeBoolean exists only from API 29 (Q), so below it the two flags are not
        // written at all; the reading side uses the same check, which keeps both ends aligned on
        // one device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Boolean.TRUE.equals turns a null flag into false, so null is never written; after a
            // round trip on Q and above, a missing flag reads back as false rather than null.
            dest.writeBoolean(Boolean.TRUE.equals(this.isBrandAmbassador));
            dest.writeBoolean(Boolean.TRUE.equals(this.isVerified));
        }
    }

    public Reply() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; reading out of order would hand values
     * to the wrong fields.
     */
    private Reply(Parcel in) {
        this.replyId = in.readInt();
        this.replyTime = in.readString();
        this.replyMessage = in.readString();
        this.pictureId = in.readInt();
        this.commentId = in.readInt();
        this.replyUserNameId = in.readString();
        this.profilePicUrl = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.ownUserName = in.readString();
        this.mentionUserNameId = in.readString();
        this.mentionUserName = in.readString();
        // Needs Tag.CREATOR to rebuild each element; yields null when the writer recorded a null
        // list.
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        // Below Q nothing was written for the flags, so both Booleans stay null and
        // getBrandAmbassador and getVerified return null after unparcelling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.isBrandAmbassador = in.readBoolean();
            this.isVerified = in.readBoolean();
        }
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel Reply instances, so it
     * must keep this name and modifiers.
     */
    public static final Parcelable.Creator<Reply> CREATOR = new Parcelable.Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel source) {
            return new Reply(source);
        }

        // Returns an array of nulls of the requested size, used when Android unparcels Reply
        // arrays.
        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };

    /**
     * Sets every field from its arguments except tags; isBrandAmbassador and isVerified may be
     * passed as null, which writeToParcel later writes as false on Q and above.
     */
    public Reply(int replyId, String replyTime, String replyMessage, int pictureId, int commentId, String replyUserNameId, String profilePicUrl, String firstName, String lastName, String ownUserName, String mentionUserNameId, String mentionUserName, Boolean isBrandAmbassador, Boolean isVerified) {
        this.replyId = replyId;
        this.replyTime = replyTime;
        this.replyMessage = replyMessage;
        this.pictureId = pictureId;
        this.commentId = commentId;
        this.replyUserNameId = replyUserNameId;
        this.profilePicUrl = profilePicUrl;
        this.firstName = firstName;
        this.lastName = lastName;
        this.ownUserName = ownUserName;
        this.mentionUserNameId = mentionUserNameId;
        this.mentionUserName = mentionUserName;
        this.isBrandAmbassador = isBrandAmbassador;
        this.isVerified = isVerified;
    }
}
