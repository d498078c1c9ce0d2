/*
 * Gson model of a photo comment that also moves between components as a Parcelable. Scalar fields
 * come from the server keys named in the annotations, and tagged users and replies come from
 * nested arrays. A Parcel holds values without names, so writeToParcel and the Parcel constructor
 * must list the fields in the same order.
 */
package com.talvinex.photos.android.app.modelData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A comment on a photo, with its tagged users and replies.
 */
public class Comment implements Parcelable {

    @SerializedName("commentId")
    private int commentId;
    @SerializedName("commentMessage")
    private String commentMessage;
    @SerializedName("commenterUserName")
    private String commenterUserName;
    /**
     * Gson accepts either commentUserNameId or commenterId for this field; if both appear, the one
     * read last wins.
     */
    @SerializedName(value = "commentUserNameId", alternate = {"commenterId"})
    private String commenterId;
    @SerializedName("commentTime")
    private String commentTime;
    @SerializedName("profilePicUrl")
    private String profilePicUrl;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    /**
     * Boxed so that an absent key stays null, which is distinct from false. Callers that unbox
     * these getters must handle null.
     */
    @SerializedName("isBrandAmbassador")
    private Boolean isBrandAmbassador;
    @SerializedName("isVerified")
    private Boolean isVerified;

    /**
     * Both lists start empty, so callers may add to them right after construction.
     */
    @SerializedName("taggedUsersBlock")
    public ArrayList<Tag> tags = new ArrayList<>();
    /**
     * Each reply is parcelled through Reply.CREATOR.
     */
    @SerializedName("replies")
    public ArrayList<Reply> replies = new ArrayList<>();

    /**
     * Sets every scalar field; tags and replies keep their empty initial lists.
     */
    public Comment(int commentId, String commentMessage, String commenterUserName, String commenterId, String commentTime, String profilePicUrl, String firstName, String lastName, Boolean isBrandAmbassador, Boolean isVerified) {
        this.commentId = commentId;
        this.commentMessage = commentMessage;
        this.commenterUserName = commenterUserName;
        this.commenterId = commenterId;
        this.commentTime = commentTime;
        this.profilePicUrl = profilePicUrl;
        this.firstName = firstName;
        this.lastName = lastName;
        this.isBrandAmbassador = isBrandAmbassador;
        this.isVerified = isVerified;
    }

    /**
     * No-arg constructor for Gson, so the list initializers run.
     */
    public Comment() {
    }

    public int getCommentId() {
        return commentId;
    }

    public String getCommentMessage() {
        return commentMessage;
    }

    public String getCommenterUserName() {
        return commenterUserName;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    /**
     * Returns the boxed value, which is null when the response had no isBrandAmbassador key.
     */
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
     * Comment(Parcel) reads the same fields in this order. writeValue keeps a null flag null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.commentId);
        dest.writeString(this.commentMessage);
        dest.writeString(this.commenterUserName);
        dest.writeString(this.commenterId);
        dest.writeString(this.commentTime);
        dest.writeString(this.profilePicUrl);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeValue(this.isBrandAmbassador);
        dest.writeValue(this.isVerified);
        // writeTypedList writes a count and then each element through its own writeToParcel. A
        // null list is written as a marker that reads back as null.
        dest.writeTypedList(this.tags);
        dest.writeTypedList(this.replies);
    }

    protected Comment(Parcel in) {
        this.commentId = in.readInt();
        this.commentMessage = in.readString();
        this.commenterUserName = in.readString();
        this.commenterId = in.readString();
        this.commentTime = in.readString();
        this.profilePicUrl = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        // readValue returns a Boolean or null, matching what writeValue wrote.
        this.isBrandAmbassador = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isVerified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Rebuilds each list with its element type's CREATOR; an empty list comes back empty, not
        // null.
        this.tags = in.createTypedArrayList(Tag.CREATOR);
        this.replies = in.createTypedArrayList(Reply.CREATOR);
    }

    /**
     * Static CREATOR field that Android reads to rebuild Comment objects from a Parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
