package com.talvinex.photos.android.app.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The payload of BlockList: the users the viewer has blocked.
 */
public class ResultPayload {

    @SerializedName("blockedUser")
    @Expose
    private List<BlockedUser> blockedUser;

    public List<BlockedUser> getBlockedUser() {
        return blockedUser;
    }
}
