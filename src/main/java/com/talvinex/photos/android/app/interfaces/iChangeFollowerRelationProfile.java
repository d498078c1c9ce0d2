/*
 * Reports a relation change, labelled by a type string, for a FollowerList entry.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.models.FollowGson.FollowerList;

public interface iChangeFollowerRelationProfile {
    void changeRelations(String type, FollowerList followersList);
}
