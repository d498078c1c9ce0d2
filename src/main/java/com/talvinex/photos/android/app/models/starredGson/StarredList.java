package com.talvinex.photos.android.app.models.starredGson;

/**
 * One user who starred a photo, with the viewer-relative follow flags. Same shape as
 * FollowerList plus username.
 */
public class StarredList {

    public Boolean isVerified;
    public Boolean isBrandAmbassador;
    public String profilemediumPath;
    public String id;
    public String name;
    public String lastName;
    public String username;
    public boolean is_mutual;
    public String permissionmeGives;
    public boolean me_follow;
    public boolean he_follow;
}
