/*
 * Wraps one string id in the public followerNotification field, set by its constructor.
 */
package com.talvinex.photos.android.app.modelData;

public class SeenFollowerNotification {
    public String followerNotification;


    public SeenFollowerNotification(String id) {
        this.followerNotification = id;

    }

}
