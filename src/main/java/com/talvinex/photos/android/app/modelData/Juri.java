/*
 * Read-only Gson model of one contest jury member. Each field is filled from the JSON key in its
 * annotation, has only a getter, and stays null when its key is absent. It is neither Parcelable
 * nor Serializable, so it cannot be put in a Bundle as it is.
 */
package com.talvinex.photos.android.app.modelData;

import com.google.gson.annotations.SerializedName;

/**
 * A jury member of a contest.
 */
public class Juri {

    @SerializedName("userId")
    private String userId;
    @SerializedName("name")
    private String name;
    @SerializedName("country")
    private String country;
    @SerializedName("description")
    private String description;
    @SerializedName("profilePhotoUrl")
    private String profilePhotoUrl;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }
}
