/*
 * Describes one user in a follower list and works out the relationship label for them. setStatus
 * searches two JSON arrays for an entry whose id equals userId and turns the two results into one
 * of four status strings, while setRigStatus sets the label directly instead.
 */
package com.talvinex.photos.android.app.models;

import org.json.JSONArray;
import org.json.JSONException;

public class Follower {
    private String profilePicture;
    private String userId;
    private String userName;
    private String status;


    public Follower(String profilePicture, String userId, String userName) {
        this.profilePicture = profilePicture;
        this.userId = userId;
        this.userName = userName;
    }

    public Follower() {
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setRigStatus(String status) {
        this.status = status;
    }

    /**
     * Requires userId and both arrays to be non-null, else a NullPointerException. A match in
     * hisFollower only gives follower, in meFollower only gives following, in both gives mutual,
     * in neither gives follow; for example userId 42 with hisFollower [{id:42}] and an empty
     * meFollower yields follower.
     */
    public void setStatus(JSONArray hisFollower, JSONArray meFollower) {
        boolean amihisFollower = false;
        boolean ishisFollower = false;

        for (int j = 0; j < hisFollower.length(); j++) {
            // An element that is not an object or has no id throws JSONException, which is printed
            // and skipped, so the scan continues with the next element.
            try {
                if (userId.equals(hisFollower.getJSONObject(j).getString("id"))) {
                    amihisFollower = true;
                    // Stops at the first match, so duplicates later in the array do not change the
                    // result.
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int j = 0; j < meFollower.length(); j++) {
            try {
                if (userId.equals(meFollower.getJSONObject(j).getString("id"))) {
                    ishisFollower = true;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (amihisFollower && ishisFollower)
            status = "mutual";
        else if (amihisFollower)
            status = "follower";
        else if (ishisFollower)
            status = "following";
        else
            status = "follow";
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    @Override
    public String toString() {
        return "FollowerList{" +
                "profilePicture='" + profilePicture + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
