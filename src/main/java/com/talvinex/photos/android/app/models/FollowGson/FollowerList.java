/*
 * Holds one follower entry as public fields, with a toString that builds a readable one-line
 * summary of all of them.
 */
package com.talvinex.photos.android.app.models.FollowGson;

public class FollowerList {
    //profilemediumPath,id,name,lastName,is_mutual,me_follow,he_follow,permissionmeGives

    public Boolean isVerified ;
    public Boolean isBrandAmbassador ;
    public String profilemediumPath;
    public String id;
    public String name;
    public String lastName;
    public boolean is_mutual;
    public String permissionmeGives;
    public boolean me_follow;
    public boolean he_follow;

    @Override
    public String toString() {
        // The output starts with name and labels lastName as lastname, so its order and labels do
        // not match the field declarations.
        return "followerList{" +
                "name='" + name + '\'' +
                ", lastname='" + lastName + '\'' +
                ", id='" + id + '\'' +
                ", profilemediumPath='" + profilemediumPath + '\'' +
                ", permissionmeGives='" + permissionmeGives + '\'' +
                ", is_mutual=" + is_mutual +
                ", me_follow=" + me_follow +
                ", he_follow=" + he_follow +
                ", isBrandAmbassador=" + isBrandAmbassador +
                ", isVerified=" + isVerified +
                '}';
    }
}
