/*
 * Holds one following entry with the same ten fields as FollowerList, differing only in field
 * order and the toString prefix.
 */
package com.talvinex.photos.android.app.models.FollowGson;

public class FollowingList {
    //profilemediumPath,id,name,lastName,is_mutual,me_follow,he_follow
    public Boolean isVerified ;
    public Boolean isBrandAmbassador ;
    public String profilemediumPath;
    public String id;
    public String name;
    public String lastName;
    public String permissionmeGives;
    public boolean is_mutual;
    public boolean me_follow;
    public boolean he_follow;


    @Override
    public String toString() {
        // Lists name first, then the remaining fields, with lastName printed under the label
        // lastname.
        return "followingList{" +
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
