/*
 * Holds one photo entry as Gson reads it from server JSON, and lets it pass between Android
 * components as a Parcelable. Each mapped field carries @SerializedName with its JSON key, plus
 * @Expose. The three public fields after them (top, rank and isContestRunning) have no annotations
 * and can be set directly or through their setters. writeToParcel and the Parcel constructor must
 * handle the same values in the same order. Only some of the fields travel that way, so a copy
 * rebuilt from a parcel lacks the rest.
 */
package com.talvinex.photos.android.app.fragments.competitionFragments.multipleContest;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvinex.photos.android.app.modelData.Poster;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Photo2 implements Parcelable {
    /**
     * Boxed types let a key missing from the JSON stay null. writeToParcel unboxes id, pictureId,
     * the three counts and the five flags, so those must be set before the object is parcelled.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("pictureId")
    @Expose
    private Integer pictureId;
    /**
     * Poster is not written to the parcel, so it is null in a copy made from one.
     */
    @SerializedName("poster")
    @Expose
    private Poster poster;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("picUrl")
    @Expose
    private String picUrl;
    @SerializedName("picUrlSmall")
    @Expose
    private String picUrlSmall;
    @SerializedName("picUrlMini")
    @Expose
    private String picUrlMini;
    @SerializedName("picUrlMedium")
    @Expose
    private String picUrlMedium;
    @SerializedName("privacy")
    @Expose
    private String privacy;
    @SerializedName("isCompeting")
    @Expose
    private Boolean isCompeting;
    @SerializedName("isfeatured")
    @Expose
    private Boolean isfeatured;
    @SerializedName("starsCount")
    @Expose
    private Integer starsCount;
    @SerializedName("myStarCount")
    @Expose
    private Integer myStarCount;
    @SerializedName("totalEditPhoto")
    @Expose
    private Integer totalEditPhoto;
    @SerializedName("is_mutual")
    @Expose
    private Boolean is_mutual;
    @SerializedName("me_follow")
    @Expose
    private Boolean me_follow;
    @SerializedName("he_follow")
    @Expose
    private Boolean he_follow;
    @SerializedName("totalSubmission")
    @Expose
    private Integer totalSubmission;
    @SerializedName("keyword")
    @Expose
    private String keyword;
    @SerializedName("uploaded")
    @Expose
    private String uploaded;
    /**
     * Elements stay untyped Objects, which Gson fills with its default types such as maps, lists,
     * doubles and strings.
     */
    @SerializedName("weeklyRatings")
    @Expose
    private List<Object> weeklyRatings = null;
    /**
     * The JSON key photoCategoryText is stored under the name photoCategoryTitle, which the
     * accessors also use.
     */
    @SerializedName("photoCategoryText")
    @Expose
    private String photoCategoryTitle;
    @SerializedName("picturePrivacy")
    @Expose
    private String picturePrivacy;
    // other fields
    public boolean top;
    /**
     * rank and top are not written to the parcel and come back as 0 and false; isContestRunning is
     * written.
     */
    public int rank;
    public boolean isContestRunning;

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public String getPhotoCategoryTitle() {
        return photoCategoryTitle;
    }

    public void setPhotoCategoryTitle(String photoCategoryTitle) {
        this.photoCategoryTitle = photoCategoryTitle;
    }

    public Integer getTotalSubmission() {
        return totalSubmission;
    }

    public void setTotalSubmission(Integer totalSubmission) {
        this.totalSubmission = totalSubmission;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {

        this.rank = rank;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getPicturePrivacy() {
        return picturePrivacy;
    }

    public void setPicturePrivacy(String picturePrivacy) {
        this.picturePrivacy = picturePrivacy;
    }

    /**
     * Unlike the other Integer getters, this one returns a primitive int, so the boxed id is
     * unboxed on every call.
     */
    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPictureId() {
        return pictureId;
    }

    public void setPictureId(Integer pictureId) {
        this.pictureId = pictureId;
    }

    public Poster getPoster() {
        return poster;
    }

    public void setPoster(Poster poster) {
        this.poster = poster;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicUrlSmall() {
        return picUrlSmall;
    }

    public void setPicUrlSmall(String picUrlSmall) {
        this.picUrlSmall = picUrlSmall;
    }

    public String getPicUrlMini() {
        return picUrlMini;
    }

    public void setPicUrlMini(String picUrlMini) {
        this.picUrlMini = picUrlMini;
    }

    public String getPicUrlMedium() {
        return picUrlMedium;
    }

    public void setPicUrlMedium(String picUrlMedium) {
        this.picUrlMedium = picUrlMedium;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    /**
     * getCompeting/setCompeting and getIsCompeting/setIsCompeting read and write the same
     * isCompeting field.
     */
    public Boolean getCompeting() {
        return isCompeting;
    }

    public void setCompeting(Boolean isCompeting) {
        this.isCompeting = isCompeting;
    }

    public Boolean getIsfeatured() {
        return isfeatured;
    }

    public void setIsfeatured(Boolean isfeatured) {
        this.isfeatured = isfeatured;
    }

    public Integer getStarsCount() {
        return starsCount;
    }

    public void setStarsCount(Integer starsCount) {
        this.starsCount = starsCount;
    }

    public Integer getMyStarCount() {
        return myStarCount;
    }

    public void setMyStarCount(Integer myStarCount) {
        this.myStarCount = myStarCount;
    }

    public Integer getTotalEditPhoto() {
        return totalEditPhoto;
    }

    public void setTotalEditPhoto(Integer totalEditPhoto) {
        this.totalEditPhoto = totalEditPhoto;
    }

    public Boolean getIsCompeting() {
        return isCompeting;
    }

    public void setIsCompeting(Boolean isCompeting) {
        this.isCompeting = isCompeting;
    }

    public Boolean getIs_mutual() {
        return is_mutual;
    }

    public void setIs_mutual(Boolean is_mutual) {
        this.is_mutual = is_mutual;
    }

    public Boolean getMe_follow() {
        return me_follow;
    }

    public void setMe_follow(Boolean me_follow) {
        this.me_follow = me_follow;
    }

    public Boolean getHe_follow() {
        return he_follow;
    }

    public void setHe_follow(Boolean he_follow) {
        this.he_follow = he_follow;
    }

    public List<Object> getWeeklyRatings() {
        return weeklyRatings;
    }

    public void setWeeklyRatings(List<Object> weeklyRatings) {
        this.weeklyRatings = weeklyRatings;
    }

    public boolean isContestRunning() {
        return isContestRunning;
    }

    public void setContestRunning(boolean contestRunning) {
        isContestRunning = contestRunning;
    }


    /**
     * Reads the values back in exactly the order writeToParcel wrote them; a change to one method
     * needs the same change in the other, or later values are read from the wrong position. Each
     * boolean comes from a single byte, nonzero meaning true. Fields not read here keep their
     * defaults: poster, totalSubmission, keyword, uploaded, weeklyRatings and picturePrivacy are
     * null, top is false and rank is 0.
     */
    protected Photo2(Parcel in) {
        id = in.readInt();
        pictureId = in.readInt();
        description = in.readString();
        picUrl = in.readString();
        picUrlSmall = in.readString();
        picUrlMini = in.readString();
        picUrlMedium = in.readString();
        privacy = in.readString();
        isCompeting = in.readByte() != 0;
        isfeatured = in.readByte() != 0;
        starsCount = in.readInt();
        myStarCount = in.readInt();
        totalEditPhoto = in.readInt();
        is_mutual = in.readByte() != 0;
        me_follow = in.readByte() != 0;
        he_follow = in.readByte() != 0;
        isContestRunning = in.readByte() != 0;
        photoCategoryTitle = in.readString();

    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(pictureId);
        dest.writeString(description);
        dest.writeString(picUrl);
        dest.writeString(picUrlSmall);
        dest.writeString(picUrlMini);
        dest.writeString(picUrlMedium);
        dest.writeString(privacy);
        // Each flag becomes one byte, 1 for true and 0 for false, which the constructor turns back
        // with != 0.
        dest.writeByte((byte) (isCompeting ? 1 : 0));
        dest.writeByte((byte) (isfeatured ? 1 : 0));
        dest.writeInt(starsCount);
        dest.writeInt(myStarCount);
        dest.writeInt(totalEditPhoto);
        dest.writeByte((byte) (is_mutual ? 1 : 0));
        dest.writeByte((byte) (me_follow ? 1 : 0));
        dest.writeByte((byte) (he_follow ? 1 : 0));
        dest.writeByte((byte) (isContestRunning ? 1 : 0));
        dest.writeString(photoCategoryTitle);

    }

    /**
     * Android calls createFromParcel to rebuild a Photo2 from a parcel, and newArray to allocate
     * arrays of them; newArray(3) gives three null slots.
     */
    public static final Creator<Photo2> CREATOR = new Creator<Photo2>() {
        @Override
        public Photo2 createFromParcel(Parcel in) {
            return new Photo2(in);
        }

        @Override
        public Photo2[] newArray(int size) {
            return new Photo2[size];
        }
    };
}
