/*
 * Gson model for one blocked user: four string fields mapped by their JSON keys, each marked
 * @Expose so it is kept by a Gson that requires that annotation.
 */
package com.talvinex.photos.android.app.modelData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class userBlockList {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("lastname")
    @Expose
    public String lastname;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("profilemediumPath")
    @Expose
    public String profilemediumPath;

    /**
     * Concatenates all four fields into a debug string; null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "userBlockList{" +
                "name='" + name + '\'' +
                ", lastname='" + lastname + '\'' +
                ", id='" + id + '\'' +
                ", profilemediumPath='" + profilemediumPath + '}';
    }
}
