/*
 * Gson payload holding the activity notification list plus a follower notification value of any
 * JSON shape.
 */
package com.talvinex.photos.android.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsNotificationResultPayload {

    /**
     * Stays null, not empty, when the JSON omits activityNotifications; callers must check before
     * iterating.
     */
    @SerializedName("activityNotifications")
    @Expose
    private List<ActivityNotification> activityNotifications = null;
    /**
     * Typed Object, so Gson stores it as a list, map, string, number or null as received.
     */
    @SerializedName("followerNotifications")
    @Expose
    private Object followerNotifications;


    public List<ActivityNotification> getActivityNotifications() {
        return activityNotifications;
    }

    public Object getFollowerNotifications() {
        return followerNotifications;
    }

    public void setActivityNotifications(List<ActivityNotification> activityNotifications) {
        this.activityNotifications = activityNotifications;
    }

    public void setFollowerNotifications(Object followerNotifications) {
        this.followerNotifications = followerNotifications;
    }
}
