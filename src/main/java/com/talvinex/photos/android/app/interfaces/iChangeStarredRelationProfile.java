/*
 * Reports a relation change, labelled by a type string, for a StarredList entry.
 */
package com.talvinex.photos.android.app.interfaces;

import com.talvinex.photos.android.app.models.starredGson.StarredList;

public interface iChangeStarredRelationProfile {
    void changeRelations(String type, StarredList starredList);
}
