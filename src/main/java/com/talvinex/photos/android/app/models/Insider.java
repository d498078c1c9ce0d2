/*
 * Gson model for one user in an insiders list, mapping JSON keys, including the snake_case
 * is_mutual, me_follow and he_follow, onto camelCase fields through @SerializedName. Every field
 * carries @Expose and is a String or boxed Boolean, so an absent key leaves null. toString prints
 * all ten fields for logging.
 */
package com.talvinex.photos.android.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Insider {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("isVerified")
    @Expose
    private Boolean isVerified;
    @SerializedName("isBrandAmbassador")
    @Expose
    private Boolean isBrandAmbassador;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("profilemediumPath")
    @Expose
    private String profilemediumPath;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    /**
     * isMutual, meFollow and heFollow come from three separate keys; nothing here derives isMutual
     * from the other two, so they can disagree if the received values do.
     */
    @SerializedName("is_mutual")
    @Expose
    private Boolean isMutual;
    @SerializedName("me_follow")
    @Expose
    private Boolean meFollow;
    @SerializedName("he_follow")
    @Expose
    private Boolean heFollow;

    /**
     * Null when he_follow was absent; Boolean.TRUE.equals treats that case as false.
     */
    public Boolean getHeFollow() {
        return heFollow;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsBrandAmbassador() {
        return isBrandAmbassador;
    }

    /**
     * Reports the received is_mutual value as it stands, not meFollow && heFollow.
     */
    public Boolean getIsMutual() {
        return isMutual;
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    public String getLastName() {
        return lastName;
    }

    public Boolean getMeFollow() {
        return meFollow;
    }

    public String getName() {
        return name;
    }

    public String getProfilemediumPath() {
        return profilemediumPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setHeFollow(Boolean heFollow) {
        this.heFollow = heFollow;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsBrandAmbassador(Boolean brandAmbassador) {
        isBrandAmbassador = brandAmbassador;
    }

    public void setIsMutual(Boolean mutual) {
        isMutual = mutual;
    }

    public void setIsVerified(Boolean verified) {
        isVerified = verified;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMeFollow(Boolean meFollow) {
        this.meFollow = meFollow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilemediumPath(String profilemediumPath) {
        this.profilemediumPath = profilemediumPath;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Boxed flags print as true, false or null, which tells a missing key apart from false.
     */
    @Override
    public String toString() {
        return "Insider{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", userName='" + userName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", profilemediumPath='" + profilemediumPath + '\'' +
                ", isMutual=" + isMutual +
                ", meFollow=" + meFollow +
                ", heFollow=" + heFollow +
                ", isBrandAmbassador=" + isBrandAmbassador+
                ", isVerified=" + isVerified+
                '}';
    }
}
