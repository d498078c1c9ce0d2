/*
 * Holds one taggable user entry: id, display name, handle, profile image URL and two badge flags.
 * It has plain getters and setters with no checks, so a string field may be null and a flag may be
 * left false.
 */
package com.talvinex.photos.android.app.fragments.tag;

public class TagUser {

    private String id;
    private String name;
    private String profileImageUrl;
    private String userName;
    /**
     * When both flags are true, TagUserAdapter shows the brand ambassador badge, not the verified
     * one.
     */
    private boolean isBrandAmbassador;
    private boolean isVerified;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isBrandAmbassador() {
        return isBrandAmbassador;
    }

    public void setBrandAmbassador(boolean brandAmbassador) {
        isBrandAmbassador = brandAmbassador;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    /**
     * Prints every field by name for logging; a null string appears as null inside the quotes.
     */
    @Override
    public String toString() {
        return "TagUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", userName='" + userName + '\'' +
                ", isBrandAmbassador=" + isBrandAmbassador +
                ", isVerified=" + isVerified +
                '}';
    }
}
