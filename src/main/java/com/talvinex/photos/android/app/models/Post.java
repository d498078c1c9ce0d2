/*
 * Holds one photo post's values. The constructor takes the user, image, flag and count fields, and
 * the upload time, privacy setting and the raw ratings and comments arrays are set afterwards
 * through their setters.
 */
package com.talvinex.photos.android.app.models;

import org.json.JSONArray;

/**
 * A photo post as read field by field from a picture's JSON.
 */
public class Post {

    private String userName;
    private String userGuid;
    private String imgGuid;
    private String description;
    private String imgURL;
    private String profilePicURL;
    private Boolean isFeatured;
    private Boolean isCompeted;
    private Integer rating;
    private Integer commentsCount;
    private String uploaded;
    private String privacy;
    private JSONArray ratings;
    private JSONArray comments;

    /**
     * The boxed Boolean and Integer parameters can hold null, unlike boolean and int.
     */
    public Post(String userName, String userGuid, String imgGuid, String description, String imgURL, String profilePicURL, Boolean isFeatured, Boolean isCompeted, Integer rating, Integer commentsCount) {
        this.userName = userName;
        this.userGuid = userGuid;
        this.imgGuid = imgGuid;
        this.description = description;
        this.imgURL = imgURL;
        this.profilePicURL = profilePicURL;
        this.isFeatured = isFeatured;
        this.isCompeted = isCompeted;
        this.rating = rating;
        this.commentsCount = commentsCount;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    /**
     * Keeps the array object passed in, not a copy and not a parsed list, and the same holds for
     * setComments.
     */
    public void setRatings(JSONArray ratings) {
        this.ratings = ratings;
    }

    public void setComments(JSONArray comments) {
        this.comments = comments;
    }
}
