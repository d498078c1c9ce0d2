/*
 * Reports a relation change, labelled by a type string, for a FollowingList entry.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.models.FollowGson.FollowingList;

public interface iChangeFollowingRelationProfile {
    void changeRelations(String type, FollowingList followingList);
}
