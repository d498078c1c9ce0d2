/*
 * Gson model of one blocked user, with read-only fields. Every field carries @Expose, so parsing
 * gives the same result whether or not the Gson instance is set to require @Expose.
 */
package com.talvinex.photos.android.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user on the viewer's block list. The JSON key is lowercase "lastname", as in userBlockList.
 */
public class BlockedUser {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("profilemediumPath")
    @Expose
    private String profilemediumPath;
    /**
     * The boxed flags stay null when their key is absent, so callers must check for null before
     * treating them as true or false.
     */
    @SerializedName("isBrandAmbassador")
    @Expose
    private Boolean isBrandAmbassador;
    @SerializedName("isVerified")
    @Expose
    private Boolean isVerified;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getProfilemediumPath() {
        return profilemediumPath;
    }

    public Boolean getBrandAmbassador() {
        return isBrandAmbassador;
    }

    public Boolean getVerified() {
        return isVerified;
    }
}
