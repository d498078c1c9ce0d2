/*
 * Holds one user search result: display name, picture URL, id and two status flags. The
 * constructor fills every field, and the getters and setters then read or replace single values.
 */
package com.talvinex.photos.android.app.models;

public class SearchItemUsr {



    /**
     * Field names start with capitals, and the constructor assigns them without this because the
     * parameter names are lowercase.
     */
    private String Username;
    private String UserPicUrl;
    private String UsrId;
    private Boolean isBrandAmbassador;
    private Boolean isVerified;

    /**
     * The flags arrive as primitive booleans, so right after construction isBrandAmbassador and
     * isVerified are never null.
     */
    public SearchItemUsr(String username, String userPicUrl, String usrId, boolean isBrandAmbassador, boolean isVerified) {
        Username = username;
        UserPicUrl = userPicUrl;
        UsrId = usrId;
        this.isBrandAmbassador=isBrandAmbassador;
        this.isVerified=isVerified;
    }


    public String getUserPicUrl() {
        return UserPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        UserPicUrl = userPicUrl;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }


    public String getUsrId() {
        return UsrId;
    }

    public void setUsrId(String usrId) {
        UsrId = usrId;
    }

    public Boolean getBrandAmbassador() {
        return isBrandAmbassador;
    }

    public Boolean getVerified() {
        return isVerified;
    }

    /**
     * Takes a Boolean, so unlike the constructor it can set the flag to null and make
     * getBrandAmbassador return null.
     */
    public void setBrandAmbassador(Boolean brandAmbassador) {
        isBrandAmbassador = brandAmbassador;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }
}
