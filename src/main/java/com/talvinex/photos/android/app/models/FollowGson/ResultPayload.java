/*
 * Groups the following, follower and block lists of one response; each list is null unless
 * assigned.
 */
package com.talvinex.photos.android.app.models.FollowGson;

import com.talvinex.photos.android.app.modelData.userBlockList;

import java.util.List;

public class ResultPayload{
    public List<FollowingList> followingList ;
    public List<FollowerList> followerList ;
    public List<userBlockList> userBlockList ;

}
