/*
 * Gson model for a single activity notification entry, with one field per JSON key named in
 * @SerializedName and a getter and setter for each. Every field is a boxed or reference type, so a
 * key missing from the JSON leaves it null instead of zero or false, and callers must null-check
 * before unboxing. It holds no logic; NewsNotificationResultPayload collects these entries in its
 * activityNotifications list.
 */
package com.talvinex.photos.android.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivityNotification {

    @SerializedName("checked")
    @Expose
    private Boolean checked;
    @SerializedName("commentCount")
    @Expose
    private Integer commentCount;
    @SerializedName("contestId")
    @Expose
    private Integer contestId;
    @SerializedName("contestStatus")
    @Expose
    private String contestStatus;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Typed Object, so Gson stores whatever JSON shape arrives: a String, a Double for numbers, a
     * Boolean, a map for an object, a list for an array, or null; readers must check the runtime
     * type before casting.
     */
    @SerializedName("editPicUrl")
    @Expose
    private Object editPicUrl;
    /**
     * Integer code for the notification kind; its values are not defined in this class, and it is
     * kept apart from the Object-typed notificationType below.
     */
    @SerializedName("enumNotificationType")
    @Expose
    private Integer enumNotificationType;
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Paired with redirectTo, but this class does not enforce that redirectTo is set when this
     * flag is true.
     */
    @SerializedName("isRedirectNeeded")
    @Expose
    private Boolean isRedirectNeeded;
    @SerializedName("isVerified")
    private Boolean isVerified;
    @SerializedName("isBrandAmbassador")
    private Boolean isBrandAmbassador;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("notificationImageExt")
    @Expose
    private String notificationImageExt;
    /**
     * Object like editPicUrl, so a numeric value arrives as a Double, for example 3 becomes 3.0,
     * never as an Integer.
     */
    @SerializedName("notificationType")
    @Expose
    private Object notificationType;
    @SerializedName("originatedById")
    @Expose
    private String originatedById;
    @SerializedName("picUrl")
    @Expose
    private String picUrl;
    /**
     * pictureId and weekPictureId are separate nullable Integers; either is null when its key is
     * absent.
     */
    @SerializedName("pictureId")
    @Expose
    private Integer pictureId;
    @SerializedName("picturePrivacy")
    @Expose
    private String picturePrivacy;
    @SerializedName("profilePicURL")
    @Expose
    private String profilePicURL;
    /**
     * The three size variants of the profile picture are Object-typed while profilePicURL is a
     * String, so only profilePicURL can be read without a type check.
     */
    @SerializedName("profilePicUrlMedium")
    @Expose
    private Object profilePicUrlMedium;
    @SerializedName("profilePicUrlMini")
    @Expose
    private Object profilePicUrlMini;
    @SerializedName("profilePicUrlSmall")
    @Expose
    private Object profilePicUrlSmall;
    @SerializedName("redirectTo")
    @Expose
    private Integer redirectTo;
    /**
     * seen and checked are independent flags; nothing here sets one from the other.
     */
    @SerializedName("seen")
    @Expose
    private Boolean seen;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("weekPictureId")
    @Expose
    private Integer weekPictureId;

    public Boolean getBrandAmbassador() {
        return isBrandAmbassador;
    }

    public Boolean getChecked() {
        return checked;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getContestId() {
        return contestId;
    }

    public String getContestStatus() {
        return contestStatus;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the raw Gson value; see the editPicUrl field for the possible runtime types.
     */
    public Object getEditPicUrl() {
        return editPicUrl;
    }

    public Integer getEnumNotificationType() {
        return enumNotificationType;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Boxed result; Boolean.TRUE.equals(getIsRedirectNeeded()) treats a missing value as false
     * without a separate null check.
     */
    public Boolean getIsRedirectNeeded() {
        return isRedirectNeeded;
    }

    public String getName() {
        return name;
    }

    public String getNotificationImageExt() {
        return notificationImageExt;
    }

    /**
     * May return a Double, String, map, list or null depending on the JSON, whereas
     * getEnumNotificationType returns an Integer or null.
     */
    public Object getNotificationType() {
        return notificationType;
    }

    public String getOriginatedById() {
        return originatedById;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public Integer getPictureId() {
        return pictureId;
    }

    public String getPicturePrivacy() {
        return picturePrivacy;
    }

    public String getProfilePicURL() {
        return profilePicURL;
    }

    public Object getProfilePicUrlMedium() {
        return profilePicUrlMedium;
    }

    public Object getProfilePicUrlMini() {
        return profilePicUrlMini;
    }

    public Object getProfilePicUrlSmall() {
        return profilePicUrlSmall;
    }

    /**
     * Null when the JSON omitted redirectTo; unboxing it into an int without checking throws
     * NullPointerException.
     */
    public Integer getRedirectTo() {
        return redirectTo;
    }

    public Boolean getSeen() {
        return seen;
    }

    public String getUserId() {
        return userId;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    public Integer getWeekPictureId() {
        return weekPictureId;
    }

    public void setBrandAmbassador(Boolean brandAmbassador) {
        isBrandAmbassador = brandAmbassador;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setContestId(Integer contestId) {
        this.contestId = contestId;
    }

    public void setContestStatus(String contestStatus) {
        this.contestStatus = contestStatus;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Accepts any object, so code setting this directly can store types Gson itself would never
     * produce.
     */
    public void setEditPicUrl(Object editPicUrl) {
        this.editPicUrl = editPicUrl;
    }

    public void setEnumNotificationType(Integer enumNotificationType) {
        this.enumNotificationType = enumNotificationType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsRedirectNeeded(Boolean isRedirectNeeded) {
        this.isRedirectNeeded = isRedirectNeeded;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationImageExt(String notificationImageExt) {
        this.notificationImageExt = notificationImageExt;
    }

    public void setNotificationType(Object notificationType) {
        this.notificationType = notificationType;
    }

    public void setOriginatedById(String originatedById) {
        this.originatedById = originatedById;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPictureId(Integer pictureId) {
        this.pictureId = pictureId;
    }

    public void setPicturePrivacy(String picturePrivacy) {
        this.picturePrivacy = picturePrivacy;
    }

    public void setProfilePicURL(String profilePicURL) {
        this.profilePicURL = profilePicURL;
    }

    public void setProfilePicUrlMedium(Object profilePicUrlMedium) {
        this.profilePicUrlMedium = profilePicUrlMedium;
    }

    public void setProfilePicUrlMini(Object profilePicUrlMini) {
        this.profilePicUrlMini = profilePicUrlMini;
    }

    public void setProfilePicUrlSmall(Object profilePicUrlSmall) {
        this.profilePicUrlSmall = profilePicUrlSmall;
    }

    public void setRedirectTo(Integer redirectTo) {
        this.redirectTo = redirectTo;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }

    public void setWeekPictureId(Integer weekPictureId) {
        this.weekPictureId = weekPictureId;
    }
}
