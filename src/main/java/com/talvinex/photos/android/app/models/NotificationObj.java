/*
 * Carries one notification: who acted, on which picture, with what text, plus follow-relation and
 * read-state flags. It can be built empty and filled through setters, or filled almost fully by
 * the long constructor. Some fields are reached only through setters, so code that needs them must
 * call those after construction.
 */
package com.talvinex.photos.android.app.models;

import androidx.annotation.NonNull;

public class NotificationObj {

    /**
     * A primitive int, so it reads 0 when the no-argument constructor is used.
     */
    @NonNull
    public int id;

    /**
     * The full constructor never sets these three flags, so they stay false until setIs_mutual,
     * setMe_follow or setHe_follow is called.
     */
    private boolean is_mutual;
    private boolean me_follow;
    private boolean he_follow;

    /**
     * Set both by the full constructor and by setWeekPictureId.
     */
    private String weekPictureId;

    public boolean isHe_follow() {
        return he_follow;
    }

    /**
     * Getter for is_mutual, named after the field itself rather than with an "is" prefix.
     */
    public boolean is_mutual() {
        return is_mutual;
    }

    public boolean isMe_follow() {
        return me_follow;
    }

    public void setHe_follow(boolean he_follow) {
        this.he_follow = he_follow;
    }

    public void setIs_mutual(boolean is_mutual) {
        this.is_mutual = is_mutual;
    }

    public void setMe_follow(boolean me_follow) {
        this.me_follow = me_follow;
    }

    private String userID;
    private String originID;
    private String picID;
    private String description;
    private String name;
    private String profilePicURL;
    private String profilePicUrlMini;
    private String picURL;
    /**
     * Boxed, so seen and checked can be null when left unset or when the constructor is passed
     * null.
     */
    private Boolean seen;
    private Boolean checked;
    private String permissionmeGives;
    /**
     * Stored as Boolean, but the full constructor takes primitive booleans, so after that
     * constructor these are never null; after the no-argument one they stay null until their
     * setters run.
     */
    private Boolean isBrandAmbassador;
    private Boolean isVerified;
    /**
     * Not a constructor parameter; only setDate fills it.
     */
    private String date;




    /**
     * Leaves every reference field null, id at 0 and the follow flags false.
     */
    public NotificationObj() {

    }

    /**
     * Copies each argument into its field. Passing seen as null keeps seen null, while passing
     * false for isVerified stores Boolean.FALSE through autoboxing.
     */
    public NotificationObj(int id, String userID, String originID, String picID, String weekPictureId,
                           String description, String name, String profilePicURL, String profilePicUrlMini,
                           String picURL, Boolean seen, Boolean checked, String permissionmeGives, String picturePrivacy, boolean isBrandAmbassador, boolean isVerified) {
        this.id = id;
        this.weekPictureId = weekPictureId;
        this.userID = userID;
        this.originID = originID;
        this.picID = picID;
        this.description = description;
        this.name = name;
        this.profilePicURL = profilePicURL;
        this.profilePicUrlMini = profilePicUrlMini;
        this.picURL = picURL;
        this.seen = seen;
        this.checked=checked;
        this.permissionmeGives = permissionmeGives;
        // picturePrivacy is declared further down the class but assigned here like the others.
        this.picturePrivacy = picturePrivacy;
        this.isBrandAmbassador = isBrandAmbassador;
        this.isVerified = isVerified;

    }

    public String getWeekPictureId() {
        return weekPictureId;
    }

    public void setWeekPictureId(String weekPictureId) {
        this.weekPictureId = weekPictureId;
    }

    public String getUserID() {
        return userID;
    }

    public String getOriginID() {
        return originID;
    }

    public String getPicID() {
        return picID;
    }

    public String getPicURL() {
        return picURL;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getProfilePicURL() {
        return profilePicURL;
    }

    public String getProfilePicUrlMini() {
        return profilePicUrlMini;
    }

    public Boolean getSeen() {
        return seen;
    }

    public Boolean getChecked() {
        return checked;
    }

    public String getPermissionmeGives() {
        return permissionmeGives;
    }

    public void setBrandAmbassador(Boolean brandAmbassador) {
        isBrandAmbassador = brandAmbassador;
    }

    /**
     * Returns null if the object came from the no-argument constructor and setBrandAmbassador was
     * never called.
     */
    public Boolean getBrandAmbassador() {
        return isBrandAmbassador;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }

    public String getDate() {
        return date;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setOriginID(String originID) {
        this.originID = originID;
    }

    public void setPicID(String picID) {
        this.picID = picID;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProfilePicURL(String profilePicURL) {
        this.profilePicURL = profilePicURL;
    }

    public void setProfilePicUrlMini(String profilePicUrlMini) {
        this.profilePicUrlMini = profilePicUrlMini;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPermissionmeGives(String permissionmeGives) {
        this.permissionmeGives = permissionmeGives;
    }

    /**
     * Filled by the full constructor or setPicturePrivacy.
     */
    private String picturePrivacy;

    public String getPicturePrivacy() {
        return picturePrivacy;
    }

    public void setPicturePrivacy(String picturePrivacy) {
        this.picturePrivacy = picturePrivacy;
    }

    @Override
    public String toString() {
        // Includes the user, picture, text, profile, flag, seen, checked and date fields. It
        // leaves out id, weekPictureId, permissionmeGives, picturePrivacy and the follow flags.
        return "NotificationObj{" +
                "userID='" + userID + "'" +
                "originID='" + originID + '\'' +
                ", picID='" + picID + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", profilePicURL='" + profilePicURL + '\'' +
                ", profilePicUrlMini='" + profilePicUrlMini + '\'' +
                ", picURL='" + picURL + '\'' +
                ", isBrandAmbassador=" + isBrandAmbassador + '\'' +
                ", isVerified=" + isVerified + '\'' +
                ", seen=" + seen + '\'' +
                ", checked=" + checked  + '\'' +
                ", date='" + date  + '\'' +
                '}';
    }
}
